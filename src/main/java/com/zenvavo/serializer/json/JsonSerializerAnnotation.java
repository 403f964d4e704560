/*
 * Converts objects whose class carries a chosen marker annotation, by default
 * SerializerAnnotation, to JSON objects and back. Writing emits each annotated field under its own
 * name and each annotated getter under its bean property name, and hands every value to the
 * recursive container. Reading accepts JSON text or a JSONObject, creates the target with its
 * no-arg constructor, fills annotated fields directly and calls the matching setter for each
 * annotated getter. Generic collections are rebuilt element by element; all other values go back
 * through the container.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.SerializerAnnotation;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zenvavo.commons.utils.AnnotationUtils;

public class JsonSerializerAnnotation extends AbstractSerializer {

	/**
	 * The annotation that selects classes and members; setAnnotation keeps this field and mClasses
	 * in step.
	 */
	protected Class<? extends Annotation> mAnnotation;

	public JsonSerializerAnnotation(SerializerInterface recursiveSerializer) {
		super(recursiveSerializer);

		mAnnotation = SerializerAnnotation.class;
		mClasses = new Class<?>[] {SerializerAnnotation.class};
	}

	public JsonSerializerAnnotation() {
		// Leaves the recursive serializer null, so setRecursiveSerializer must be called before
		// any member is serialized or deserialized.
		this(null);
	}

	public void setAnnotation(Class<? extends Annotation> annotation) {
		mAnnotation = annotation;
		mClasses = new Class<?>[] {annotation};
	}

	@Override
	public boolean canSerialize(Class<?> classType) {
		// Only the class-level annotation is checked, not mClasses; because the default annotation
		// is @Inherited, subclasses of annotated classes also qualify.
		return classType.isAnnotationPresent(mAnnotation);
	}

	@Override
	public String serialize(Object data) throws SerializerException {

		String json;

		if (data == null) {
			json = JsonSerializer.LITERAL_NULL;
		} else {

			Class<?> clazz = data.getClass();
			
			ArrayList<Field> list = AnnotationUtils.getAnnotatedFields(clazz, mAnnotation);
			// A null list from AnnotationUtils counts as zero members.
			int fieldsCount = list == null ? 0 : list.size();
			
			ArrayList<Method> methods = AnnotationUtils.getAnnotatedMethods(clazz, mAnnotation);
			int methodsCount = methods == null ? 0 : methods.size();
			
			if (fieldsCount + methodsCount == 0) {
				json = JsonSerializer.STRUCTURAL_EMPTY_OBJECT;
			} else {

				int i, max;
				Field f;
				Method m;
				boolean access;
				max = fieldsCount - 1;
				StringBuilder jsonString = new StringBuilder();
				jsonString.append(JsonSerializer.STRUCTURAL_OBJECT_OPEN);
				for (i = 0; i < fieldsCount; i++) {
					f = list.get(i);
					jsonString.append('"').append(f.getName()).append('"');
					jsonString.append(JsonSerializer.STRUCTURAL_NAME_SEPARATOR);
					access = f.isAccessible();
					try {
						f.setAccessible(true);
						// Accessibility is forced so private fields can be read, then set back to
						// its previous state.
						jsonString.append(mSerializer.serialize(f.get(data)));
						f.setAccessible(access);
					} catch (IllegalArgumentException e) {
						throw new SerializerException("Error serializing field \"" + f.getName()
								+ "\" of " + data.toString(), e);
					} catch (IllegalAccessException e) {
						throw new SerializerException("Error serializing field \"" + f.getName()
								+ "\" of " + data.toString(), e);
					}
					f.setAccessible(access);
					// A comma follows every field except the last, and the last one too when
					// getters follow: two fields and one getter give {"a":1,"b":2,"c":3}.
					if (i < max || methodsCount > 0) {
						jsonString.append(JsonSerializer.STRUCTURAL_VALUE_SEPARATOR);
					}

				}
				max = methodsCount - 1;
				for (i = 0; i < methodsCount; i++) {
					m = methods.get(i);
					// The key is the property name, e.g. getUserName gives userName; a method not
					// named like a getter throws IllegalStateException, which is not wrapped.
					jsonString.append('"').append(getBeanFieldNameFromGetter(m.getName())).append('"');
					jsonString.append(JsonSerializer.STRUCTURAL_NAME_SEPARATOR);
					access = m.isAccessible();
					try {
						m.setAccessible(true);
						jsonString.append(mSerializer.serialize(m.invoke(data)));
						m.setAccessible(access);
					} catch (IllegalArgumentException e) {
						throw new SerializerException("Error serializing method \"" + m.getName()
								+ "\" of " + data.toString(), e);
					} catch (IllegalAccessException e) {
						throw new SerializerException("Error serializing method \"" + m.getName()
								+ "\" of " + data.toString(), e);
					} catch (InvocationTargetException e) {
						throw new SerializerException("Error serializing method \"" + m.getName()
								+ "\" of " + data.toString(), e);
					}
					m.setAccessible(access);
					if (i < max) {
						jsonString.append(JsonSerializer.STRUCTURAL_VALUE_SEPARATOR);
					}
				}
				jsonString.append(JsonSerializer.STRUCTURAL_OBJECT_CLOSE);

				json = jsonString.toString();
			}
		}

		return json;
	}

	@Override
	public Object deserialize(Class<?> returnType, Object data) throws SerializerException {
		try {
		
			// Accepts raw JSON text or an already parsed JSONObject; anything else fails the cast
			// and is wrapped below, as is a missing no-arg constructor.
			JSONObject jsonObject = data instanceof String ? new JSONObject((String) data) : (JSONObject) data;
			Object result = returnType.newInstance();
			
			ArrayList<Field> list = AnnotationUtils.getAnnotatedFields(returnType, mAnnotation);
			int fieldsCount = list == null ? 0 : list.size();
			
			Object jsonValue;
			Field field;
			Object javaValue;
			for (int i = 0; i < fieldsCount; i++) {
				field = list.get(i);
				// opt returns null for a missing key, so absent members become null; null on a
				// primitive field makes set throw, and that error is wrapped below.
				jsonValue = jsonObject.opt(field.getName());
				javaValue = deserialize(field, jsonValue);
				setFieldValue(result, field, javaValue);
			}
			
			ArrayList<Method> methods = AnnotationUtils.getAnnotatedMethods(returnType, mAnnotation);
			int methodsCount = methods == null ? 0 : methods.size();
			
			Method method;
			String beanField;
			for (int i = 0; i < methodsCount; i++) {
				method = methods.get(i);
				beanField = getBeanFieldNameFromGetter(method.getName());
				jsonValue = jsonObject.opt(beanField);
				javaValue = deserialize(method, jsonValue);
				// The setter must take exactly the getter's return type: getCount returning int is
				// paired with setCount(int).
				method = returnType.getMethod(getBeanSetterFromFieldName(beanField), method.getReturnType());
				method.invoke(result, javaValue);
			}
			
			return result;
		} catch (Exception e) {
			// Every failure, including a missing setter or a name that is not a getter, surfaces
			// as SerializerException.
			throw new SerializerException(e);
		}
	}
	
	protected String getBeanFieldNameFromGetter(String name) {

		// The length check rejects a bare get, so the derived name has at least one character.
		if (name.startsWith("get") && name.length() > 3) {
			// Only the fourth character is lowercased: getURL gives uRL.
			return name.substring(3, 4).toLowerCase() + name.substring(4);
		} else {
			throw new IllegalStateException("Method \"" + name + "\" must be a getter according to the bean convention");
		}
	}
	
	protected String getBeanSetterFromFieldName(String field) {
		// field is never empty when it comes from getBeanFieldNameFromGetter; userName becomes
		// setUserName.
		return "set"+field.substring(0, 1).toUpperCase() + field.substring(1);
	}

	protected Object deserialize(Field field, Object jsonValue) throws SerializerException {
		
		Object value;
		// Both a missing key and an explicit JSON null become Java null before any type
		// conversion.
		if(jsonValue == null || JSONObject.NULL == jsonValue) {
			value = null;
		} else {
			// Only collections declared with a generic parameter are rebuilt element by element;
			// other values are converted by their declared type through the container.
			if (isParameterizedListType(field)) {
				value = deserializeParameterizedList(field, jsonValue);
			} else {
				value = mSerializer.deserialize(field.getType(), jsonValue);
			}
		}
		
		return value;
	}
	
	protected Object deserialize(Method method, Object jsonValue) throws SerializerException {
		
		Object value;
		// Same null handling and dispatch as the field version, based on the getter's return type.
		if(jsonValue == null || JSONObject.NULL == jsonValue) {
			
			value = null;
			
		} else {
			if (isParameterizedListType(method)) {
				value = deserializeParameterizedList(method, jsonValue);
			} else {
				value = mSerializer.deserialize(method.getReturnType(), jsonValue);
			}
		}
		
		return value;
	}
	
	protected Object deserializeParameterizedList(Field field, Object jsonValue) throws SerializerException {
		
		try {
			Class<?> clazz = field.getType();
			// The first type argument must be a plain class: a declaration like List<List<String>>
			// or List<?> fails the cast, which is wrapped below.
			Class<?> itemClazz = getParameterizedType(field);
			Object javaValue;
			// Set interfaces get a LinkedHashSet, other interface types such as List an ArrayList.
			// Concrete types need a no-arg constructor.
			if (clazz.isInterface()) {
				javaValue = (Set.class.isAssignableFrom(clazz) ? LinkedHashSet.class : ArrayList.class).newInstance();
			} else {
				javaValue = clazz.newInstance();
			}
			// add is looked up with an Object parameter, which matches the erased Collection.add
			// of the new instance.
			Method methodAdd = javaValue.getClass().getMethod("add", Object.class);
			
			// Each element is converted to the item class on its own: ["a","b"] for a List<String>
			// field becomes an ArrayList holding a and b.
			JSONArray array = jsonValue instanceof String ? new JSONArray((String) jsonValue) : (JSONArray) jsonValue;
			for (int i = 0, max = array.length(); i < max; i++) {
				methodAdd.invoke(javaValue, mSerializer.deserialize(itemClazz, array.get(i)));
			}
			
			return javaValue;
		} catch (Exception e) {
			throw new SerializerException(e);
		}
	}
	
	protected Object deserializeParameterizedList(Method method, Object jsonValue) throws SerializerException {
		
		try {
			Class<?> clazz = method.getReturnType();
			Class<?> itemClazz = getParameterizedType(method);
			Object javaValue;
			if (clazz.isInterface()) {
				javaValue = (Set.class.isAssignableFrom(clazz) ? LinkedHashSet.class : ArrayList.class).newInstance();
			} else {
				javaValue = clazz.newInstance();
			}
			Method methodAdd = javaValue.getClass().getMethod("add", Object.class);
			
			JSONArray array = jsonValue instanceof String ? new JSONArray((String) jsonValue) : (JSONArray) jsonValue;
			for (int i = 0, max = array.length(); i < max; i++) {
				methodAdd.invoke(javaValue, mSerializer.deserialize(itemClazz, array.get(i)));
			}
			
			return javaValue;
		} catch (Exception e) {
			throw new SerializerException(e);
		}
	}
	
	protected boolean isParameterizedListType(Field field) {
		Class<?> clazz = field.getType();
		// True for a parameterized Collection type such as List<String> or Set<Long>; a
		// Map<String,Long> field is parameterized but not a Collection, so it returns false.
		return field.getGenericType() instanceof ParameterizedType && (Collection.class.isAssignableFrom(clazz) || ArrayList.class.isAssignableFrom(clazz) || Vector.class.isAssignableFrom(clazz));
	}
	
	protected boolean isParameterizedListType(Method method) {
		Class<?> clazz = method.getReturnType();
		return method.getGenericReturnType() instanceof ParameterizedType && (Collection.class.isAssignableFrom(clazz) || ArrayList.class.isAssignableFrom(clazz) || Vector.class.isAssignableFrom(clazz));
	}
	
	protected Class<?> getParameterizedType(Field field) {
		// Callers check isParameterizedListType first, so this cast holds; index 0 is the element
		// type of a collection with one type parameter.
		ParameterizedType type = (ParameterizedType) field.getGenericType();
		return (Class<?>)type.getActualTypeArguments()[0];
	}
	
	protected Class<?> getParameterizedType(Method method) {
		ParameterizedType type = (ParameterizedType) method.getGenericReturnType();
		return (Class<?>)type.getActualTypeArguments()[0];
	}
	
	protected void setFieldValue(Object object, Field field, Object value) throws IllegalAccessException {
		// Makes even private fields writable for the call, then restores the previous
		// accessibility flag.
		boolean access = field.isAccessible();
		field.setAccessible(true);
		field.set(object, value);
		field.setAccessible(access);
	}

}
