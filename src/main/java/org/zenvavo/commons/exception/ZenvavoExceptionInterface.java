package org.zenvavo.commons.exception;

/**
 * getMessage matches the Throwable signature, so a Throwable subclass already satisfies it.
 */
public interface ZenvavoExceptionInterface {

	/**
	 * Get String similar to {@link Exception#getMessage()}
	 *
	 * @return Code with ErrorMessage for ZenvavoException, detailMessage for others
	 */
	public abstract String getMessage();

	/**
	 * Get exception code. For unknown Exceptions {@link ZenvavoException#CODE_UNKNOWN} is set. Otherwise
	 * get Code with Message from ErrorMessages
	 *
	 * @return Code
	 */
	public abstract int getCode();

	/**
	 * Get exception message associated with the code
	 *
	 * @return Short message
	 */
	public abstract String getCodeMessage();

	/**
	 * Get detail message of exception
	 *
	 * @return Detailed message
	 */
	public abstract String getDetailMessage();

}
