/*
 * Maps text types, including char, StringBuilder, StringBuffer and char[], to quoted and escaped
 * JSON strings through JSONObject.quote. It rebuilds the type requested by the caller from a
 * parsed JSON string. Any data that is not a String is rejected with its class name.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONObject;

public class JsonSerializerString extends AbstractSerializer
{
	public JsonSerializerString()
	{
		mClasses = new Class[]
								{
								String.class,
								Character.class, char.class,
								StringBuilder.class, StringBuffer.class,
								char[].class,
								};
	}
	
	//
	// SerializerInterface
	//
	@Override
	public String serialize(Object data) throws SerializerException
	{
		if(data instanceof char[])
		{
			// A char[] is turned into a String first because its toString() gives an array
			// identity, not its characters.
			return(JSONObject.quote(new String((char[])data)));
		}
		return(JSONObject.quote(data.toString()));
	}

	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException
	{
		String			strData;
		
		// A JSON number such as 5 requested as String is rejected here rather than converted.
		if(data.getClass() != String.class)
		{
			throw new SerializerException("class="+data.getClass().getName());
		}
		strData = (String)data;
		if((returnType == char.class)||(returnType == Character.class))
		{
			// A char target needs exactly one character: "ab" fails with size=2, and an empty
			// string fails with size=0.
			if(strData.length() != 1)
			{
				throw new SerializerException("size="+strData.length());
			}
			data = Character.valueOf(((String)data).charAt(0));
		}
		else if(returnType == StringBuffer.class)
		{
			data = new StringBuffer((String)data);
		}
		else if(returnType == StringBuilder.class)
		{
			data = new StringBuilder((String)data);
		}
		else if(returnType == char[].class)
		{
			data = ((String)data).toCharArray();
		}
		// For a String target, or any type not named above, the parsed String is returned
		// unchanged.
		return(data);
	}
}
