/*
 * Exception of the serializer that carries no code. Each of the four constructor forms passes
 * straight to the matching ZenvavoException constructor.
 */
package com.zenvavo.serializer.exception;

import org.zenvavo.commons.exception.ZenvavoException;

/**
 * Unchecked exception thrown when a value can't be serialized or deserialized.
 */
public class SerializerException extends ZenvavoException implements ErrorCodes {

	public SerializerException() {
		super();
	}

	public SerializerException(String message) {
		super(message);
	}

	public SerializerException(String message, Throwable cause) {
		super(message, cause);
	}

	public SerializerException(Throwable cause) {
		super(cause);
	}
}
