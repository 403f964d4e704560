/*
 * Exception of the remoting layer that always carries an integer code. It passes that code to
 * ZenvavoException together with an optional message or cause.
 */
package com.zenvavo.remoting.exception;

import org.zenvavo.commons.exception.ZenvavoException;

/**
 * Unchecked exception of the remoting layer, carrying one of the {@link ErrorCodes} or a server's code.
 */
public class RpcException extends ZenvavoException implements ErrorCodes {

	public RpcException(int code) {
		super(code);
	}

	public RpcException(int code, String message) {
		super(code, message);
	}

	public RpcException(int code, Throwable cause) {
		super(code, cause);
	}
}
