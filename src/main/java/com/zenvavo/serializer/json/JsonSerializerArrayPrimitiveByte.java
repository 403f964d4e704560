/*
 * Rebuilds a byte[] from JSON array text or a parsed JSONArray, reading each element as an int and
 * narrowing it to a byte.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONArray;

public class JsonSerializerArrayPrimitiveByte extends AbstractJsonSerializerArrayPrimitive {

        
        public JsonSerializerArrayPrimitiveByte() {
                mClasses = new Class<?>[]{ byte[].class };
        }

        
        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        final JSONArray jsonArray = (data instanceof String) ? new JSONArray( (String)data ) : (JSONArray)data;

                        final byte arrayReturn[] = new byte[ jsonArray.length() ];
                        for( int i=0; i<jsonArray.length(); i++ ) {
                                // getInt reads the number and the cast keeps only its low eight
                                // bits, so 255 is stored as -1 and 300 is stored as 44. A
                                // non-numeric entry throws and is wrapped below.
                                arrayReturn[ i ] = (byte)jsonArray.getInt( i ); 
                        }
                        return arrayReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }


}
