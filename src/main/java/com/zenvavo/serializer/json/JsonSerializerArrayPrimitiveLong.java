/*
 * Rebuilds a long[] from JSON array text or a parsed JSONArray, reading each entry with getLong in
 * order.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONArray;

public class JsonSerializerArrayPrimitiveLong extends AbstractJsonSerializerArrayPrimitive {

        
        public JsonSerializerArrayPrimitiveLong() {
                mClasses = new Class<?>[]{ long[].class };
        }

        
        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        final JSONArray jsonArray = (data instanceof String) ? new JSONArray( (String)data ) : (JSONArray)data;
                        final long arrayReturn[] = new long[ jsonArray.length() ];

                        for( int i=0; i<jsonArray.length(); i++ ) {
                                // An entry that getLong cannot read throws, and the catch below
                                // wraps it in SerializerException, so a single bad entry rejects
                                // the whole array.
                                arrayReturn[ i ] = jsonArray.getLong( i );
                        }
                        return arrayReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }


}
