/*
 * Reflection helpers that collect the annotated members of a class. One collects instance fields
 * along the whole superclass chain; the other collects public no-argument get methods. Each call
 * returns a new list in the order reflection yields members, and the JVM does not fix that order.
 */
package org.zenvavo.commons.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class AnnotationUtils
{
	// ✠------------------------------------------------------------------------------------------
	/**
	 * Fields of the class and its superclasses that carry the annotation, static and synthetic ones left out
	 */
	public static ArrayList<Field> getAnnotatedFields ( Class<?> clazz, Class<? extends Annotation> annotation )
	{
		ArrayList<Field> fields = new ArrayList<Field> ();
		// The walk stops before Object, and subclass fields come before superclass fields.
		// getDeclaredFields includes private fields. A null class gives an empty list.
		for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass ())
			for (Field field : current.getDeclaredFields ())
				if (field.isAnnotationPresent ( annotation ) && !field.isSynthetic () && !Modifier.isStatic ( field.getModifiers () ))
					fields.add ( field );
		return fields;
	}
	// ✠------------------------------------------------------------------------------------------
	/**
	 * Public no-argument getters (getX) that carry the annotation, bridge and synthetic ones left out
	 */
	public static ArrayList<Method> getAnnotatedMethods ( Class<?> clazz, Class<? extends Annotation> annotation )
	{
		ArrayList<Method> methods = new ArrayList<Method> ();
		// getMethods already includes inherited public methods, so no superclass walk is needed.
		// Skipping bridge methods keeps a getter overridden with a covariant return type from
		// being listed twice. Getters named isX are not collected.
		for (Method method : clazz.getMethods ())
			if (method.isAnnotationPresent ( annotation ) && !method.isBridge () && !method.isSynthetic ()
					&& method.getParameterTypes ().length == 0 && method.getName ().startsWith ( "get" ))
				methods.add ( method );
		return methods;
	}
	// ✠------------------------------------------------------------------------------------------
}
