/*
 * Converts a JSON value to Byte: strings are parsed as decimal, any Number is narrowed, and any
 * other class raises a SerializerException that names it.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

public class JsonSerializerPrimitiveByte extends AbstractJsonSerializerPrimitive
{
	//
	// Constructors
	//
	public JsonSerializerPrimitiveByte()
	{
		mClasses = new Class[]
								{
								Byte.class, byte.class,
								};
	}
	
	//
	// AbstractSerializer
	//
	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException
	{
		try{
			if(data.getClass() == String.class)
			{
				// Text outside -128..127, such as "200", makes valueOf throw, and the catch wraps
				// it.
				return(Byte.valueOf((String)data));
			}
			if(data instanceof Number)
			{
				// Keeps only the low 8 bits: an Integer 300 becomes 44.
				return(Byte.valueOf(((Number)data).byteValue()));
			}
		}catch(Exception e){throw new SerializerException(e);}
		throw(new SerializerException("class="+data.getClass().getSimpleName()));
	}
}
