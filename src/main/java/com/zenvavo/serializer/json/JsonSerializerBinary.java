package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONObject;

/**
 * Writes a byte[] as one JSON string with one character per byte. Registered for the same class as
 * the byte array serializer.
 */
public class JsonSerializerBinary extends AbstractSerializer {

        
        public JsonSerializerBinary() {
                mClasses = new Class<?>[]{ byte[].class };
        }        
        

        @Override
        public String serialize( Object data ) throws SerializerException {
                byte arrayData[] = (byte[])data;
                final StringBuilder strBuffer = new StringBuilder( 2 * arrayData.length );
                for( byte character : arrayData ) {
                        // Each byte becomes the character of its unsigned value, so {65, -1} gives
                        // "A" followed by U+00FF.
                        strBuffer.append( (char)( character & 0xff ) );
                }
                return JSONObject.quote( strBuffer.toString() );
        }
        

        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                // Only a String is accepted. A parsed JSONArray or any other type is rejected.
                if( data.getClass() != String.class ) {
                        throw new SerializerException( "class=" + data.getClass().getName() );
                }
                final String strData = (String)data;
                final byte[] arrayReturn = new byte[ strData.length() ];
                // Each character maps back to one byte, so "A" followed by U+00FF gives {65, -1}.
                for( int i=0; i<arrayReturn.length; i++ ) {
                        final int nByte = strData.charAt( i );
                        if( nByte < 0 || nByte > 255 ) {
                                throw new SerializerException( "size=" + nByte );
                        }
                        arrayReturn[ i ] = (byte)nByte;
                }
                return arrayReturn;
        }


}
