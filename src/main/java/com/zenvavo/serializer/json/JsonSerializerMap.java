/*
 * Converts a Map to a JSON object and a JSON object back to a LinkedHashMap. Serializing writes
 * each key's toString text and converts each value through mSerializer. Deserializing can convert
 * keys and values with optional serializers, either looked up from mSerializer by setKeyClass and
 * setValueClass or set directly. Without them, keys stay strings and values stay as parsed.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JsonSerializerMap extends AbstractSerializer {

        /**
         * These four fields affect only deserialize: the classes are handed to the matching
         * serializer's deserialize, and serialize ignores them.
         */
        protected Class<?> mKeyClass = null;
        protected SerializerInterface mKeySerializer = null;
        protected Class<?> mValueClass = null;
        protected SerializerInterface mValueSerializer = null;
        
        
        public JsonSerializerMap( SerializerInterface recursiveSerializer ) {
                super( recursiveSerializer );
                mClasses = new Class<?>[]{ LinkedHashMap.class, HashMap.class, Map.class };
        }

        
        public JsonSerializerMap() {
                this( null );
        }

        
        public void setKeyClass( Class<?> keyClass ) {
                mKeyClass = keyClass;
                if( mKeySerializer == null ) {
                        // The serializer is looked up only when none is set, so a serializer set
                        // earlier by setKeySerializer or a previous setKeyClass call is kept even
                        // if the class changes. mSerializer must be a JsonSerializer here, or the
                        // cast fails.
                        mKeySerializer = ((JsonSerializer)mSerializer).getSerializer( keyClass );
                }
        }
        

        public void setKeySerializer( SerializerInterface keySerializer ) {
                // Replaces any key serializer found by setKeyClass, and a later setKeyClass call
                // will not override it.
                mKeySerializer = keySerializer;
        }


        public void setValueClass( Class<?> valueClass ) {
                mValueClass = valueClass;
                if( mValueSerializer == null ) {
                        // The same lookup rule as setKeyClass applies here, for values.
                        mValueSerializer = ((JsonSerializer)mSerializer).getSerializer( valueClass );
                }
        }

        
        public void setValueSerializer( SerializerInterface valueSerializer ) {
                mValueSerializer = valueSerializer;
        }
        
        
        @Override
        public String serialize( Object data ) throws SerializerException {
                final Map<?,?> mapData = (Map<?,?>)data;
                try {
                        // An empty map returns {} early because the loop below calls next before
                        // it checks hasNext.
                        if( mapData.isEmpty() ) {
                                return "{}";
                        }

                        final Set<?> setKeys = mapData.keySet();
                        final StringBuilder strBuffer = new StringBuilder( mBufferSize );
                        strBuffer.append( '{' );
                        final Iterator<?> iter = setKeys.iterator();

                        while( true ) {
                                final Object objKey = iter.next();

                                // Keys are written with toString and then quoted, so the integer
                                // key 7 becomes "7".
                                strBuffer.append( JSONObject.quote( objKey.toString() ) );
                                strBuffer.append( ':' );
                                // Each value is converted by mSerializer, so the value's runtime
                                // class decides how it is written.
                                strBuffer.append( mSerializer.serialize( mapData.get( objKey ) ) );
                                if( iter.hasNext() ) {
                                        strBuffer.append( ',' );
                                }
                                else {
                                        break;
                                }
                        }
                        strBuffer.append( '}' );
                        return strBuffer.toString();
                }
                catch( Exception exc ) {
                        // The message names the map's class, and the original exception is kept as
                        // the cause.
                        throw new SerializerException( "class="	 + data.getClass().getName(), exc );
                }
        }


        /**
         * @param data String, JSONObject
         */
        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        final JSONObject jsonObject = (data instanceof String) ? new JSONObject( (String)data ) : (JSONObject)data;
                        // The result is always a LinkedHashMap whatever returnType asks for, and
                        // it keeps the order in which jsonObject.keys() yields the keys.
                        final LinkedHashMap<Object, Object> mapReturn = new LinkedHashMap<>();
                        final Iterator<String> iter = jsonObject.keys();

                        while( iter.hasNext() ) {
                                Object key = iter.next();
                                final Object value = jsonObject.get( (String)key );
                                if( mKeySerializer != null ) {
                                        // Without a key serializer, keys stay as the JSON strings,
                                        // so "7" is not turned back into 7.
                                        key = mKeySerializer.deserialize( mKeyClass, key );
                                }
                                // A JSON null becomes a null value and bypasses the value
                                // serializer.
                                if( value == JSONObject.NULL ) {
                                        mapReturn.put( key, null );
                                }
                                else if( mValueSerializer != null ) {
                                               mapReturn.put( key, mValueSerializer.deserialize( mValueClass, value ) );
                                }
                                else {
                                        // Without a value serializer, the parsed value is stored
                                        // as it is, for example a nested JSONObject or JSONArray.
                                        mapReturn.put( key, value );
                                }
                        }
                        return mapReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }


}
