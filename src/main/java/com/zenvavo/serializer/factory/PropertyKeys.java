/*
 * Keys read by SerializerFactory: the container class name and the numbered serializer entries.
 */
package com.zenvavo.serializer.factory;

public class PropertyKeys {

	public static final String PROPERTY_SERIALIZER_CONTAINER = "serializer.container";
	public static final String PROPERTY_SERIALIZER = "serializer.";

}
