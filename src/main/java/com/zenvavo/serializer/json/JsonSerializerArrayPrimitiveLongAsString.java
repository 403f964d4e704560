/*
 * Writes a long[] as a JSON array of quoted decimal strings, and reads one back from quoted
 * strings, plain numbers or a mix of both. Serialize builds the text by hand, while deserialize
 * parses it with JSONArray.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.exception.SerializerException;

import java.lang.reflect.Array;

import org.json.JSONArray;

public class JsonSerializerArrayPrimitiveLongAsString extends AbstractSerializer {

        
        public JsonSerializerArrayPrimitiveLongAsString() {
                // It claims long[], the same class that the plain long array serializer claims.
                mClasses = new Class<?>[]{ long[].class };
        }


        @Override
        public String serialize( Object data ) throws SerializerException {
                long arrayData[] = (long[])data;
                final int nLength = Array.getLength( data );

                if( nLength == 0 ) {
                        return "[]";
                }

                // Twenty characters per item matches the longest long text, -9223372036854775808.
                // The quotes and commas can push past this size, in which case the builder grows.
                final StringBuilder strBuffer = new StringBuilder( 20 * nLength );
                strBuffer.append( '[' );
                for( int i=0; ; i++ ) {
                        // Each value is written inside quotes, so {5, -1} becomes ["5","-1"], and
                        // the empty case returned earlier because index 0 is read unconditionally.
                        strBuffer.append( '"' );
                        strBuffer.append( arrayData[ i ] );
                        strBuffer.append( '"' );
                        if( i >= nLength - 1 ) {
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
                        final long arrayReturn[] = new long[ jsonArray.length() ];
                        for( int i=0; i<jsonArray.length(); i++ ) {
                                Object oValue = jsonArray.get( i );
                                // A quoted entry is parsed with Long.valueOf, so "5" gives 5 and
                                // "abc" throws. A numeric entry takes longValue, which drops any
                                // fraction, so 2.9 gives 2. Any other value, such as JSON null or
                                // a boolean, fails the Number cast, and the catch wraps the
                                // failure.
                                if( oValue instanceof String ) {
                                        oValue = Long.valueOf( oValue.toString() );
                                }
                                else {
                                        oValue = Long.valueOf( ((Number)oValue).longValue() );
                                }
                                arrayReturn[ i ] = ((Long)oValue).longValue();
                        }
                        return arrayReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }


}
