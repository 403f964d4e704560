package com.zenvavo.remoting.client;

import com.zenvavo.remoting.exception.RpcException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Routes every call on a dynamic proxy to invokeSync, keyed by method name only. Overloads of one
 * name reach the same remote method.
 */
public class RpcClientProxy implements InvocationHandler {
	/**
	 * This must be set before the first call, or invoke throws NullPointerException.
	 */
	protected RpcClientInterface mClient = null;

	protected Map<String, Class<?>> mReturnTypeMap = null;

	/**
	 * Creates a new service client proxy.
	 */
	public RpcClientProxy() {
	}

	/**
	 * Creates a new service client proxy.
	 *
	 * @param client
	 *            the service client to use
	 * @param returnTypeMap
	 *            the interface methods returntype map
	 */
	public RpcClientProxy(RpcClientInterface client, Map<String, Class<?>> returnTypeMap) {
		setServiceClient(client);
		setServiceReturnType(returnTypeMap);
	}

	/**
	 * Sets the client to use for this service.
	 *
	 * @param client
	 *            the client to use
	 */
	public void setServiceClient(RpcClientInterface client) {
		mClient = client;
	}

	/**
	 * Sets the interface method return type map.
	 *
	 * @param returnTypeMap
	 *            the return type map
	 */
	public void setServiceReturnType(Map<String, Class<?>> returnTypeMap) {
		mReturnTypeMap = returnTypeMap;
	}

	/**
	 * @see InvocationHandler
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] parameters) throws RpcException {
		// get the interface methods name
		String methodName = method.getName();

		// An entry in mReturnTypeMap for the method name replaces the declared return type as the
		// deserialization target. Without an entry, the declared type is used.
		Class<?> returnType = null;
		// is there a returntype map ?
		if (mReturnTypeMap != null) {
			// try to get the returntype class from the return type map
			returnType = mReturnTypeMap.get(methodName);
		}

		// is there no returntype ?
		if (returnType == null) {
			// get the method's return type as returntype
			returnType = method.getReturnType();
		}

		// invoke the method on the remote service
		return mClient.invokeSync(returnType, methodName, parameters);
	}

}
