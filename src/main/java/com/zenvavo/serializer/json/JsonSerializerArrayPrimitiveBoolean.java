/*
 * Rebuilds a boolean[] from JSON array text or from an already parsed JSONArray. Only deserialize
 * is defined here, and each element must be readable as a boolean for the call to succeed.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONArray;

public class JsonSerializerArrayPrimitiveBoolean extends AbstractJsonSerializerArrayPrimitive {

        
        public JsonSerializerArrayPrimitiveBoolean() {
                mClasses = new Class<?>[]{ boolean[].class };
        }
        
        
        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        final JSONArray jsonArray = (data instanceof String) ? new JSONArray( (String)data ) : (JSONArray)data;

                        final boolean arrayReturn[] = new boolean[ jsonArray.length() ];                 
                        for( int i=0; i<jsonArray.length(); i++ ) {
                                // getBoolean throws on an entry it cannot read as a boolean, and
                                // the catch turns that into SerializerException, so one bad entry
                                // rejects the whole array.
                                arrayReturn[ i ] = jsonArray.getBoolean( i );
                        }
                        return arrayReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }


}
