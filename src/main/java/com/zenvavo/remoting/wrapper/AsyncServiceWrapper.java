/*
 * Runs a wrapped object's public methods on a new thread for each call and reports the outcome
 * through a callback. The name-based call looks up a Method in the index built by the constructor
 * and passes it to the Method-based call, which invokes it by reflection.
 */
package com.zenvavo.remoting.wrapper;

import com.zenvavo.remoting.client.RpcCallbackInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class AsyncServiceWrapper {

	protected Object mSyncService;
	protected HashMap<String, Method> mMethodMap;
	
	public AsyncServiceWrapper(Object syncService) throws NullPointerException {
		mSyncService = syncService;
		mMethodMap = new HashMap<String, Method>();
		Method methodArray[] = syncService.getClass().getMethods();
		for (Method m : methodArray) {
			// Overloads share one key, so only the last same-named method returned by getMethods
			// is kept.
			mMethodMap.put(m.getName(), m);
		}
	}
	
	public void call(RpcCallbackInterface callback, String methodName, final Object... parameters) {
		// An unknown name gives a null Method; invoking it fails on the worker thread, and the
		// error reaches onError.
		call(callback, mMethodMap.get(methodName), parameters);
	}
	
	public void call(final RpcCallbackInterface callback, final Method methodSync, final Object... parameters) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onResult(methodSync.invoke(mSyncService, parameters));
				} catch (InvocationTargetException e) {			
					// Unwraps to the exception thrown by the invoked method, so onError gets that
					// rather than the reflection wrapper.
					Throwable cause = e.getCause() != null ? e.getCause() : e.getTargetException();
					callback.onError(cause);
				} catch (Exception e) {
					callback.onError(e);
				}
			}
		}).start();
	}
	
}
