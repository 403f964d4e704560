/*
 * Groups the three pieces of an SSL client setup: a socket factory, a hostname verifier and the
 * trust managers.
 */
package org.zenvavo.commons.utils.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public interface SSLConnectionInterface
{
    SSLSocketFactory getSocketFactory();
    HostnameVerifier getHostnamesVerifier();
    TrustManager[] getTrustManagers();
}
