/*
 * Runtime-visible marker, inherited by subclasses of annotated types, that
 * JsonSerializerAnnotation uses to pick classes and the fields and getters it writes.
 */
package com.zenvavo.serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface SerializerAnnotation {

}
