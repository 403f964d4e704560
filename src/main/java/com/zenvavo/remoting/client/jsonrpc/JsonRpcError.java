/*
 * Holds a JSON-RPC error code and an optional message, both set by a constructor and read back
 * through getters.
 */
package com.zenvavo.remoting.client.jsonrpc;

/**
 * JSON-RPC error object: a code and an optional message.
 */
public class JsonRpcError {

	protected int mCode;

	protected String mMsg;

	public JsonRpcError(int code) {
		// The message is left null when only a code is given.
		this(code, null);
	}

	public JsonRpcError(int code, String msg) {
		mCode = code;
		mMsg = msg;
	}

	public int getCode() {
		return mCode;
	}

	public String getMsg() {
		return mMsg;
	}
}
