/*
 * Lets an object write and read its own form when no registered serializer matches it.
 */
package com.zenvavo.serializer;

import com.zenvavo.serializer.exception.SerializerException;

public interface SerializerAware {
	
	public String serializeTo() throws SerializerException;
	
	public void deserializeFrom(Object o) throws SerializerException;

}
