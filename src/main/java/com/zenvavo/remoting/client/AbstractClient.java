package com.zenvavo.remoting.client;

import com.zenvavo.remoting.exception.RpcException;
import com.zenvavo.serializer.SerializerInterface;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.zenvavo.commons.utils.http.HttpClient;

/**
 * This is the abstract base class for all RPC clients
 */
public abstract class AbstractClient extends HttpClient implements RpcClientInterface {
	protected SerializerInterface mSerializer = null;

	protected URL mUrl = null;

	protected RpcLoggingInterface mLogging = null;

	/**
	 * POST is the default. With any other value JsonRpcClient sends a non-multipart request as a
	 * GET query instead of a body.
	 */
	protected HTTP_METHOD mMethod = HTTP_METHOD.POST;

	/**
	 * Sets the RPC service url.
	 *
	 * @param url
	 *            the url of the RPC service
	 */
	public void setUrl(URL url) {
		mUrl = url;
	}

	/**
	 * Sets the RPC service url.
	 *
	 * @param url
	 *            the url of the RPC service
	 */
	public synchronized void setUrl(String url) {
		try {
			mUrl = new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Sets the RPC service http method.
	 *
	 * @param method
	 *            the http method to use
	 */
	public void setHttpMethod(HTTP_METHOD method) {
		mMethod = method;
	}

	/**
	 * Sets the serializer for request/response.
	 *
	 * @param serializer
	 *            the serializer
	 */
	public void setSerializer(SerializerInterface serializer) {
		mSerializer = serializer;
	}

	/**
	 * Sets the instance responsible for logging.
	 *
	 * @param logging
	 *            the logging handler
	 */
	public void setLogging(RpcLoggingInterface logging) {
		mLogging = logging;
	}

	/**
	 * Prepares the connection for the request.
	 *
	 * @return the prepared connection
	 * @throws IOException
	 */
	protected HttpURLConnection getConnection() throws IOException {
		// mUrl must be set first, or this throws NullPointerException. The cast holds only for
		// http and https URLs.
		return (HttpURLConnection) mUrl.openConnection();
	}

	@Override
	public void invokeAsync(final RpcCallbackInterface callback, final Class<?> returnType, final String method, final Object... arguments) {
		if (callback == null)
			throw new NullPointerException();

		// Each call starts a new unpooled thread. Both callback methods run on that thread, not on
		// the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any Exception, RpcException or runtime, goes to onError. An Error ends the
				// thread with neither callback called.
				try {
					callback.onResult(invokeSync(returnType, method, arguments));
				} catch (Exception e) {
					callback.onError(e);
				}
			}
		}).start();
	}

	/**
	 * Invokes a method on the RPC service synchronously.
	 *
	 * @param returnType
	 *            the type to return
	 * @param method
	 *            the method name to invoke on the service compatible with request/response
	 * @param arguments
	 *            additional arguments for the method
	 * @return the result of the invoked method
	 * @throws RpcException
	 *             if an error occured on invoking the call
	 */
	@Override
	abstract public Object invokeSync(Class<?> returnType, String method, final Object... arguments) throws RpcException;

}
