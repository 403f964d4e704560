package org.zenvavo.commons.exception;

import java.lang.reflect.InvocationTargetException;

import org.zenvavo.commons.utils.ErrorMessageUtils;

/**
 * General {@code Exception} extension adding easy to use code management features
 *
 */
public class ZenvavoException extends RuntimeException implements ZenvavoExceptionInterface {

	/**
	 * Code for undefined errors
	 */
	public static final int CODE_UNKNOWN = 0;

	// //////////////////////////////////////////////////////
	// VARIABLES
	// //////////////////////////////////////////////////////

	/**
	 * Exception code, {@code 0} for unknown errors
	 */
	protected int mCode = CODE_UNKNOWN;

	// //////////////////////////////////////////////////////
	// CONSTRUCTORS
	// //////////////////////////////////////////////////////

	public ZenvavoException() {
		super();
	}

	/**
	 * Passing CODE_UNKNOWN here behaves like the plain message constructors in getMessage.
	 */
	public ZenvavoException(int code) {
		super();
		mCode = code;
	}

	public ZenvavoException(int code, String message) {
		super(message);
		mCode = code;
	}

	public ZenvavoException(int code, String message, Throwable cause) {
		super(message, cause);
		mCode = code;
	}

	public ZenvavoException(int code, Throwable cause) {
		super(cause);
		mCode = code;
	}

	public ZenvavoException(String message) {
		super(message);
	}

	public ZenvavoException(String message, Throwable cause) {
		super(message, cause);
	}

	public ZenvavoException(Throwable cause) {
		super(cause);
	}

	// //////////////////////////////////////////////////////
	// GETTER
	// //////////////////////////////////////////////////////

	/**
	 * Get code/detailMessage representation. If mCode is unset/CODE_UNKNOWN, pass detailMessage through
	 */
	@Override
	public String getMessage() {
		String result;
		// With a code the text reads "code, short (detail)", e.g. 42 with short X and detail y
		// gives "42, X (y)".
		if (mCode != CODE_UNKNOWN) {
			StringBuilder message = new StringBuilder();
			// Code
			message.append(mCode);
			// Short
			String strCodeMessage = getCodeMessage();
			if (strCodeMessage != null) {
				message.append(", ");
				message.append(strCodeMessage);
			}
			// Long
			String strDetailMessage = getDetailMessage();
			// An empty detail is left out, so only the code part remains.
			if (strDetailMessage != null && strDetailMessage.length() > 0) {
				message.append(" (");
				message.append(strDetailMessage);
				message.append(")");
			}

			result = message.toString();
		}
		else {
			result = super.getMessage();
		}

		return result;
	}

	/**
	 * Get exception code. The value CODE_UNKNOWN signals getMessage will pass through the detailMessage to the super class.
	 * Otherwise, the mCode will be combined with any ErrorMessage found for it
	 */
	@Override
	public int getCode() {
		return mCode;
	}

	/**
	 * The short message, after looking it up from {@link ErrorMessageUtils#getCodeMessage(int)} or NULL
	 */
	@Override
	public String getCodeMessage() {
		return ErrorMessageUtils.getCodeMessage(mCode);
	}

	/**
	 * Get the detailed message from the super class
	 */
	@Override
	public String getDetailMessage() {
		// For cause-only constructors Throwable fills this with the cause's toString.
		return super.getMessage();
	}

	// //////////////////////////////////////////////////////

	/**
	 * Extract {@code ZenvavoException} from cause
	 * 
	 * @param exception Caught {@code InvocationTargetException}
	 * @return {@code ZenvavoException} Bean
	 */
	public static ZenvavoException getZenvavoException(InvocationTargetException exception) {
		// get cause or TargetException if no cause is present
		Throwable cause;
		// Falls back to the target exception when no cause is set.
		if (exception.getCause() != null) {
			cause = exception.getCause();
		}
		else {
			cause = exception.getTargetException();
		}

		// search for ZenvavoException inside exception stack
		ZenvavoException found = null;
		// Walks the cause chain and returns the first ZenvavoException, or null when the chain
		// ends without one.
		while (!(cause instanceof ZenvavoException)) {
			cause = cause.getCause();
			if (cause == null) {
				found = null;
				break;
			}
		}
		if (cause instanceof ZenvavoException) {
			found = (ZenvavoException) cause;
		}
		return found;
	}
}
