package com.zenvavo.remoting.client.jsonrpc;

import com.zenvavo.remoting.client.AbstractClient;
import com.zenvavo.remoting.exception.ErrorCodes;
import com.zenvavo.remoting.exception.RpcException;
import com.zenvavo.remoting.utils.ArrayUtils;
import com.zenvavo.serializer.exception.SerializerException;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.zenvavo.commons.utils.http.MultipartUtils;

/**
 * This implementation of the {@link com.zenvavo.remoting.client.RpcClientInterface RpcClientInterface} provides JSON-RPC
 * 1.0 support.
 */
public class JsonRpcClient extends AbstractClient {
	/**
	 * The default mime type to set for the request.
	 */
	public static final String DEFAULT_CONTENT_TYPE_JSON = "application/json";

	/**
	 * Creates a new JsonRpcClient.
	 */
	public JsonRpcClient() {
		// mContentType is inherited from HttpClient. Every request from this client is declared as
		// JSON.
		mContentType = DEFAULT_CONTENT_TYPE_JSON;
	}

	/**
	 * @see com.zenvavo.remoting.client.RpcClientInterface
	 */
	@Override
	synchronized public Object invokeSync(Class<?> returnType, String method, Object... arguments) throws RpcException {
		JsonRpcRequest jsonRequest = new JsonRpcRequest();

		String strRequest = null;
		String strResponse = null;

		// Each catch below sets this exactly once. Other exception types leave the method without
		// the failure log.
		RpcException t;

		try {
			jsonRequest.setMethod(method);
			// A fresh ID is generated per call, and the response must echo it (checked below).
			jsonRequest.setRandomizeID();

			// if there is a DataPart, send multipart
			if (MultipartUtils.hasMultipartParameter(arguments)) {
				// The last argument carries the multipart data and is left out of params. For
				// example, arguments (a, b, part) give params [a, b].
				jsonRequest.setParams(ArrayUtils.clone(arguments, arguments.length - 1));
				strRequest = mSerializer.serialize(jsonRequest);
				strResponse = httpPost(mUrl, strRequest, MultipartUtils.getMultipartList(arguments[arguments.length - 1]));
			} else {

				jsonRequest.setParams(arguments);

				strRequest = mSerializer.serialize(jsonRequest);

				if (mMethod == HTTP_METHOD.POST) {
					strResponse = httpPost(mUrl, strRequest);
				} else {
					// The request goes as the single query parameter r, e.g. ".../svc?r=%7B...".
					// It is encoded in mCharacterSet, as a POST body is.
					StringBuilder url = new StringBuilder();
					url.append(mUrl);
					url.append('?');
					url.append("r");
					url.append('=');
					url.append(URLEncoder.encode(strRequest, mCharacterSet));

					strResponse = httpGet(new URL(url.toString()));
				}
			}

			// create JsonResponseEnvelope from server response
			JsonRpcResponse jsonResponse = (JsonRpcResponse) mSerializer.deserialize(JsonRpcResponse.class, strResponse);

			// has the response an error ?
			if (jsonResponse.hasError()) {
				// set the error object as fault
				throw new RpcException(jsonResponse.getError().getCode(), jsonResponse.getError().getMsg());

				// has the response another response-id as the request ?
			} else if (!jsonRequest.getID().equals(jsonResponse.getID())) {
				// A response with a different ID does not belong to this request.
				throw new RpcException(ErrorCodes.RPC_INVALID_RESPONSE);
			} else {
				// if no return type class is set, return the plain result
				if (returnType == null || returnType == Object.class) {
					// This path returns before the success log below, so plain results are not
					// logged.
					return jsonResponse.getResult();
				}

				// deserialize the response string to return type
				Object result = mSerializer.deserialize(returnType, jsonResponse.getResult());

				// do we need a logging ?
				if (mLogging != null) {
					mLogging.log(method, arguments, mUrl, strRequest, strResponse, result);
				}

				return result;
			}
		} catch (SerializerException e) {
			// strRequest is still null only if serializing the request failed. Otherwise the
			// response could not be parsed.
			if (strRequest == null) {
				t = new RpcException(ErrorCodes.RPC_INVALID_REQUEST, e);
			} else {
				t = new RpcException(ErrorCodes.RPC_INVALID_RESPONSE, e);
			}
		} catch (UnknownHostException e) {
			// Only the message is kept, not the cause.
			t = new RpcException(ErrorCodes.RPC_UNKNOWN_HOST_ERROR, e.getMessage());
		} catch (SSLException e) {
			// SSLException and UnknownHostException are IOException subclasses. They must be
			// caught before IOException to get their own codes.
			t = new RpcException(ErrorCodes.RPC_SSL_ERROR, e.getMessage());
		} catch (IOException e) {
			t = new RpcException(ErrorCodes.RPC_IO_ERROR, e);
		}

		// do we need a logging ?
		if (mLogging != null) {
			// Either string may still be null, depending on where the call failed.
			mLogging.log(method, arguments, mUrl, strRequest, strResponse, t);
		}

		throw t;
	}
}
