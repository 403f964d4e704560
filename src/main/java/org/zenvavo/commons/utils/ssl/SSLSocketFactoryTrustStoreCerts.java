/*
 * Builds an SSL socket factory that checks server certificates against a trust store file and,
 * when a client store can be loaded, also offers the client's own certificate. Callers set the
 * protocol, store type, paths and passwords through the setters and must then call init(), which
 * loads both stores, builds the trust and key managers and creates the SSLContext. Until init()
 * runs, mSslSocketFactory and mTrustManager are null, so the getters return null and the socket
 * methods throw NullPointerException.
 */
package org.zenvavo.commons.utils.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL socket factory that trusts the certificates of a trust store and
 * optionally presents a client certificate from a client store.
 * 
 * To instantiate us, you need to provide the:
 * - protocol used to access remote server (default: TLS)
 * - key store type (default: JKS)
 * - client store, trust store and their corresponding password
 * and then call init().
 */
public class SSLSocketFactoryTrustStoreCerts extends SSLSocketFactory implements SSLConnectionInterface
{
	/**
	 * Defaults that apply when setProtocol or setKeyStoreType is never called.
	 */
	protected static final String PROTOCOL = "TLS";
	protected static final String KEY_STORE_TYPE = "JKS";
	
	protected String protocol = PROTOCOL;
	/**
	 * The one store type is used to load both the client store and the trust store, so both files
	 * must be of that type.
	 */
	protected String keyStoreType = KEY_STORE_TYPE;
	
	/**
	 * Path and password of the optional client store. If either is unusable, init still succeeds,
	 * but without key managers from this store.
	 */
	protected String clientStore;
	protected String clientStorePasswd;
	
	/**
	 * Path and password of the trust store. Unlike a bad client store, a store that fails to load
	 * makes init throw.
	 */
	protected String trustStore;
	protected String trustStorePasswd;
	
	protected SSLSocketFactory mSslSocketFactory;
	protected TrustManager[] mTrustManager;
	
	/**
	 * Default constructor: SSLSocketFactoryTrustStoreCerts()
	 */
	public SSLSocketFactoryTrustStoreCerts() { }
	
	/**
	 * Set protocol to intializeSSL context - default TLS
	 */
	public void setProtocol(String protocol) { this.protocol = protocol; }
	
	/**
	 * Set Key Store type: JKS (java keystore)
	 */
	public void setKeyStoreType(String type) { keyStoreType = type; }
	
	/**
	 * Set client store i.e. your X.509 certificate and corresponding private key
	 * @param store path to key store holding client certificate and private key
	 */
	public void setClientStore(String store) { this.clientStore = store; }
	
	/**
	 * Set client store password
	 * @param password key store password
	 */
	public void setClientStorePassword(String password) { clientStorePasswd = password; }
	
	/**
	 * Set trust store i.e. the key store holding the trusted CA certificates.
	 * 
	 * @param store path to the trust store
	 */
	public void setTrustStore(String store) { trustStore = store; }
	
	/**
	 * Set trust store password
	 * @param password key store password
	 */
	public void setTrustStorePassword(String password) { trustStorePasswd = password; }
	
	/**
	 * init the socket factory after setting the parameters
	 */
	public void init() 
		throws KeyManagementException, KeyManagementException, 
		       NoSuchAlgorithmException, KeyStoreException, 
		       CertificateException, IOException
	{
		// Obtain the trust managers from the trust store
		KeyStore keyStore = getStore(trustStore, trustStorePasswd);
		// Only the certificates loaded from trustStore become trust anchors. The JVM's default
		// trust store is not consulted, because getStore never returns null.
		TrustManagerFactory sslTrustManagerFactory = TrustManagerFactory.getInstance(((TrustManagerFactory.getDefaultAlgorithm())));
		sslTrustManagerFactory.init(keyStore);
		mTrustManager = sslTrustManagerFactory.getTrustManagers();
		
		//initialize SSL context
		SSLContext sslContext = SSLContext.getInstance(protocol);
		// getKeyManagers may return null, which leaves key-manager selection to the installed
		// providers instead of a loaded client store.
		sslContext.init(getKeyManagers(), mTrustManager, new SecureRandom());
		// Setters called after this point change nothing until init() is called again.
		mSslSocketFactory = sslContext.getSocketFactory();
	}
	
	/**
	 * Loads the client store and builds key managers from it, swallowing every failure and
	 * returning null instead. For example, with clientStore unset, opening the file fails. With a
	 * path but no password, the store loads, but toCharArray then throws. Both cases end in null.
	 */
	protected KeyManager[] getKeyManagers() {
		KeyManager[] managers = null;
		try {
			KeyStore keyStore = getStore(clientStore, clientStorePasswd);
			KeyManagerFactory sslKeyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The store password also unlocks the private keys, so a key entry protected by a
			// different password makes this throw, and the method returns null.
			sslKeyManagerFactory.init(keyStore, clientStorePasswd.toCharArray());
			managers = sslKeyManagerFactory.getKeyManagers();
		} catch(Exception exc) {
			// no usable client store: continue without key managers
		}
		return managers;
	}
	
	/**
	 * The helper method to obtain the keystore
	 * @param strFilename path of the key store file
	 * @param strPassword key store password, may be null
	 * @return the loaded key store
	 */
	protected KeyStore getStore(String strFilename, String strPassword) 
		throws IOException, KeyStoreException, NoSuchAlgorithmException, 
		       CertificateException
	{
		// Throws KeyStoreException for an unsupported keyStoreType before any file is opened.
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		InputStream streamInput = null;
		try {
			// A relative path resolves against the process working directory.
			streamInput = new FileInputStream(strFilename);
			// A null password loads the store without an integrity check, which KeyStore.load
			// allows.
			keyStore.load(streamInput, strPassword != null ? strPassword.toCharArray() : null);
		} finally {
			// Closing in finally releases the file even when load fails on a wrong password or
			// corrupt data.
			if (streamInput != null) streamInput.close();
		}
		return keyStore;
	}
	
	/**
	 * Obtain the SSL socket factory.
	 */
	public SSLSocketFactory getSocketFactory() { return mSslSocketFactory; }
	
	/**
	 * Obtain trust managers
	 */
	public TrustManager[] getTrustManagers() { return mTrustManager; }
	
	/**
	 * Obtain hostname verifies.
	 */
	public HostnameVerifier getHostnamesVerifier() { return HttpsURLConnection.getDefaultHostnameVerifier(); }
	 
	 /**
	  * This override and the ones below forward unchanged to mSslSocketFactory, so this object and
	  * the result of getSocketFactory() create identical sockets.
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
