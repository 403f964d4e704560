/*
 * Passes org.json JSONObject values through unchanged: serialize returns the object's own toString
 * text, and deserialize parses JSON text or returns a given JSONObject as it is.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONObject;

public class JsonSerializerJsonObject extends AbstractSerializer {

        
        public JsonSerializerJsonObject() {
                mClasses = new Class<?>[]{ JSONObject.class };
        }

        
        @Override
        public String serialize( Object data ) throws SerializerException {
                return data.toString();
        }
        

        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        // returnType is not used. Anything other than a String or a JSONObject
                        // fails the cast and is wrapped in SerializerException.
                        return (data instanceof String) ? new JSONObject( (String)data ) : (JSONObject)data;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }
        
        
}
