/*
 * Writes a String[] as JSON array text and reads one back, keeping null entries as JSON null in
 * both directions.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSerializerArrayString extends AbstractJsonSerializerArrayPrimitive {

        
        
        public JsonSerializerArrayString() {
                mClasses = new Class<?>[]{ String[].class };
        }

        
        
        @Override
        public String serialize( Object data ) throws SerializerException {
                String arrayData[] = (String[])data;
                if( arrayData.length == 0 ) {
                        return "[]";
                }

                // This is the index of the last element; once the loop reaches it, it stops
                // instead of writing another comma.
                final int nSeparator = arrayData.length - 1;
                final StringBuilder strBuffer = new StringBuilder( mBufferSize );
                strBuffer.append( '[' );
                for( int i=0; ; i++ ) {
                        // A null entry is written as the bare literal null. Every other entry goes
                        // through JSONObject.quote, which adds the surrounding quotes and escapes
                        // characters such as quotes and backslashes.
                        strBuffer.append( arrayData[ i ] == null ? "null" : JSONObject.quote( arrayData[ i ] ) );
                        if( i >= nSeparator ) {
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
                        final String arrayReturn[] = new String[ jsonArray.length() ];
                        for( int i=0; i<jsonArray.length(); i++ ) {
                                // isNull maps a JSON null back to a Java null, so {"a", null}
                                // written by serialize reads back as {"a", null}.
                                arrayReturn[ i ] = jsonArray.isNull( i ) ? null : jsonArray.getString( i );
                        }
                        return arrayReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }

        
        
}
