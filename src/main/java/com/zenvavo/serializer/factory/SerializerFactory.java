/*
 * Builds a serializer container from properties, either loaded from a classpath resource or passed
 * in directly. The container class is created by name. Numbered serializer entries are then
 * created in order; each is pointed back at the container for nested values and registered through
 * the container's addSerializer, found by reflection. getInstance returns the container cast to
 * whatever type the caller expects.
 */
package com.zenvavo.serializer.factory;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

public class SerializerFactory implements SerializerFactoryInterface {

	public static final String DEFAULT_PROPERTIES_FILE_LOCATION = "/config/serializer.properties";
	public static final String DEFAULT_PROPERTIES_MAP_KEYS_FILE_LOCATION = "/config/serializer-map-keys.properties";

	protected SerializerInterface mSerializer;

	public SerializerFactory() {
		this(DEFAULT_PROPERTIES_FILE_LOCATION);
	}

	public SerializerFactory(String propertiesFile) throws SerializerException {

		try (InputStream in = getClass().getResourceAsStream(propertiesFile)) {

			Properties p = new Properties();
			// A leading slash resolves from the classpath root. A missing resource makes load
			// fail, and the failure is wrapped. The stream is closed either way.
			p.load(in);

			setProperties(p);

		} catch (Exception e) {
			throw new SerializerException(e);
		}

	}

	public SerializerFactory(Properties properties) throws SerializerException {

		setProperties(properties);

	}

	public void setProperties(Properties properties) throws SerializerException {

		try {

			// A missing container key passes null to forName, which throws; every failure in this
			// method is wrapped in SerializerException.
			Class<?> classContainer = Class.forName(properties
					.getProperty(PropertyKeys.PROPERTY_SERIALIZER_CONTAINER));
			// get registration method
			Method methodRegister = classContainer.getMethod("addSerializer", SerializerInterface.class);
			// instantiate
			mSerializer = (SerializerInterface) classContainer.newInstance();

			String className;
			AbstractSerializer serializer;
			int count = 1;
			// Counting starts at 1 and stops at the first missing number: if serializer.1 and
			// serializer.2 are set but serializer.3 is absent, serializer.4 is never read.
			while ((className = properties.getProperty(PropertyKeys.PROPERTY_SERIALIZER + count)) != null) {

				// instantiate serializer
				serializer = (AbstractSerializer) Class.forName(className.split(",")[0]).newInstance();
				// register container with serializer
				serializer.setRecursiveSerializer(mSerializer);
				// register serializer with container
				methodRegister.invoke(mSerializer, serializer);

				count++;
			}

		} catch (Exception e) {
			throw new SerializerException(e);
		}

	}

	@Override
	public <TYPE> TYPE getInstance() {
		return (TYPE) mSerializer;
	}

}
