package org.zenvavo.commons.utils.http;

import java.net.URL;

/**
 * HttpClientLoggingInterface.java
 * <p>
 * Prototype definition of a logging capability.
 */
public interface HttpClientLoggingInterface {

    /**
     * Success overload. httpPut passes a null response.
     */
    public void log(HttpClient.HTTP_METHOD method, URL url, String request, String response);
    /**
     * Failure overload, called just before the exception is rethrown.
     */
    public void log(HttpClient.HTTP_METHOD method, URL url, String request, Throwable exception);

}
