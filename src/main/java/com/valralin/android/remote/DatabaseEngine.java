/*
 * Runs a request's local query synchronously on the calling thread and hands the result straight
 * to the request's callback, skipping delivery when no callback is set.
 */
package com.valralin.android.remote;

import com.google.common.base.Preconditions;

public class DatabaseEngine {

    public <T> void performQuery(AbstractDataRequest<T> request) {
        Preconditions.checkNotNull(request, "request must not be null");
        
        postOnDatabaseResult(request.getCallback(), request.executeQuery());
    }
    
    private <T> void postOnDatabaseResult(final DataRequestCallback<T> callback, final T result) {
        if (callback != null) {
            callback.onDatabaseResult(result);
        }
    }
}
