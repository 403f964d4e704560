/*
 * Deserializes a JSON object, or JSON text, into an insertion-ordered map and picks a conversion
 * for each value by its key. A per-key serializer is tried first, then a per-key class handed to
 * the recursive serializer, then the inherited default value serializer; if none applies, the raw
 * org.json value is kept. Keys are converted by the inherited key serializer before these lookups,
 * so the per-key maps are searched with the converted key.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonSerializerMapEntrySafe extends JsonSerializerMap
{
	//
	// Attributes
	//
	protected Map<String,Class<?>>			mValueClasses = null;
	/**
	 * When a key has a serializer here, it takes precedence over any class in mValueClasses, and
	 * its first reported class is used as the target type.
	 */
	protected Map<String,SerializerInterface>	mValueSerializers = null;
	
	
	public JsonSerializerMapEntrySafe(SerializerInterface recursiveSerializer)
	{
		super(recursiveSerializer);
	}
	
	public JsonSerializerMapEntrySafe()
	{
		this(null);
	}
	
	//
	// Methods
	//
	public void setValueClasses(Map<String,Class<?>> valueClasses)
	{
		mValueClasses = valueClasses;
	}
	
	/**
	 * Creates an insertion-ordered map on first use and returns the class previously set for the
	 * key, or null.
	 */
	public Class<?> putValueClass(String key, Class<?> clazz)
	{
		if(mValueClasses == null)
		{
			mValueClasses = new LinkedHashMap<String,Class<?>>();
		}
		return(mValueClasses.put(key,clazz));
	}
	
	public void setValueSerializer(Map<String,SerializerInterface> valueSerializers)
	{
		mValueSerializers = valueSerializers;
	}
	
	public SerializerInterface putValueSerializer(String key, SerializerInterface serializer)
	{
		if(mValueSerializers == null)
		{
			mValueSerializers = new LinkedHashMap<String,SerializerInterface>();
		}
		return(mValueSerializers.put(key,serializer));
	}
	
	//
	// AbstractSerializer
	//
	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException
	{
		try{
			JSONObject				jsonObject;
			LinkedHashMap<Object,Object>	mapReturn;
			Iterator<String>			iter;
			Object					key;
			Object					value;
			SerializerInterface		serializer;
			Class<?>				valueClass;
			
			// Text is parsed here; any other input is cast to JSONObject, so a different type ends
			// as a ClassCastException wrapped below.
			if(data instanceof String)
			{
				jsonObject = new JSONObject((String)data);
			}
			else jsonObject = (JSONObject)data;
			mapReturn = new LinkedHashMap<Object, Object>();
			iter = jsonObject.keys();
			while(iter.hasNext())
			{
				key = iter.next();
				value = jsonObject.get((String)key);
				
				// Runs before the lookups below, so the per-key maps are consulted with the
				// converted key, not the raw JSON name.
				if(mKeySerializer != null)
				{
					key = mKeySerializer.deserialize(mKeyClass, key);
				}
				// A JSON null is stored as a Java null and bypasses every serializer.
				if(value == JSONObject.NULL)
				{
					mapReturn.put(key, null);
				}
				else
				{
					// is there a serializer for the value
					if(mValueSerializers != null)
					{
						serializer = mValueSerializers.get(key);
						if(serializer != null)
						{
							mapReturn.put(key,serializer.deserialize(serializer.getClasses()[0],value));
							// Skips the per-key class and the default, so only one conversion
							// applies to each value.
							continue;
						}
					}
					
					// is there a Class?
					if(mValueClasses != null)
					{
						valueClass = mValueClasses.get(key);
						if(valueClass != null)
						{
							mapReturn.put(key,mSerializer.deserialize(valueClass,value));
							continue;
						}
					}

					// use the default
					if(mValueSerializer != null)
					{
						mapReturn.put(key,mValueSerializer.deserialize(mValueClass, value));
					}
					else
					{
						
						// With no default serializer, nested JSONObject or JSONArray values and
						// org.json numbers are stored unchanged.
						mapReturn.put(key,value);						
					}
				}
			}
			return(mapReturn);
		}catch(Exception e){throw new SerializerException(e);}
	}
}
