/*
 * Serializes a Set to a JSON array by handing each element to the recursive serializer, and
 * deserializes a JSON array, or its text, into an insertion-ordered set. On reading, elements are
 * converted by the value serializer that setValueClass looks up, or kept as org.json gives them if
 * none was set. setValueClass must run before deserialize for elements to be converted.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSerializerSet extends AbstractSerializer
{
	//
	// Attributes
	//
	protected Class<?>			mValueClass;
	/**
	 * Stays null until setValueClass runs, and while null, deserialized elements are added
	 * unconverted.
	 */
	protected SerializerInterface	mValueSerializer;
	
	//
	// Constructors
	//
	public JsonSerializerSet()
	{
		this(null);
	}
	
	public JsonSerializerSet(SerializerInterface recursiveSerializer)
	{
		super(recursiveSerializer);
		mClasses = new Class[]
									{
									LinkedHashSet.class, HashSet.class, Set.class,
									};
	}
	
	//
	// Methods
	//
	public void setValueClass(Class<?> valueClass)
	{
		mValueClass = valueClass;
		// Requires mSerializer to be a JsonSerializer; a null or different serializer makes this
		// call throw.
		mValueSerializer = ((JsonSerializer)mSerializer).getSerializer(valueClass);
	}
	
	//
	// AbstractSerializer
	//
	@Override
	public String serialize(Object data) throws SerializerException
	{
		Set<?>			setData;
		Iterator<?>		iter;
	    StringBuilder	strBuffer;
	    
	    setData = (Set<?>)data;
	    if(!setData.isEmpty())
	    {
	    	strBuffer = new StringBuilder(mBufferSize);
	    	strBuffer.append('[');
	    	iter = setData.iterator();
	    	while(iter.hasNext())
	    	{
	    		// Elements are written through the recursive serializer by their own runtime type,
	    		// not through mValueSerializer.
	    		strBuffer.append(mSerializer.serialize(iter.next()));
	    		if(!iter.hasNext())
	    		{
	    			// Leaving the loop before the comma avoids a trailing separator, so a set
	    			// {a,b} becomes [a,b].
	    			break;
	    		}
	    		strBuffer.append(',');
	    	}
	    	strBuffer.append(']');
	    	return(strBuffer.toString());
	    }
	    // An empty set skips the buffer and yields an empty array.
	    return("[]");
	}

	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException
	{
		try{
			JSONArray				jsonArray;
			LinkedHashSet<Object>	setReturn;
			int					i;
			Object				entry;
			
			if(data instanceof String)
			{
				 jsonArray = new JSONArray((String)data);
			}
			else
			{
				// Any input other than String or JSONArray ends as a ClassCastException wrapped
				// below.
				jsonArray = (JSONArray)data;
			}
			setReturn = new LinkedHashSet<Object>();
			for(i = 0; i < jsonArray.length(); i++)
			{
				entry = jsonArray.get(i);
				if(entry == JSONObject.NULL)
				{
					// A JSON null becomes a Java null; since the result is a set, several nulls
					// collapse into one.
					setReturn.add(null);
				}
				else
				{
					if(mValueSerializer == null)
					{
						// Equal entries collapse: [1,1,2] produces a set of two elements.
						setReturn.add(entry);
					}
					else setReturn.add(mValueSerializer.deserialize(mValueClass, entry));
				}
			}
			return(setReturn);
		}catch(Exception e){throw new SerializerException(e);}
	}
}
