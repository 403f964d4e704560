package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONObject;

/**
 * Writes a byte[] as one JSON string with two lowercase hex digits per byte. Registered for the
 * same class as the byte array serializer.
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
                        // Each byte becomes two hex digits, so {1, -1} gives "01ff".
                        strBuffer.append( Character.forDigit( ( character >> 4 ) & 0xf, 16 ) ).append( Character.forDigit( character & 0xf, 16 ) );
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
                final byte[] arrayReturn = new byte[ strData.length() / 2 ];
                // Each pair of hex digits maps back to one byte, so "01ff" gives {1, -1}. A non-hex
                // character has digit -1, which makes the value negative.
                for( int i=0; i<arrayReturn.length; i++ ) {
                        final int nByte = Character.digit( strData.charAt( 2 * i ), 16 ) << 4 | Character.digit( strData.charAt( 2 * i + 1 ), 16 );
                        if( nByte < 0 || nByte > 255 ) {
                                throw new SerializerException( "size=" + nByte );
                        }
                        arrayReturn[ i ] = (byte)nByte;
                }
                return arrayReturn;
        }


}
