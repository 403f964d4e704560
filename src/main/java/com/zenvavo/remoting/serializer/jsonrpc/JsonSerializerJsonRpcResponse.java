/*
 * Converts JsonRpcResponse objects to and from JSON-RPC response text. serialize writes the id,
 * then either a result passed through mSerializer or an error object, never both. deserialize
 * parses with org.json and copies id, error, version and result into a new JsonRpcResponse.
 * Version is read when present but is not written.
 */
package com.zenvavo.remoting.serializer.jsonrpc;

import com.zenvavo.remoting.client.jsonrpc.JsonRpcError;
import com.zenvavo.remoting.client.jsonrpc.JsonRpcResponse;
import com.zenvavo.serializer.AbstractSerializer;
import com.zenvavo.serializer.SerializerInterface;
import com.zenvavo.serializer.exception.SerializerException;

import org.json.JSONObject;

public class JsonSerializerJsonRpcResponse extends AbstractSerializer
{
    public static final String KEY_ID = "id";
    public static final String KEY_ERROR = "error";
    public static final String KEY_RESULT = "result";
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "message";
    public static final String KEY_VERSION = "version";

    /**
     * Erzeugt ein neues Objekt.
     */
    public JsonSerializerJsonRpcResponse()
    {
        this(null);
    }

    public JsonSerializerJsonRpcResponse(SerializerInterface recursiveSerializer)
    {
        super(recursiveSerializer);
        mClasses = new Class[] { JsonRpcResponse.class };
    }

    @Override
    public String serialize(Object data) throws SerializerException
    {
        JsonRpcResponse iaResponse = (JsonRpcResponse)data;
        StringBuilder strBuffer = new StringBuilder(mBufferSize);

        strBuffer.append("{\"" + KEY_ID + "\":");
        strBuffer.append(JSONObject.quote(iaResponse.getID()));

        JsonRpcError iaError = iaResponse.getError();
        // The error decides the shape: id "3" with an error of code 5 and no message gives
        // {"id":"3","error":{"code":5}}. Without an error, the result key is written whatever the
        // result holds.
        if (iaError == null)
        {
            strBuffer.append(",\"" + KEY_RESULT + "\":");
            strBuffer.append(mSerializer.serialize(iaResponse.getResult()));
        }
        else
        {
            strBuffer.append(",\"" + KEY_ERROR + "\":");
            strBuffer.append("{\"" + KEY_CODE + "\":");
            strBuffer.append(iaError.getCode());
            String strMessage = iaError.getMsg();
            if (strMessage != null)
            {
                strBuffer.append(",\"" + KEY_MSG + "\":");
                strBuffer.append(JSONObject.quote(strMessage));
            }
            strBuffer.append('}');
        }

        strBuffer.append('}');
        return strBuffer.toString();
    }

    @Override
    public JsonRpcResponse deserialize(Class<?> returnType, Object data) throws SerializerException
    {
        try
        {
            JSONObject jsonResponse;
            if (data instanceof String)
                jsonResponse = new JSONObject((String)data);
            else
                jsonResponse = (JSONObject)data;

            JsonRpcResponse rpcResponse = new JsonRpcResponse();
            // id is optional here, so a response without one gets a null id instead of failing.
            rpcResponse.setID(jsonResponse.optString(KEY_ID, null));

            // optJSONObject gives null both for a missing error and for one that is not an object,
            // so only an error object sets an error; inside it code is required and message is
            // optional.
            JSONObject jsonError = jsonResponse.optJSONObject(KEY_ERROR);
            if (jsonError != null)
                rpcResponse.setError(new JsonRpcError(jsonError.getInt(KEY_CODE), jsonError.optString(KEY_MSG, null)));
            if (jsonResponse.has(KEY_VERSION))
                rpcResponse.setVersion(jsonResponse.getString(KEY_VERSION));
            // The result is kept as the raw org.json value, so a JSON null result is stored as
            // JSONObject.NULL; error and result can both end up set when the text carries both.
            if (jsonResponse.has(KEY_RESULT))
                rpcResponse.setResult(jsonResponse.get(KEY_RESULT));
            return rpcResponse;
        }
        catch (Exception e)
        {
            throw new SerializerException(e);
        }
    }

}
