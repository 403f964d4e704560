/*
 * Builds an SSL socket factory whose trust manager accepts every certificate chain and whose
 * hostname verifier accepts every host name. The constructor creates an SSLContext for the given
 * protocol with the shared accept-all trust manager and keeps that context's factory. Every
 * SSLSocketFactory method then delegates to the kept factory. The getters expose the same factory,
 * trust managers and verifier, so callers can also install them on connections themselves.
 */
package org.zenvavo.commons.utils.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Use this SSL socket factory only to <b>access clients which uses self-signed 
 * certificates.</b>
 * 
 * This socket factory trusts all certificates and as such it is vulnerable 
 * for the man-in-the-middle attack.
 * 
 * SSL certificates are used to avoid the man-in-the-middle attack. In this way, 
 * you are vulnerable for the man-in-the-middle attack and it may not be prudent.
 * 
 * In case you have a certificate and a corresponding private key in your wallet 
 * and you want to use SSL clients, use me 
 * org.zenvavo.commons.utils.ssl.SSLSocketFactoryTrustStoreCerts
 */
public class SSLSocketFactoryTrustAllCerts extends SSLSocketFactory implements SSLConnectionInterface
{
	/**
	 * Protocol name passed to SSLContext.getInstance by the no-argument constructor.
	 */
	protected static final String PROTOCOL = "TLS";
	protected SSLSocketFactory mSslSocketFactory;
	
	/**
	 * One array is shared by all instances and returned as is by getTrustManagers, so a change to
	 * one of its elements is seen by every instance.
	 */
	protected static TrustManager[] sTrustManager = new TrustManager[] {
		new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return null;
			}
	        public void checkClientTrusted(
	        	X509Certificate[] arrayCerts, 
	        	String strAuthType) { }
	         
	        // Both checks return without throwing, which is how an X509TrustManager signals
	        // acceptance, so any chain and any auth type pass, self-signed ones included.
	        public void checkServerTrusted(
	        	X509Certificate[] arrayCerts, 
	        	String strAuthType) { }
	    }
	};
	 
	/**
	 * Returns true for any host name and session, so wherever this verifier is installed it never
	 * rejects a connection.
	 */
	protected static HostnameVerifier sHostnameVerifier = new HostnameVerifier() {
		public boolean verify(String strHostName, SSLSession sslSession) { return true; }
	};
	 
	/**
	 * Constructor: SSLSocketFactoryTrustAllCerts()
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 */
	public SSLSocketFactoryTrustAllCerts()
		throws KeyManagementException, NoSuchAlgorithmException
	{
		// Delegates to the one-argument constructor with the default protocol, TLS.
		this(PROTOCOL);
	}
	
	/**
	 * Constructor: SSLSocketFactoryTrustAllCerts()
	 * @throws KeyManagementException 
	 * @throws NoSuchAlgorithmException 
	 */
	public SSLSocketFactoryTrustAllCerts(String strProtocol) 
		throws KeyManagementException, NoSuchAlgorithmException 
	{
		// Throws NoSuchAlgorithmException when no installed provider supports strProtocol, and
		// then no factory is built.
		SSLContext sslContext = SSLContext.getInstance(strProtocol);
		// Null key managers leave key-manager selection to the installed providers, so this class
		// supplies no client certificate of its own. The accept-all trust manager replaces the
		// default certificate checks.
		sslContext.init(null, sTrustManager, new SecureRandom());
		mSslSocketFactory = sslContext.getSocketFactory();
	}
	
	/**
	 * Obtain the SSL socket factory.
	 */
	public SSLSocketFactory getSocketFactory() { return mSslSocketFactory; }
	
	/**
	 * Obtain trust managers
	 */
	public TrustManager[] getTrustManagers() { return sTrustManager; }
	
	/**
	 * Obtain hostname verifies.
	 */
	public HostnameVerifier getHostnamesVerifier() { return sHostnameVerifier; }
	 
	 /**
	  * This override and the ones below forward unchanged to mSslSocketFactory, so this object
	  * creates the same sockets as the factory returned by getSocketFactory.
	  */
	 @Override
	 public String[] getDefaultCipherSuites() {
	  return mSslSocketFactory.getDefaultCipherSuites();
	 }
	 
	 @Override
	 public String[] getSupportedCipherSuites() {
	  return mSslSocketFactory.getSupportedCipherSuites();
	 }
	 
	 @Override
	 public Socket createSocket(Socket serverSocket, String serverHost, int serverPort, boolean autoClose) throws IOException {
	  return mSslSocketFactory.createSocket(serverSocket, serverHost, serverPort, autoClose);
	 }
	 
	 @Override
	 public Socket createSocket(String serverHost, int serverPort) throws IOException,
	   UnknownHostException {
	  return mSslSocketFactory.createSocket(serverHost, serverPort);
	 }
	 
	 @Override
	 public Socket createSocket(InetAddress serverAddress, int serverPort) throws IOException {
	  return mSslSocketFactory.createSocket(serverAddress, serverPort);
	 }
	 
	 @Override
	 public Socket createSocket(String serverHost, int serverPort, InetAddress localHost,
	   int localPort) throws IOException, UnknownHostException {
	  return mSslSocketFactory.createSocket(serverHost, serverPort, localHost, localPort);
	 }
	 
	 @Override
	 public Socket createSocket(InetAddress serverAddress, int serverPort,
	   InetAddress localAddress, int localPort) throws IOException {
	  return mSslSocketFactory.createSocket(serverAddress, serverPort, localAddress, localPort);
	 }
}
