package com.zenvavo.remoting.client;

/**
 * Interface implemented by the caller to get the result of an asynchronously invoked service method.
 */
public interface RpcCallbackInterface {
	/**
	 * Method is called if the service methods return without an error.
	 *
	 * @param result
	 *            the result of the service method
	 */
	public void onResult(Object result);

	/**
	 * Method is called is an error occured.
	 *
	 * @param exception
	 *            the exception occured while invoking the service method
	 */
	public void onError(Throwable exception);
}
