/*
 * Base for single-type serializers: holds the classes handled, a buffer size that defaults to
 * BUFFER_SIZE, and the container serializer used to recurse into nested values.
 */
package com.zenvavo.serializer;

public abstract class AbstractSerializer implements SerializerInterface {

	protected int mBufferSize;
	protected Class<?>[] mClasses;
	// if serializers are used in a container ...
	protected SerializerInterface mSerializer;

	public AbstractSerializer() {
		mBufferSize = BUFFER_SIZE;
		mClasses = null;
		mSerializer = null;
	}

	public AbstractSerializer(SerializerInterface recursiveSerializer) {
		this();
		setRecursiveSerializer(recursiveSerializer);
	}

	@Override
	public boolean canSerialize(Class<?> classType) {

		// mClasses starts null, so a subclass must set it before this runs; a subclass of any
		// listed class also matches.
		for (Class<?> clazz : mClasses) {
			if (clazz.isAssignableFrom(classType)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Class<?>[] getClasses() {
		return mClasses;
	}

	public void setClasses(Class<?>[] classes) {
		mClasses = classes;
	}

	public int getBufferSize() {
		return mBufferSize;
	}

	public void setBufferSize(int bufferSize) {
		mBufferSize = bufferSize;
	}

	public void setRecursiveSerializer(SerializerInterface serializer) {
		mSerializer = serializer;
	}

}
