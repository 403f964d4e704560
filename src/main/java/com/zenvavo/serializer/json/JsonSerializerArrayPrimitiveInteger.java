/*
 * Rebuilds an int[] from JSON array text or a parsed JSONArray, with one int per entry in the same
 * order.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONArray;

public class JsonSerializerArrayPrimitiveInteger extends AbstractJsonSerializerArrayPrimitive {

        
        public JsonSerializerArrayPrimitiveInteger() {
                mClasses = new Class<?>[]{ int[].class };
        }

        
        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        final JSONArray jsonArray = (data instanceof String) ? new JSONArray( (String)data ) : (JSONArray)data;
                                 
                        final int arrayReturn[] = new int[ jsonArray.length() ];
                        for( int i=0; i<jsonArray.length(); i++ ) {
                                // getInt throws for an entry it cannot read as a number, and the
                                // catch wraps that in SerializerException, so no partially filled
                                // array is returned.
                                arrayReturn[ i ] = jsonArray.getInt( i );
                        }
                        return arrayReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }


}
