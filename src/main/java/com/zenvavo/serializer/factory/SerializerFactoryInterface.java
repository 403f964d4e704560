/*
 * Supplies a built serializer, cast to the type the caller asks for.
 */
package com.zenvavo.serializer.factory;

public interface SerializerFactoryInterface {

	public <TYPE> TYPE getInstance();

}
