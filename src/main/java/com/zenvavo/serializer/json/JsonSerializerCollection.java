/*
 * Writes any Collection as a JSON array, serializing each element through mSerializer in iteration
 * order, and reads a JSON array back into a new collection. Reading does not convert elements:
 * each value is added as the JSON parser produced it, apart from nulls, which are dropped.
 */
package com.zenvavo.serializer.json;

import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSerializerCollection extends AbstractSerializer {

        
        public JsonSerializerCollection() {
                this( null );
        }
        
        
        public JsonSerializerCollection( SerializerInterface recursiveSerializer ) {
                super( recursiveSerializer );
                // Claims the Collection interface and two concrete list classes.
                mClasses = new Class<?>[]{ Collection.class, ArrayList.class, Vector.class };
        }
        

        @Override
        public String serialize( Object data ) throws SerializerException {
                final Collection<?> collectionData = (Collection<?>)data;
                // An empty collection returns early because the loop below calls next before it
                // checks hasNext.
                if( collectionData.isEmpty() ) {
                        return "[]";
                }

                final StringBuilder strBuffer = new StringBuilder( mBufferSize );
                strBuffer.append( '[' );
                final Iterator<?> iter = collectionData.iterator();
                // After each element, hasNext decides whether a comma follows, so [a,b] never gets
                // a trailing comma.
                while( true ) {
                        strBuffer.append( mSerializer.serialize( iter.next() ) );
                        if( iter.hasNext() ) {
                                strBuffer.append( ',' );
                        }
                        else {
                                break;
                        }
                }
                strBuffer.append( ']' );
                return strBuffer.toString();
        }

        
        /**
         * @param data String, JSONArray
         */
        @Override
        public Object deserialize( Class<?> returnType, Object data ) throws SerializerException {
                try {
                        final JSONArray jsonArray = (data instanceof String) ? new JSONArray( (String)data ) : (JSONArray)data;
                        // An interface returnType gets an ArrayList, while any other returnType
                        // must have an accessible no-argument constructor.
                        final Object oReturn = returnType.isInterface() ? ArrayList.class.newInstance() : returnType.newInstance();
                        // add is found by reflection on the runtime class with an Object
                        // parameter, and it is invoked once per kept entry.
                        final Method method = oReturn.getClass().getMethod( "add", Object.class );
                        
                        for( int i=0; i<jsonArray.length(); i++ ) {
                                final Object oEntry = jsonArray.get( i );
                                // JSON nulls are dropped, so [1,null,2] yields a collection of two
                                // elements.
                                if( oEntry == JSONObject.NULL ) {
                                        continue;    
                                }
                                final Object parameters[] = new Object[1];
                                parameters[ 0 ] = oEntry;
                                // Each entry is added as parsed, so a nested object stays a
                                // JSONObject rather than being turned into a bean.
                                method.invoke( oReturn, parameters );
                        }
                        return oReturn;
                }
                catch( Exception exc ) {
                        throw new SerializerException( exc );
                }
        }


}
