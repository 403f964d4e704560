/*
 * The JSON version of the composite serializer: null is written as the literal null, and
 * JSONObject.NULL read from parsed JSON becomes Java null. setDefaultSerializer registers the
 * standard per-type serializers, passes this container to those that recurse into elements, and
 * installs the annotation and bean fallbacks.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractBaseSerializer;

import org.json.JSONObject;

public class JsonSerializer extends AbstractBaseSerializer {

	public static final String LITERAL_NULL = "null";
	public static final String LITERAL_TRUE = "true";
	public static final String LITERAL_FALSE = "false";

	public static final char STRUCTURAL_VALUE_SEPARATOR = ',';
	public static final char STRUCTURAL_ARRAY_OPEN = '[';
	public static final char STRUCTURAL_ARRAY_CLOSE = ']';
	public static final char STRUCTURAL_OBJECT_OPEN = '{';
	public static final char STRUCTURAL_OBJECT_CLOSE = '}';
	public static final char STRUCTURAL_NAME_SEPARATOR = ':';
	/**
	 * The empty string forces string concatenation; two chars alone would be added as ints.
	 */
	public static final String STRUCTURAL_EMPTY_OBJECT = STRUCTURAL_OBJECT_OPEN +""+ STRUCTURAL_OBJECT_CLOSE;
	public static final String STRUCTURAL_EMPTY_ARRAY = STRUCTURAL_ARRAY_OPEN +""+ STRUCTURAL_ARRAY_CLOSE;

	public JsonSerializer() {
		super();

		mNullLiteral = LITERAL_NULL;
		mNullObject = JSONObject.NULL;
	}

	public void setDefaultSerializer() {

		// Each class key keeps the last serializer registered for it, so the order matters if two
		// serializers claim the same class.
		addSerializer(new JsonSerializerString());
		addSerializer(new JsonSerializerArrayString());
		addSerializer(new JsonSerializerPrimitiveBoolean());
		addSerializer(new JsonSerializerPrimitiveInteger());
		addSerializer(new JsonSerializerPrimitiveDouble());
		addSerializer(new JsonSerializerPrimitiveLongAsString());
		addSerializer(new JsonSerializerArrayPrimitiveBoolean());
		addSerializer(new JsonSerializerArrayPrimitiveInteger());
		addSerializer(new JsonSerializerArrayPrimitiveDouble());
		addSerializer(new JsonSerializerArrayPrimitiveLongAsString());
		addSerializer(new JsonSerializerArrayObject(this));
		addSerializer(new JsonSerializerCollection(this));
		addSerializer(new JsonSerializerSet(this));
		addSerializer(new JsonSerializerMap(this));
		
		setAnnotationSerializer(new JsonSerializerAnnotation(this));
		setBeanSerializer(new JsonSerializerBean(this));
	}

}
