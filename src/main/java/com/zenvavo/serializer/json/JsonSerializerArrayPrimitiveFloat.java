/*
 * Rebuilds a float[] from JSON array text or a parsed JSONArray by reading each entry as a double
 * and narrowing it.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONArray;

public class JsonSerializerArrayPrimitiveFloat extends AbstractJsonSerializerArrayPrimitive {

        
        public JsonSerializerArrayPrimitiveFloat() {
                mClasses = new Class<?>[]{ float[].class };
        }

        
        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        final JSONArray jsonArray = (data instanceof String) ? new JSONArray( (String)data ) : (JSONArray)data;
                        
                        final float arrayReturn[] = new float[ jsonArray.length() ];
                        for( int i=0; i<jsonArray.length(); i++ ) {
                                // The narrowing picks the float nearest to the double, so 0.1
                                // becomes the float closest to 0.1, and magnitudes beyond the
                                // float range become infinity.
                                arrayReturn[ i ] = (float)jsonArray.getDouble( i );
                        }
                        return arrayReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }


}
