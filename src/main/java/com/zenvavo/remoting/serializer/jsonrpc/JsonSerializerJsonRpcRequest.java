/*
 * Converts JsonRpcRequest objects to and from JSON-RPC request text. serialize writes the JSON by
 * hand, with id and method quoted, and hands the parameter array to mSerializer. deserialize
 * parses with org.json and copies the fields into a new JsonRpcRequest. A version field is read
 * when present but is not written.
 */
package com.zenvavo.remoting.serializer.jsonrpc;

import com.zenvavo.remoting.client.jsonrpc.JsonRpcRequest;
import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSerializerJsonRpcRequest extends AbstractSerializer
{
    public static final String KEY_ID = "id";
    public static final String KEY_METHOD = "method";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_VERSION = "version";

    /**
     * Erzeugt ein neues Objekt.
     */
    public JsonSerializerJsonRpcRequest()
    {
        this(null);
    }

    public JsonSerializerJsonRpcRequest(SerializerInterface recursiveSerializer)
    {
        super(recursiveSerializer);
        mClasses = new Class[] { JsonRpcRequest.class };
    }

    @Override
    public String serialize(Object data) throws SerializerException
    {
        JsonRpcRequest iaRequest = (JsonRpcRequest)data;
        StringBuilder strBuffer = new StringBuilder(mBufferSize);

        strBuffer.append("{\"" + KEY_ID + "\":");
        strBuffer.append(JSONObject.quote(iaRequest.getID()));

        strBuffer.append(",\"" + KEY_METHOD + "\":");
        strBuffer.append(JSONObject.quote(iaRequest.getMethod()));

        // The params key is left out for a null or zero-length array, e.g. id "7" and method
        // "ping" with no params give {"id":"7","method":"ping"}.
        if (iaRequest.getParams() != null && iaRequest.getParams().length > 0)
        {
            strBuffer.append(",\"" + KEY_PARAMS + "\":");
            strBuffer.append(mSerializer.serialize(iaRequest.getParams()));
        }

        strBuffer.append('}');
        return strBuffer.toString();
    }

    @Override
    public JsonRpcRequest deserialize(Class<?> returnType, Object data) throws SerializerException
    {
        try
        {
            JSONObject jsonRequest;
            // Takes either raw text or an already parsed JSONObject; any other type fails the cast
            // and ends as a SerializerException.
            if (data instanceof String)
                jsonRequest = new JSONObject((String)data);
            else
                jsonRequest = (JSONObject)data;

            JsonRpcRequest rpcRequest = new JsonRpcRequest();

            // id and method are required: getString throws when either key is missing, and the
            // catch below wraps that in a SerializerException.
            rpcRequest.setID(jsonRequest.getString(KEY_ID));
            rpcRequest.setMethod(jsonRequest.getString(KEY_METHOD));
            if (jsonRequest.has(KEY_VERSION))
                rpcRequest.setVersion(jsonRequest.getString(KEY_VERSION));
            if (jsonRequest.has(KEY_PARAMS))
            {
                JSONArray jsonParameter = jsonRequest.getJSONArray(KEY_PARAMS);
                Object[] arrayParameter = new Object[jsonParameter.length()];
                for (int i = 0; i < arrayParameter.length; i++)
                    arrayParameter[i] = jsonParameter.get(i);
                rpcRequest.setParams(arrayParameter);
            }

            return rpcRequest;
        }
        catch (Exception e)
        {
            throw new SerializerException(e);
        }
    }

}
