/*
 * Converts Object[] to JSON array text and back, passing each element through the serializer held
 * in mSerializer. Serializing writes the elements in index order between brackets. Deserializing
 * builds an array of the requested component type and fills it slot by slot.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSerializerArrayObject extends AbstractSerializer {

        
        public JsonSerializerArrayObject() {
                this( null );
        }
        
        
        public JsonSerializerArrayObject( SerializerInterface recursiveSerializer ) {
                super( recursiveSerializer );
                // Object[] is the one class this serializer claims.
                mClasses = new Class<?>[]{ Object[].class };
        }

        
        @Override
        public String serialize( Object data ) throws SerializerException {
                Object arrayData[] = (Object[])data;
                if( arrayData.length == 0 ) {
                        return "[]";
                }

                final StringBuilder strBuffer = new StringBuilder( mBufferSize );
                strBuffer.append( '[' );
                // The loop has no end test and breaks after the last element, so commas go only
                // between items: three elements give [a,b,c]. The empty case returned earlier
                // because arrayData[0] would fail.
                for( int i=0; ; i++ ) {
                        strBuffer.append( mSerializer.serialize( arrayData[ i ] ) );
                        if( i >= arrayData.length - 1 ) {
                                break;
                        }
                        strBuffer.append( ',' );                        
                }
                strBuffer.append( ']' );
                return strBuffer.toString();
        }
        

        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        final JSONArray jsonArray = (data instanceof String) ? new JSONArray( (String)data ) : (JSONArray)data;
                        // returnType must be an array class, because its component type sets the
                        // element type. For example, String[].class yields a String[] as long as
                        // the JSON array.
                        final Object arrayReturn = Array.newInstance( returnType.getComponentType(), jsonArray.length() );
                        
                        for( int i=0; i<jsonArray.length(); i++ ) {
                                final Object entry = jsonArray.get( i );
                                // JSON nulls are skipped, which leaves the slot at its default
                                // null.
                                if( entry == JSONObject.NULL ) {
                                        continue;
                                }
                                // A value the parser already produced in a fitting type, such as a
                                // String for String[], is stored as it is. Any other value, such
                                // as a JSONObject for a bean component, is converted by
                                // mSerializer.
                                if( returnType.getComponentType().isAssignableFrom( entry.getClass() ) ) {
                                        Array.set( arrayReturn, i, entry );
                                }
                                else {
                                        Array.set( arrayReturn, i, mSerializer.deserialize( returnType.getComponentType(), entry ) );
                                }
                        }
                        return arrayReturn;
                }
                catch( Exception exc ) {
                        // Every failure, including a parse error, a non-array returnType or a
                        // failed Array.set, is wrapped in SerializerException.
                        throw new SerializerException( exc );
                }
        }


}
