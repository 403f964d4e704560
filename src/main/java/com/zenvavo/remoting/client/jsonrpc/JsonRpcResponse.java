package com.zenvavo.remoting.client.jsonrpc;

/**
 * JSON-RPC result.
 */
public class JsonRpcResponse {
	/**
	 * ID "0" is used by the error constructors that take no request id.
	 */
	public static final String ID = "0";

	/**
	 * Every new response starts with version "1.0", even before deserialization fills it.
	 */
	public static final String VERSION = "1.0";

	protected String mVersion = VERSION;

	protected JsonRpcError mError = null;

	protected String mID = null;

	protected Object mResult = null;

	/**
	 * Creates a new empty result.
	 */
	public JsonRpcResponse() {

	}

	/**
	 * Creates a new result with the specified error.
	 *
	 * @param error
	 *            the error object
	 */
	public JsonRpcResponse(JsonRpcError error) {
		mID = ID;
		mError = error;
	}

	/**
	 * Creates a new result with the specified error.
	 *
	 * @param code
	 *            the error code
	 */
	public JsonRpcResponse(int code) {
		mID = ID;
		// Same as the JsonRpcError constructor, with the error built from the code alone.
		mError = new JsonRpcError(code);
	}

	/**
	 * Creates a new result with the specified id and error.
	 *
	 * @param id
	 *            the id
	 * @param error
	 *            the error object
	 */
	public JsonRpcResponse(String id, JsonRpcError error) {
		mID = id;
		mError = error;
	}

	/**
	 * Creates a new result with the specified id and object.
	 *
	 * @param id
	 *            the id
	 * @param object
	 *            the object
	 */
	public JsonRpcResponse(String id, Object object) {
		mID = id;
		mResult = object;
	}

	/**
	 * Returns the result of the JSON-RPC call.
	 *
	 * @return the result
	 */
	public Object getResult() {
		return mResult;
	}

	/**
	 * Sets the result of the JSON-RPC call.
	 *
	 * @param result
	 *            the result object to set
	 */
	public void setResult(Object result) {
		mResult = result;
	}

	/**
	 * Returns the JSON-RPC result ID.
	 *
	 * @return the id
	 */
	public String getID() {
		return mID;
	}

	/**
	 * Sets the JSON-RPC result id.
	 *
	 * @param id
	 *            the id to set
	 */
	public void setID(String id) {
		mID = id;
	}

	/**
	 * Returns the JSON-RPC response interface version.
	 *
	 * @return the version
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Sets the JSON-RPC response interface version.
	 *
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		mVersion = version;
	}

	/**
	 * Returns the error.
	 *
	 * @return the error
	 */
	public JsonRpcError getError() {
		return mError;
	}

	/**
	 * Sets the error.
	 *
	 * @param error
	 *            the error to set
	 */
	public void setError(JsonRpcError error) {
		mError = error;
	}

	/**
	 * Checks if a result is available.
	 *
	 * @return true if an result is available
	 */
	public boolean hasResult() {
		// A null result counts as no result, so a call that returned null reads as having none.
		return mResult != null;
	}

	/**
	 * Checks if an error occured.
	 *
	 * @return true if an error occured
	 */
	public boolean hasError() {
		// JsonRpcClient checks this before the ID, so an error response with a mismatched ID still
		// reports the server error.
		return mError != null;
	}

	/**
	 * Checks if the response is valid.
	 *
	 * @return true if an id and an error or a result are set, otherwise false
	 */
	public boolean isValid() {
		// For example, id "7" with a null result and no error is invalid.
		return (mID != null && (mError != null || mResult != null));
	}
}
