/*
 * Converts a parsed JSON scalar, or its string form, into a requested boolean, byte, short, int,
 * long, float or double type, boxed, or into a BigDecimal. Data whose class already fits the
 * target is returned as is. Otherwise the target type picks a branch that parses strings or
 * narrows any Number. Parse errors are wrapped in SerializerException.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

import java.math.BigDecimal;

public class JsonSerializerPrimitive extends AbstractJsonSerializerPrimitive
{
	//
	// Constructors
	//
	public JsonSerializerPrimitive()
	{
		// Each type is listed both as a primitive and as its wrapper.
		mClasses = new Class[]	{
								boolean.class, Boolean.class, 
								byte.class, Byte.class,
								int.class, Integer.class,
								long.class, Long.class,
								float.class, Float.class,
								double.class, Double.class,
								short.class, Short.class,
								};
	}

	//
	// SerializerInterface
	//
	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException
	{
		try{
			Class<?>	classData;
			
			classData = data.getClass();
			// A primitive target is never assignable from a wrapper class, so int.class with an
			// Integer 5 still goes through the int branch and yields 5.
			if(!returnType.isAssignableFrom(classData))
			{
				if((returnType == boolean.class)||(returnType == Boolean.class))
				{
					if(classData == String.class)
					{
						// Only "true", in any case, gives TRUE; any other text, such as "yes",
						// gives FALSE without an error.
						return(Boolean.valueOf((String)data));
					}
					else if(classData == Boolean.class)
					{
						// Reached for a boolean.class target with Boolean data, because the check
						// above fails for primitives.
						return(data);
					}
				}
				else if((returnType == int.class)||(returnType == Integer.class))
				{
					if(classData == String.class)
					{
						// Text such as "3.5" throws NumberFormatException here, which is wrapped
						// as a SerializerException.
						return(Integer.valueOf((String)data));
					}
					else if(data instanceof Number)
					{
						// Narrowing truncates: a Double 3.9 gives 3.
						return(Integer.valueOf(((Number)data).intValue()));
					}
				}
				else if((returnType == long.class)||(returnType == Long.class))
				{
					if(classData == String.class)
					{
						return(Long.valueOf((String)data));
					}
					else if(data instanceof Number)
					{
						return(Long.valueOf(((Number)data).longValue()));
					}
				}
				else
				if((returnType == double.class)||(returnType == Double.class))
				{
					if(classData == String.class)
					{
						return(Double.valueOf((String)data));
					}
					else if(data instanceof Number)
					{
						return(Double.valueOf(((Number)data).doubleValue()));
					}
				}
				else if((returnType == float.class)||(returnType == Float.class))
				{
					if(classData == String.class)
					{
						return(Float.valueOf((String)data));
					}
					else if(data instanceof Number)
					{
						return(Float.valueOf(((Number)data).floatValue()));
					}
				}
				else if((returnType == byte.class)||(returnType == Byte.class))
				{
					if(classData == String.class)
					{
						return(Byte.valueOf((String)data));
					}
					else if(data instanceof Number)
					{
						// Only the low 8 bits are kept: an Integer 300 gives 44.
						return(Byte.valueOf(((Number)data).byteValue()));
					}
				}
				else if((returnType == short.class)||(returnType == Short.class))
				{
					if(classData == String.class)
					{
						return(Short.valueOf((String)data));
					}
					else if(data instanceof Number)
					{
						return(Short.valueOf(((Number)data).shortValue()));
					}
				}
				else
				if(returnType == BigDecimal.class)
				{
					if(classData == String.class)
					{
						// Only text converts here; a Number aimed at BigDecimal falls through to
						// the final exception.
						return(new BigDecimal((String)data));
					}
				}
			}
			else
			{
				return(data);
			}
		}catch(Exception e){throw new SerializerException(e);}
		// Reached when the target type has no branch or its branch takes no data of this class.
		throw new SerializerException("class="+data.getClass().getSimpleName());
	}

}
