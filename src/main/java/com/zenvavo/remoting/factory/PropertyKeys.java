/*
 * Names of the configuration properties the JSON-RPC factory reads to build its clients.
 */
package com.zenvavo.remoting.factory;

/**
 * The defined property keys for the service client factories.
 */
public class PropertyKeys {
	public static final String PROPERTY_ADDRESS = "webservice.address";

	public static final String PROPERTY_METHOD = "webservice.method";

	public static final String PROPERTY_USERAGENT = "webservice.useragent";

	public static final String PROPERTY_RETRY = "webservice.retry";

	public static final String PROPERTY_TIMEOUT = "webservice.timeout";

	public static final String PROPERTY_SSL = "webservice.ssl";

	/**
	 * Only a prefix: entries are numbered from 1 and read until the first gap, each holding
	 * "path,interface class name".
	 */
	public static final String PROPERTY_SERVICE = "webservice.service.";
}
