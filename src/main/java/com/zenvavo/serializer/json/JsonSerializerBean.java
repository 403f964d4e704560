/*
 * Maps an object's public getters to a JSON object, and fills a new instance from such an object
 * through its public setters. Serialize turns each getX or isX accessor into key X, with the value
 * converted by mSerializer. Deserialize creates the target with its no-argument constructor and
 * calls each setX whose key X is present. Keys keep the capital letter of the accessor name, so
 * getName and setName both use "Name", which lets serialize output be read back.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializerBean extends AbstractSerializer {

        
        public JsonSerializerBean() {
                this( null );
        }
        

        public JsonSerializerBean( SerializerInterface recursiveSerializer ) {
                super( recursiveSerializer );
                mClasses = new Class<?>[]{ Object.class };
        }


        @Override
        public boolean canSerialize( Class<?> classType ) {
                boolean bSerializable;
                try {
                        // A class counts as serializable only if it can be instantiated now, so
                        // interfaces, abstract classes and classes without an accessible
                        // no-argument constructor give false. The created instance is discarded.
                        classType.newInstance();
                        bSerializable = true;
                }
                catch( InstantiationException | IllegalAccessException e ) {
                        bSerializable = false;
                }
                return bSerializable;
        }
        
        
        @Override
        public String serialize( Object data ) throws SerializerException {
                final StringBuilder strBuffer = new StringBuilder( BUFFER_SIZE );
                strBuffer.append( '{' );
                // getMethods returns public methods, including inherited ones, in no fixed order,
                // so the order of keys in the output can vary between runs.
                final Method methods[] = data.getClass().getMethods();

                for( Method method : methods ) {
                        // Methods declared by Object are excluded, which drops getClass.
                        if( method.getDeclaringClass() != Object.class && Modifier.isPublic( method.getModifiers() ) ) {
                                final String methodName = method.getName();
                                final String key;
                                if( methodName.startsWith( "get" ) ) {
                                        key = methodName.substring( 3 );
                                }
                                else if( methodName.startsWith( "is" ) ){
                                        key = methodName.substring( 2 );
                                }
                                else {
                                        continue;
                                }
                                
                                // A name counts only if its remainder starts with an upper-case
                                // letter and the method takes no arguments, so getter() and
                                // isolate() are skipped.
                                if( key.length() > 0 && Character.isUpperCase( key.charAt( 0 ) ) && method.getParameterTypes().length == 0 ) {
                                        try {
                                                // The value is serialized before anything is
                                                // appended, so a getter that throws leaves no
                                                // partial key in the buffer.
                                                final String serializedValue = mSerializer.serialize( method.invoke( data, (Object[])null ) );
                                                // A length of 1 means only the opening brace is
                                                // present, so no comma goes before the first pair.
                                                if( strBuffer.length() > 1 ) {
                                                        strBuffer.append( ',' );
                                                }
                                                strBuffer.append( JSONObject.quote( key ) );
                                                strBuffer.append( ':' );
                                                strBuffer.append( serializedValue );
                                        }
                                        // getter genere une erreur
                                        catch( IllegalAccessException | IllegalArgumentException | InvocationTargetException e ) {
                                                continue;
                                        }
                                }
                        }
                }
                strBuffer.append( '}' );
                return strBuffer.toString();
        }
        

        /**
         * @param data String, JSONObject
         */
        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws NullPointerException, IllegalArgumentException, SerializerException {
                try {
                        // data may be JSON text or an already parsed JSONObject, and any other
                        // type fails the cast and is wrapped below.
                        final JSONObject jsonData = (data instanceof String) ? new JSONObject( (String)data ) : (JSONObject)data;
                        // returnType needs an accessible no-argument constructor, and every
                        // matching setter then works on this one instance.
                        final Object result = returnType.newInstance();
                        final Method methods[] = returnType.getMethods();

                        for( Method method : methods ) {
                                // A candidate must be public, must not come from Object, must
                                // return void and must take exactly one argument, so a setter that
                                // returns its object is ignored.
                                if( method.getDeclaringClass() == Object.class || !Modifier.isPublic( method.getModifiers() ) || method.getReturnType() != void.class ||
                                    method.getParameterTypes().length != 1 ) {           
                                        continue;
                                }

                                final Class<?> parameterClass = method.getParameterTypes()[ 0 ];
                                final String methodName = method.getName();
                                Object parameter;                                
                                Object parameters[];
                                        
                                if( methodName.startsWith( "set" ) ) {
                                        final String key = methodName.substring( 3 );
                                        // As with getters, set() and setup() are skipped because
                                        // the remainder must start with an upper-case letter.
                                        if( key.length() == 0 || !Character.isUpperCase( key.charAt( 0 ) ) ) {
                                                continue;
                                        }
                                        
                                        try {
                                                // A key missing from the JSON makes get throw
                                                // JSONException, so that setter is not called and
                                                // the field keeps its constructed value.
                                                parameter = jsonData.get( key );
                                        }
                                        catch( JSONException e ) {
                                                continue;
                                        }

                                        // A JSON null is passed to the setter as a null argument.
                                        if( parameter == JSONObject.NULL ) {
                                                method.invoke( result, (Object)null );
                                        }
                                        else if( parameterClass.isPrimitive() || !parameterClass.isAssignableFrom( parameter.getClass() ) ) {
                                                       method.invoke( result, mSerializer.deserialize( parameterClass, parameter ) );
                                        }
                                        else {
                                                // A value that already fits the parameter type is
                                                // passed directly in a one-element argument array.
                                                parameters = new Object[1];
                                                parameters[ 0 ] = parameter;
                                                method.invoke( result, parameters );
                                        }
                                } 
                        }
                        return result;
                }
                catch( Exception exc ) {
                        // Every failure is wrapped in SerializerException, including parse errors,
                        // constructor errors and exceptions thrown by a setter.
                        throw new SerializerException( exc );
                }
        }
}
