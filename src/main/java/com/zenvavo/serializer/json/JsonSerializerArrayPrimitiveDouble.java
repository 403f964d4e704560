/*
 * Rebuilds a double[] from JSON array text or a parsed JSONArray, with one element per JSON entry
 * in the same order.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONArray;

public class JsonSerializerArrayPrimitiveDouble extends AbstractJsonSerializerArrayPrimitive {

        
        public JsonSerializerArrayPrimitiveDouble() {
                mClasses = new Class<?>[]{ double[].class };
        }

        
        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        final JSONArray jsonArray = (data instanceof String) ? new JSONArray( (String)data ) : (JSONArray)data;
                        
                        final double arrayReturn[] = new double[ jsonArray.length() ];
                        for( int i=0; i<jsonArray.length(); i++ ) {
                                // getDouble throws for an entry it cannot read as a number, and
                                // the catch turns that into SerializerException, so the whole
                                // array fails rather than keeping a partial result.
                                arrayReturn[ i ] = jsonArray.getDouble( i );
                        }
                        return arrayReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }


}
