/*
 * Receives a request's local query result, its web service result, or its web service exception.
 */
package com.valralin.android.remote;

public interface DataRequestCallback<T> {

    public void onDatabaseResult(T result);
    
    public void onWebServiceResult(T result);
    
    public void onWebServiceException(Exception e);
}
