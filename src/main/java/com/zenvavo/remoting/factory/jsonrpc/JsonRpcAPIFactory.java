package com.zenvavo.remoting.factory.jsonrpc;

import com.zenvavo.remoting.client.RpcClientProxy;
import com.zenvavo.remoting.client.jsonrpc.JsonRpcClient;
import com.zenvavo.remoting.exception.RpcException;
import com.zenvavo.remoting.factory.PropertyKeys;
import com.zenvavo.remoting.factory.RpcAPIFactoryInterface;
import com.zenvavo.remoting.serializer.jsonrpc.JsonSerializerJsonRpcRequest;
import com.zenvavo.remoting.serializer.jsonrpc.JsonSerializerJsonRpcResponse;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.json.JsonSerializer;
import com.zenvavo.serializer.json.JsonSerializerMapEntrySafe;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.zenvavo.commons.utils.http.HttpClient;
import org.zenvavo.commons.utils.ssl.SSLConnectionInterface;

/**
 * Factory generating service clients to access remote service methods on the server using
 * {@link com.zenvavo.remoting.client.jsonrpc.JsonRpcClient JsonRpcClient}.
 */
public class JsonRpcAPIFactory implements RpcAPIFactoryInterface {
	/**
	 * A classpath resource path. The leading slash resolves it from the classpath root.
	 */
	public static final String DEFAULT_PROPERTIES_FILE_LOCATION = "/config/webservice.properties";

	protected String mMethod;

	protected String mSSL;

	protected Map<Class<?>, String> mServiceMap;

	protected JsonSerializer mSerializer;

	protected String mBaseAddress;

	protected String mUserAgent;

	/**
	 * Read timeout in milliseconds.
	 */
	protected int mTimeOut;

	protected int mRetry;

	/**
	 * Creates a new factory with default properties.
	 */
	public JsonRpcAPIFactory() {
		this(DEFAULT_PROPERTIES_FILE_LOCATION, "/config/serializer-map-keys.properties");
	}

	/**
	 * Creates a new factory with the specified properties-file.
	 *
	 * @param propertiesFile
	 *            the properties file name
	 */
	public JsonRpcAPIFactory(String propertiesFile) {
		this(propertiesFile, "/config/serializer-map-keys.properties");
	}

