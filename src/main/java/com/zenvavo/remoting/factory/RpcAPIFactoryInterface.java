package com.zenvavo.remoting.factory;

import com.zenvavo.serializer.SerializerInterface;

import java.util.List;

/**
 * Factory generating service clients to access remote service methods on the server for all available services.
 */
public interface RpcAPIFactoryInterface {
	/**
	 * Lists available services for the factory.
	 *
	 * @return the list of available services.
	 */
	public List<Class<?>> getAvailableServices();

	/**
	 * Returns the service interface.
	 *
	 * @return the service interface
	 */
	public <TYPE> TYPE getService(Class<?> service);

	/**
	 * Returns the serializer used by the remote service.
	 *
	 * @return the used serializer
	 */
	public SerializerInterface getSerializer();
}
