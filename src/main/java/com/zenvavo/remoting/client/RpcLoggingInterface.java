package com.zenvavo.remoting.client;

import java.net.URL;

/**
 * Interface for logging RPC invocations.
 */
public interface RpcLoggingInterface {
	/**
	 * This log is executed if the RPC service was successfully invoked.
	 *
	 * @param method the method name invoked
	 * @param arguments the argument array
	 * @param url the URL of the RPC service 
	 * @param requestData the serialized string request data for the RPC service
	 * @param responseData  the serialized string response data from the RPC service
	 * @param object the return object of the invoked method
	 */
	public void log(String method, Object[] arguments, URL url, String requestData, String responseData, Object object);

	/**
	 * This log is executed if the RPC service was unsuccessfully invoked.
	 * 
	 * @param method the method name invoked
	 * @param arguments the argument array
	 * @param url the URL of the RPC service 
	 * @param requestData the serialized string request data for the RPC service
	 * @param responseData the serialized string response data from the RPC service
	 * @param t the exception occured during invocation
	 */
	public void log(String method, Object[] arguments, URL url, String requestData, String responseData, Throwable t);
}
