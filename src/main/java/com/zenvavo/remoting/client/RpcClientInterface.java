package com.zenvavo.remoting.client;

import com.zenvavo.remoting.exception.RpcException;

/**
 * This is the interface all RPC clients must implement.
 */
public interface RpcClientInterface {
	/**
	 * A null callback throws NullPointerException in AbstractClient. The call returns at once, and
	 * exactly one of onResult or onError follows later.
	 */
	public void invokeAsync(RpcCallbackInterface callback, Class<?> returnType, String method, Object... arguments);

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
	 *             if an error happened while invoking the method on the rpc service
	 */
	public Object invokeSync(Class<?> returnType, String method, final Object... arguments) throws RpcException;
}
