/*
 * Converts a JSON value to Boolean: strings are parsed, Boolean values pass through unchanged, and
 * any other class raises a SerializerException that names it.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

public class JsonSerializerPrimitiveBoolean extends AbstractJsonSerializerPrimitive
{
	//
	// Constructors
	//
	public JsonSerializerPrimitiveBoolean()
	{
		mClasses = new Class[]
								{
								Boolean.class, boolean.class,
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
				// Only "true", in any case, gives TRUE; other text such as "1" gives FALSE.
				return(Boolean.valueOf((String)data));
			}
			if(data instanceof Boolean)
			{
				return(data);
			}
		}catch(Exception e){throw new SerializerException(e);}
		throw(new SerializerException("class="+data.getClass().getSimpleName()));
	}
}
