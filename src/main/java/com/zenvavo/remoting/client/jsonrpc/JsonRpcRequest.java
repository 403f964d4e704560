package com.zenvavo.remoting.client.jsonrpc;

import java.util.Random;

/**
 * JSON-RPC request.
 */
public class JsonRpcRequest {
	/**
	 * Stays null unless setVersion is called. isValid does not require it.
	 */
	protected String mVersion = null;

	protected String mID = null;

	protected String mMethod = null;

	protected Object[] mParameters = null;

	/**
	 * Returns the method name to invoke.
	 *
	 * @return the method name
	 */
	public String getMethod() {
		return mMethod;
	}

	/**
	 * Sets the method name to invoke.
	 *
	 * @param method
	 *            the method name
	 */
	public void setMethod(String method) {
		mMethod = method;
	}

	/**
	 * Returns the parameters for the method.
	 *
	 * @return the parameters
	 */
	public Object[] getParams() {
		return mParameters;
	}

	/**
	 * Sets the parameters for the method.
	 *
	 * @param parameters
	 *            the parameters
	 */
	public void setParams(Object... parameters) {
		// The array is stored as given. A single array argument is taken as the whole parameter
		// list.
		mParameters = parameters;
	}

	/**
	 * Returns the JSON-RPC ID.
	 */
	public String getID() {
		return mID;
	}

	/**
	 * Sets the JSON-RPC ID.
	 *
	 * @param id
	 *            the id to set
	 */
	public void setID(String id) {
		mID = id;
	}

	/**
	 * Creates a new JSON-RPC ID.
	 *
	 * @see #setID(String)
	 */
	public void setRandomizeID() {
		// Range is 0 to Integer.MAX_VALUE - 1, as a decimal string. A new Random is used per call,
		// so IDs are not guaranteed unique across calls.
		mID = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
	}

	/**
	 * Returns the JSON-RPC server interface version.
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Sets the JSON-RPC server interface version.
	 *
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		mVersion = version;
	}

	/**
	 * Checks if the request is valid.
	 *
	 * @return true if both a method name and an id are set, otherwise false
	 */
	public boolean isValid() {
		return (mMethod != null && mID != null);
	}
}
