/*
 * Contract shared by the composite and per-type serializers; BUFFER_SIZE is the default buffer
 * size used by AbstractSerializer.
 */
package com.zenvavo.serializer;

import com.zenvavo.serializer.exception.SerializerException;

public interface SerializerInterface {

	public static final int BUFFER_SIZE = 2048;

	public Class<?>[] getClasses();

	public boolean canSerialize(Class<?> classType);

	public String serialize(Object o) throws SerializerException;

	public Object deserialize(Class<?> returnType, Object data) throws SerializerException;

}