	/**
	 * Creates a new factory with the specified properties-file.
	 *
	 * @param propertiesFile
	 *            the properties file name
	 */
	public JsonRpcAPIFactory(String propertiesFile, String serializerKeyMappingFile) throws RpcException {
		try {
			// create the properties
			Properties properties = new Properties();
			// A missing resource yields a null stream. Properties.load then throws
			// NullPointerException, which is wrapped below.
			try (InputStream stream = getClass().getResourceAsStream(propertiesFile)) {
				properties.load(stream);
			}

			Properties serializerKeyMappingProperties = new Properties();
			try (InputStream stream = getClass().getResourceAsStream(serializerKeyMappingFile)) {
				serializerKeyMappingProperties.load(stream);
			}

			// set the properties
			setProperties(properties, serializerKeyMappingProperties);
		} catch (Exception e) {
			// Every failure surfaces as IllegalArgumentException, not RpcException.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Creates a new factory with the specified properties.
	 *
	 * @param properties
	 *            the properties
	 */
	public JsonRpcAPIFactory(Properties properties) throws RpcException {
		try {
			Properties serializerKeyMappingProperties = new Properties();
			try (InputStream stream = getClass().getResourceAsStream("/config/serializer-map-keys.properties")) {
				serializerKeyMappingProperties.load(stream);
			}

			// set the properties
			setProperties(properties, serializerKeyMappingProperties);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Creates a new factory with the specified properties.
	 *
	 * @param properties
	 *            the properties
	 */
	public JsonRpcAPIFactory(Properties properties, Properties serializerKeyMappingProperties) throws RpcException {
		// set the properties
		setProperties(properties, serializerKeyMappingProperties);
	}

	/**
	 * Creates a new factory object with the specified service interface mapping.
	 *
	 * @param serviceMap
	 *            the service map
	 * @param serializer
	 *            the serializer
	 * @param baseAddress
	 *            the address of the server hosting the services
	 * @param userAgent
	 *            the user agent
	 */
	public JsonRpcAPIFactory(Map<Class<?>, String> serviceMap, JsonSerializer serializer, String baseAddress, String userAgent) {
		// Defaults are a 10000 ms timeout and no retries.
		this(serviceMap, serializer, baseAddress, userAgent, HttpClient.DEFAULT_TIMEOUT, HttpClient.DEFAULT_RETRY);
	}

	/**
	 * Creates a new factory object with the specified service interface mapping.
	 *
	 * @param serviceMap
	 *            the service map
	 * @param serializer
	 *            the serializer
	 * @param baseAddress
	 *            the address of the server hosting the services
	 * @param userAgent
	 *            the user agent
	 * @param timeOut
	 *            read timeout in milliseconds
	 * @param retry
	 *            number of retries if request fails
	 */
	public JsonRpcAPIFactory(
													Map<Class<?>, String> serviceMap,
													JsonSerializer serializer,
													String baseAddress, String userAgent,
													int timeOut,
													int retry) {
		// This constructor registers none of the JSON-RPC request and response serializers that
		// setProperties adds to its own serializer.
		mServiceMap = serviceMap;
		mSerializer = serializer;
		mBaseAddress = baseAddress;
		mUserAgent = userAgent;
		mTimeOut = timeOut;
		mRetry = retry;
	}

	/**
	 * Sets the properties object for the client factory.
	 *
	 * @param properties
	 *            the properties
	 * @throws IllegalArgumentException
	 *             if an error occured on setting the properties (e.g. a service class is not available)
	 */
	public void setProperties(Properties properties, Properties serializerKeyMappingProperties) throws RpcException {
		try {
			// Address, user agent, SSL and method may be null when their keys are absent.
			mBaseAddress = properties.getProperty(PropertyKeys.PROPERTY_ADDRESS);
			mUserAgent = properties.getProperty(PropertyKeys.PROPERTY_USERAGENT);
			// Timeout and retry are required. A missing or non-numeric value fails parseInt and is
			// rethrown as IllegalArgumentException.
			mTimeOut = Integer.parseInt(properties.getProperty(PropertyKeys.PROPERTY_TIMEOUT));
			mRetry = Integer.parseInt(properties.getProperty(PropertyKeys.PROPERTY_RETRY));
			mSSL = properties.getProperty(PropertyKeys.PROPERTY_SSL);
			mMethod = properties.getProperty(PropertyKeys.PROPERTY_METHOD);

			// Replaces any earlier service map.
			mServiceMap = new HashMap<>();

			int counter = 1;
			String value;
			String[] parts;

			// each service entry has the form "<path>,<interface class name>"
			while ((value = properties.getProperty(PropertyKeys.PROPERTY_SERVICE + counter)) != null) {
				// For example, "user/api,com.x.UserService" maps that interface to "user/api".
				// Without a comma, parts[1] is out of bounds. Text after a second comma is
				// ignored, and spaces are not trimmed.
				parts = value.split(",");
				// A later entry for the same interface overwrites the earlier one.
				mServiceMap.put(Class.forName(parts[1]), parts[0]);
				counter++;
			}

			// Replaces any serializer set earlier through setSerializer.
			mSerializer = new JsonSerializer();
			mSerializer.setDefaultSerializer();

			try {
				final JsonSerializerMapEntrySafe mapSerializer = new JsonSerializerMapEntrySafe(mSerializer);

				Set<Entry<Object, Object>> entrySet = serializerKeyMappingProperties.entrySet();
				for (Entry<Object, Object> e : entrySet) {
					// convert array type names into JVM class names
					String className = ((String) e.getValue()).replace("int[]", "[I").replace("float[]", "[F").replace("double[]", "[D");
					if (className.endsWith("[]")) {
						className = "[L" + className.substring(0, className.length() - 2) + ";";
					}
					mapSerializer.putValueClass((String) e.getKey(), Class.forName(className));
				}
				mSerializer.addSerializer(mapSerializer);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}

			mSerializer.addSerializer(new JsonSerializerJsonRpcRequest(mSerializer));
			mSerializer.addSerializer(new JsonSerializerJsonRpcResponse(mSerializer));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Sets the serializer for the factory.
	 *
	 * @param jsonSerializer
	 *            the serializer to set
	 */
	public void setSerializer(JsonSerializer jsonSerializer) {
		mSerializer = jsonSerializer;
	}

	/**
	 * Returns the server address used by this factory.
	 *
	 * @return the server address
	 */
	public String getAddress() {
		return mBaseAddress;
	}

	/**
	 * Returns the user agent.
	 *
	 * @return user agent
	 */
	public String getUserAgent() {
		return mUserAgent;
	}

	/**
	 * @see RpcAPIFactoryInterface
	 */
	@Override
	public List<Class<?>> getAvailableServices() {
		// A copy, so changing it does not affect the factory.
		return new ArrayList<Class<?>>(mServiceMap.keySet());
	}

	/**
	 * @see RpcAPIFactoryInterface
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <TYPE> TYPE getService(Class<?> serviceInterface) {

		TYPE service = null;

		// An unregistered interface returns null rather than throwing.
		String serviceUrl = mServiceMap.get(serviceInterface);
		if (serviceUrl != null) {
			// Each call builds its own client. Calls through one proxy run one at a time, since
			// invokeSync is synchronized.
			JsonRpcClient jsonClient = new JsonRpcClient();
			jsonClient.setUrl(mBaseAddress + "/" + serviceUrl);
			jsonClient.setSerializer(mSerializer);
			jsonClient.setUserAgent(mUserAgent);
			jsonClient.setTimeOut(mTimeOut);
			jsonClient.setRetry(mRetry);
			if (mSSL != null) {
				try {
					jsonClient.setSslConnection((SSLConnectionInterface) Class.forName(mSSL).getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(e);
				}
			}

			// Only the exact lowercase "get" selects GET. Null, "GET" or anything else keeps POST.
			if ("get".equals(mMethod)) {
				jsonClient.setHttpMethod(HttpClient.HTTP_METHOD.GET);
			}

			// With no return-type map, each interface method's declared return type drives
			// deserialization. The interface must be visible to this class's loader.
			service = (TYPE) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { serviceInterface }, new RpcClientProxy(jsonClient, null));
		}

		return service;
	}

	/**
	 * @see RpcAPIFactoryInterface
	 */
	@Override
	public SerializerInterface getSerializer() {
		// The same serializer instance is shared by every client this factory creates.
		return mSerializer;
	}

}
