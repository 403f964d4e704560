/*
 * A composite serializer that passes each value to a serializer registered for its class. If none
 * is registered, it tries the annotation serializer, then any registered supertype, then the bean
 * serializer. Registration fills a class-to-serializer map, and getSerializer picks the handler
 * that both serialize and deserialize use. Null is written as a configurable literal and read from
 * a configurable marker object. Objects implementing SerializerAware handle themselves when no
 * serializer matches.
 */
package com.zenvavo.serializer;

import com.zenvavo.serializer.exception.SerializerException;

import java.util.HashMap;

public abstract class AbstractBaseSerializer implements SerializerInterface {

	public static final int INITIAL_HASHMAP_SIZE = 100;

	protected HashMap<Class<?>, SerializerInterface> mSerializers;
	protected SerializerInterface mAnnotationSerializer;
	protected SerializerInterface mBeanSerializer;
	/**
	 * Both are null here; subclasses set the text written for null and the object read as null.
	 */
	protected String mNullLiteral;
	protected Object mNullObject;

	public AbstractBaseSerializer() {
		mNullLiteral = null;
		mNullObject = null;
		mSerializers = new HashMap<Class<?>, SerializerInterface>(INITIAL_HASHMAP_SIZE);
	}

	public void setSerializers(SerializerInterface[] serializers) throws NullPointerException {

		for (SerializerInterface serializer : serializers) {
			addSerializer(serializer);
		}
	}

	public void addSerializer(SerializerInterface serializer) throws NullPointerException {
		for (Class<?> clazz : serializer.getClasses()) {
			// A later serializer that claims the same class replaces the earlier one.
			mSerializers.put(clazz, serializer);
		}
	}

	public void setBeanSerializer(SerializerInterface serializer) {
		mBeanSerializer = serializer;
	}

	public void setAnnotationSerializer(SerializerInterface serializer) {
		mAnnotationSerializer = serializer;
	}

	public SerializerInterface getSerializer(Class<?> classType) throws NullPointerException {

		if (classType == null) {
			throw new NullPointerException();
		}

		SerializerInterface iaReturn = mSerializers.get(classType);
		if (iaReturn == null) {
			if (mAnnotationSerializer != null && mAnnotationSerializer.canSerialize(classType)) {
				iaReturn = mAnnotationSerializer;
			} else {

				// Map iteration order is unspecified, so when several registered supertypes match,
				// any one of them may be chosen.
				for (Class<?> clazz : mSerializers.keySet()) {
					if (clazz.isAssignableFrom(classType)) {
						iaReturn = mSerializers.get(clazz);
						break;
					}
				}
				
				if (iaReturn == null && mBeanSerializer != null && mBeanSerializer.canSerialize(classType)) {
					iaReturn = mBeanSerializer;
				}
				
			}
		}

		return iaReturn;
	}

	@Override
	public boolean canSerialize(Class<?> classType) {
		return getSerializer(classType) != null || (mBeanSerializer != null && mBeanSerializer.canSerialize(classType)) ||
				(mAnnotationSerializer != null && mAnnotationSerializer.canSerialize(classType));
	}

	@Override
	public Class<?>[] getClasses() {
		// Only map keys are reported; the annotation and bean serializers add nothing here.
		return mSerializers.keySet().toArray(new Class<?>[0]);
	}
	
	@Override
	public String serialize(Object data) throws SerializerException {

		String result;
		if (data == null) {
			return mNullLiteral;
		} else {
			SerializerInterface iaSerializer = getSerializer(data.getClass());
			if (iaSerializer != null) {
				result = iaSerializer.serialize(data);
			} else if (data instanceof SerializerAware) {
				result = ((SerializerAware) data).serializeTo();
			} else {
				throw new SerializerException();
			}
		}

		return result;
	}

	@Override
	public Object deserialize(Class<?> returnType, Object data) throws NullPointerException, IllegalArgumentException, SerializerException
		{
		
		Object result;
		// The comparison is by identity, so only the exact marker instance counts as null.
		if (data == null || data == mNullObject) {
			return null;
		} else {
			// Data that is already of the requested type is returned as is, without any
			// serializer.
			if (returnType.isAssignableFrom(data.getClass())) {
				result = returnType.cast(data);
			} else {

				SerializerInterface iaSerializer = getSerializer(returnType);
				if (iaSerializer != null) {
					result = iaSerializer.deserialize(returnType, data);
				} else if (SerializerAware.class.isAssignableFrom(returnType)) {
					try {
						// Needs a public no-arg constructor; any failure is wrapped in
						// SerializerException.
						SerializerAware aware = (SerializerAware) returnType.newInstance();
						aware.deserializeFrom(data);
						result = aware;
					}catch (Exception e) {
						throw new SerializerException(e);
					}
				}
				else {
					throw new SerializerException();
				}

			}
		}

		return result;
	}

}
