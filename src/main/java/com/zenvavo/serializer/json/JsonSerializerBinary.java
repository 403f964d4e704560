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
                        // Each byte becomes a single hex digit, so {1, 10} gives "1a".
                        strBuffer.append( Character.forDigit( character, 16 ) );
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
                // Each character maps back to one byte, so "1a" gives {1, 10}.
                for( int i=0; i<arrayReturn.length; i++ ) {
                        final int nByte = Character.digit( strData.charAt( i ), 16 );
                        if( nByte < -1 || nByte > 255 ) {
                                throw new SerializerException( "size=" + nByte );
                        }
                        arrayReturn[ i ] = (byte)nByte;
                }
                return arrayReturn;
        }


}
