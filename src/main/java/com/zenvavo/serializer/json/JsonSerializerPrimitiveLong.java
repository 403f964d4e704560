/*
 * Converts a JSON value to Long: strings are parsed as decimal, any Number is narrowed, and any
 * other class raises a SerializerException that names it.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

public class JsonSerializerPrimitiveLong extends AbstractJsonSerializerPrimitive
{
	//
	// Constructors
	//
	public JsonSerializerPrimitiveLong()
	{
		mClasses = new Class[]
								{
								Long.class, long.class,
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
				// Text with a fraction, such as "12.0", is rejected, and the exception is wrapped.
				return(Long.valueOf((String)data));
			}
			if(data instanceof Number)
			{
				// Truncates toward zero: -2.7 gives -2.
				return(Long.valueOf(((Number)data).longValue()));
			}
		}catch(Exception e){throw new SerializerException(e);}
		throw(new SerializerException("class="+data.getClass().getSimpleName()));
	}
}
