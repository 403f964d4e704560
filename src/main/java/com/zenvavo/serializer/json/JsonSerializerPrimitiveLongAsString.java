/*
 * Writes long values as quoted JSON strings and reads them back from either that text or a plain
 * JSON number. For example, 42L is written as "42" in quotes, and the string "42" returns to 42L
 * through Long.valueOf. Anything other than a String or a Number raises a SerializerException that
 * names its class.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;

public class JsonSerializerPrimitiveLongAsString extends AbstractSerializer
{
	//
	// Serializer
	//
	@Override
	public String serialize(Object data) throws SerializerException
	{
	    StringBuilder strBuffer;
		
	    // The longest long, -9223372036854775808, is 20 characters; with two quotes that makes 22,
	    // which fits within 25.
	    strBuffer = new StringBuilder(LONG_BUFFER);
	    strBuffer.append('"');
	    // The text is not escaped, so any quote inside toString() would pass through as is.
	    strBuffer.append(data.toString());
	    strBuffer.append('"');
	    return(strBuffer.toString());
	}
	
	//
	// Attributes
	//
	public static final int	LONG_BUFFER = 25;
	
	public JsonSerializerPrimitiveLongAsString()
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
				return(Long.valueOf((String)data));
			}
			if(data instanceof Number)
			{
				return(Long.valueOf(((Number)data).longValue()));
			}
		}catch(Exception e){throw new SerializerException(e);}
		throw(new SerializerException("class="+data.getClass().getSimpleName()));
	}

}
