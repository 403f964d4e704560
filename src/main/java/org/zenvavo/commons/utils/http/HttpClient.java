package org.zenvavo.commons.utils.http;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.zenvavo.commons.exception.ZenvavoException;
import org.zenvavo.commons.utils.FileUtils;
import org.zenvavo.commons.utils.StreamUtils;
import org.zenvavo.commons.utils.ssl.SSLConnectionInterface;

/**
 * HttpClient.java
 * <p>
 * The remoting client communication class. This class can be extended to use your own communication module.
 */
public class HttpClient {

    // Class constants
    public static final int DEFAULT_BUFFER_SIZE = 2048;
    /**
     * Used for both the connect and the read timeout, in milliseconds. HttpURLConnection treats 0
     * as no timeout at all.
     */
    public static final int DEFAULT_TIMEOUT = 10000;
    /**
     * Counts extra attempts after the first one, and only for an empty response body. With 0 an
     * empty body is returned as it is.
     */
    public static final int DEFAULT_RETRY = 0;
    public static final boolean DEFAULT_COMPRESSION = false;
    public static final String DEFAULT_USER_AGENT = "zenvavo-remoting";
    public static final String DEFAULT_CHARACTER_SET = "UTF-8";
    public static final String DEFAULT_CONTENT_TYPE_TEXT = "text/plain";
    public static final String CONTENT_TYPE_MULTIPART_MIXED = "multipart/mixed; boundary=";
    public static final String CONTENT_TYPE_MULTIPART_FORM = "multipart/form-data; boundary=";
    /**
     * Fixed boundary shared by the Content-Type header and the body delimiters in getContentList.
     * Both must stay in step.
     */
    public static final String MULTIPART_BOUNDARY = "bboouunnddaarryy";
    /**
     * Prefixes every delimiter line. The closing delimiter is this limiter, the boundary and this
     * limiter again.
     */
    public static final String MULTIPART_LIMITER = "--";

    // HTTP protocol method
    public enum HTTP_METHOD { GET, POST, PUT };


    // Attributes
    protected String mUserAgent = DEFAULT_USER_AGENT;
    protected String mContentType = DEFAULT_CONTENT_TYPE_TEXT;
    protected String mCharacterSet = DEFAULT_CHARACTER_SET;
    protected int mBufferSize = DEFAULT_BUFFER_SIZE;
    protected int mTimeOut = DEFAULT_TIMEOUT;
    protected int mRetryCount = DEFAULT_RETRY;
    protected boolean mUseCompression = DEFAULT_COMPRESSION;

    /**
     * Applied only when the URL opens an HttpsURLConnection. Plain HTTP connections ignore it.
     */
    protected SSLConnectionInterface mSslConnection = null;
    protected HttpClientLoggingInterface mLogging = null;


    /** Default constructor */
    public HttpClient() {
    }

    /**
     * Constructor with user agent
     *
     * @param userAgent HTTP user agent string
     */
    public HttpClient(String userAgent) {
        setUserAgent(userAgent);
    }

    /**
     * Set the user agent
     *
     * @param userAgent HTTP user agent string
     */
    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Set the HTTP Content-Type (for standard post)
     *
     * @param contentType HTTP content type string
     */
    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    /**
     * Set the character set
     *
     * @param characterSet Character set
     */
    public void setCharacterSet(String characterSet) {
        mCharacterSet = characterSet;
    }

    /**
     * Set the buffer size
     *
     * @param bufferSize Buffer size
     */
    public void setBufferSize(int bufferSize) {
        mBufferSize = bufferSize;
    }

    /**
     * Set the the timeout value in milliseconds
     *
     * @param timeOut Timeout value in milliseconds
     */
    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
    }

    /**
     * Set the counts we try to get a proper answer
     *
     * @param retryCount Count of retry handling
     */
    public void setRetry(int retryCount) {
        mRetryCount = retryCount;
    }

    /**
     * For compression GZip and Deflate
     *
     * @param useCompression True if client uses compression
     */
    public void setCompression(boolean useCompression) {
        mUseCompression = useCompression;
    }

    /**
     * Set the SSL connection
     *
     * @param sslConnection SSL connection
     */
    public void setSslConnection(SSLConnectionInterface sslConnection) {
        mSslConnection = sslConnection;
    }

    /**
     * Set the logging
     *
     * @param logging Logging interface
     */
    public void setLogging(HttpClientLoggingInterface logging) {
        mLogging = logging;
    }

    /**
     * GET method implementation
     *
     * @param url         URL for HTTP GET request
     * @return Response from the HTTP service
     * @throws IOException File/Url not found
     */
    public String httpGet(URL url) throws IOException {
        HttpURLConnection netConnection = null;

        try {
            // failCount counts attempts made so far. With mRetryCount 2 an empty body is retried
            // up to 3 attempts in all. An IOException is never retried; it leaves the loop at
            // once.
            for (int failCount = 0; true; failCount++) {
                // Every attempt opens a new connection.
                netConnection = getHttpConnection(url);

                netConnection.setRequestMethod(HTTP_METHOD.GET.name());
                netConnection.connect();

                // HttpURLConnection throws IOException here for status 400 and above, so error
                // statuses skip the retry check.
                String response = readResponse(getResponseStream(netConnection));
                if ((response.length() == 0) && (mRetryCount > failCount)) {
                    continue;
                }

                if (mLogging != null) {
                    mLogging.log(HTTP_METHOD.GET, url, null, response);
                }
                return response;
            }

        } catch (IOException e) {
            if (mLogging != null) {
                mLogging.log(HTTP_METHOD.GET, url, null, e);
            }
            // Rethrown after logging so the caller still gets the original exception.
            throw e;
        } finally {
            if (netConnection != null)
                netConnection.disconnect();
        }
    }

    /**
     * POST method implementation
     *
     * @param url         URL for HTTP POST request
     * @param request     Request for the HTTP service
     * @return Response from the HTTP service
     * @throws IOException File/Url not found
     */
    public String httpPost(URL url, String request) throws IOException {
        HttpURLConnection netConnection = null;

        try {
            for (int failCount = 0; true; failCount++) {
                netConnection = getHttpConnection(url);

                netConnection.setRequestMethod(HTTP_METHOD.POST.name());
                // Must be set before sendRequest calls getOutputStream.
                netConnection.setDoOutput(true);
                netConnection.setRequestProperty("Content-Type", mContentType);

                // The Content-Length header is set inside sendRequest. It must come before the
                // output stream is opened.
                sendRequest(netConnection, request);

                String response = readResponse(getResponseStream(netConnection));
                if ((response.length() == 0) && (mRetryCount > failCount)) {
                    continue;
                }

                if (mLogging != null) {
                    mLogging.log(HTTP_METHOD.POST, url, request, response);
                }
                return response;
            }


        } catch (IOException e) {
            if (mLogging != null) {
                mLogging.log(HTTP_METHOD.POST, url, request, e);
            }
            throw e;
        } finally {
            if (netConnection != null)
                netConnection.disconnect();
        }
    }

    /**
     * POST method implementation with multiple file upload
     *
     * @param url         URL for HTTP POST request
     * @param parameters  Parameters added as form fields to the request
     * @param binaries    List of binary data
     *
     * @return Response from the HTTP service
     * @throws IOException File/Url not found
     */
    public String httpPost(URL url, Map<String, Object> parameters, List<UploadContentInterface> binaries) throws IOException {
        HttpURLConnection netConnection = null;

        try {
            // Built once before the loop. The file parts are held as bytes, so every attempt sends
            // the whole content.
            ArrayList<Object> listRequest = getContentList(parameters, binaries);

            for (int failCount = 0; true; failCount++) {
                netConnection = getHttpConnection(url);

                netConnection.setRequestMethod(HTTP_METHOD.POST.name());
                netConnection.setDoOutput(true);
                // The boundary in this header must match the delimiters written by getContentList.
                netConnection.setRequestProperty("Content-Type", CONTENT_TYPE_MULTIPART_FORM + MULTIPART_BOUNDARY);

                sendRequest(netConnection, listRequest);

                String response = readResponse(getResponseStream(netConnection));
                if ((response.length() == 0) && (mRetryCount > failCount)) {
                    continue;
                }

                if (mLogging != null) {
                    mLogging.log(HTTP_METHOD.POST, url, parameters.toString(), response);
                }
                return response;
            }


        } catch (IOException e) {
            if (mLogging != null) {
                mLogging.log(HTTP_METHOD.POST, url, parameters.toString(), e);
            }
            throw e;
        } finally {
            if (netConnection != null)
                netConnection.disconnect();
        }
    }

    /**
     * POST method implementation with multiple file upload
     *
     * @param url         URL for HTTP POST request
     * @param request     Request sent as the "request" form field
     * @param binaries    List of binary data
     *
     * @return Response from the HTTP service
     * @throws IOException File/Url not found
     */
    public String httpPost(URL url, String request, List<UploadContentInterface> binaries) throws IOException {
        HttpURLConnection netConnection = null;

        try {
            // Anonymous HashMap subclass filled in its initializer. The whole string goes into a
            // single form field named "request".
            ArrayList<Object> listRequest = getContentList(new HashMap<String, Object>() {{
                put("request", request);
            }}, binaries);

            for (int failCount = 0; true; failCount++) {
                netConnection = getHttpConnection(url);

                netConnection.setRequestMethod(HTTP_METHOD.POST.name());
                netConnection.setDoOutput(true);
                // Sent as multipart/mixed, although each part carries a form-data disposition.
                netConnection.setRequestProperty("Content-Type", CONTENT_TYPE_MULTIPART_MIXED + MULTIPART_BOUNDARY);

                sendRequest(netConnection, listRequest);

                String response = readResponse(getResponseStream(netConnection));
                if ((response.length() == 0) && (mRetryCount > failCount)) {
                    continue;
                }

                if (mLogging != null) {
                    mLogging.log(HTTP_METHOD.POST, url, request, response);
                }
                return response;
            }


        } catch (IOException e) {
            if (mLogging != null) {
                mLogging.log(HTTP_METHOD.POST, url, request, e);
            }
            throw e;
        } finally {
            if (netConnection != null)
                netConnection.disconnect();
        }
    }

    /**
     * PUT method implementation
     *
     * @param url         URL for HTTP PUT request
     * @param request     Request for the HTTP service
     * @return True if the HTTP service answered with a 2xx status
     * @throws IOException File/Url not found or non-2xx status
     */
    public boolean httpPut(URL url, String request) throws IOException {
        HttpURLConnection netConnection = null;

        try {
            // Single attempt. mRetryCount does not apply to PUT.
            netConnection = getHttpConnection(url);

            netConnection.setRequestMethod(HTTP_METHOD.PUT.name());
            netConnection.setDoOutput(true);
            netConnection.setRequestProperty("Content-Type", mContentType);

            sendRequest(netConnection, request);

            // Sends the request if needed and blocks for the status line. Anything outside 200 to
            // 299 becomes a ZenvavoException.
            int responseCode = netConnection.getResponseCode();
            if ((responseCode < 200) || (responseCode >= 300)) {
                throw new ZenvavoException(responseCode, netConnection.getResponseMessage());
            }

            if (mLogging != null) {
                // The cast picks the String overload of log. A bare null would match both
                // overloads and not compile.
                mLogging.log(HTTP_METHOD.PUT, url, request, (String)null);
            }
            // Only ever true. Any failure surfaces as an exception.
            return true;

        } catch (IOException e) {
            if (mLogging != null) {
                mLogging.log(HTTP_METHOD.PUT, url, request, e);
            }
            throw e;

        } finally {
            if (netConnection != null)
                netConnection.disconnect();
        }
    }



    // Helpful sub functions

    /**
     * Helpful sub function to get the HttpURLConnection
     *
     * @param url   URL
     * @return HttpURLConnection for GET/POST connection
     * @throws IOException Can't open connection
     */
    protected HttpURLConnection getHttpConnection(URL url) throws IOException {
        HttpURLConnection netConnection = (HttpURLConnection)url.openConnection();
        netConnection.setDoInput(true);
        netConnection.setRequestProperty("User-agent", mUserAgent);

        if (mUseCompression) {
            // Only the header is set here. getResponseStream unpacks the answer per its
            // Content-Encoding.
            netConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        }

        netConnection.setReadTimeout(mTimeOut);
        netConnection.setConnectTimeout(mTimeOut);
        // 3xx responses are handed back as they are, not followed.
        netConnection.setInstanceFollowRedirects(false);

        if (mSslConnection != null && netConnection instanceof HttpsURLConnection) {
            HttpsURLConnection sslConnection = (HttpsURLConnection) netConnection;
            sslConnection.setSSLSocketFactory(mSslConnection.getSocketFactory());
            sslConnection.setHostnameVerifier(mSslConnection.getHostnamesVerifier());
        }

        return netConnection;
    }

    /**
     * Helpful sub function to get the content array list
     *
     * @param parameters  Parameters added as form fields to the request
     * @param binaries    List of binary data
     *
     * @return list of object arrays
     * @throws IOException One of the given binary data want not load
     */
    protected ArrayList<Object> getContentList(Map<String, Object> parameters, List<UploadContentInterface> binaries) throws IOException {
        // Files are numbered from 1, giving field names file1, file2 and so on.
        int fileCount = 0;

        ArrayList<Object> listRequest = new ArrayList<Object>();
        // The body starts with the bare delimiter. Every part then opens with CRLF and ends with
        // CRLF plus the delimiter. For one field a=1 and no files the body is --bboouunnddaarryy,
        // CRLF, the header Content-Disposition: form-data; name="a", two CRLF, 1, CRLF, then
        // --bboouunnddaarryy--, then two CRLF.
        listRequest.add(MULTIPART_LIMITER + MULTIPART_BOUNDARY);

        // Put parameter into request
        Iterator iterParam = parameters.entrySet().iterator();
        while(iterParam.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>)iterParam.next();
            listRequest.add("\r\nContent-Disposition: form-data; name=\"");
            listRequest.add(entry.getKey());
            listRequest.add("\"\r\n\r\n");
            // The value is written raw if it is a byte[] or an InputStream, otherwise through
            // toString(). A null value makes sendRequest throw NullPointerException.
            listRequest.add(entry.getValue());
            listRequest.add("\r\n" + MULTIPART_LIMITER + MULTIPART_BOUNDARY);
        }

        // Put multiple file into request
        Iterator iter = binaries.iterator();
        while(iter.hasNext()) {
            UploadContentInterface binary = (UploadContentInterface)iter.next();

            // The entry's own stream is read when it has one, otherwise the file is opened by its
            // name, read and closed. getBytes() of the entry is not consulted.
            InputStream inputStream = binary.getInputStream() != null ? binary.getInputStream()
                    : FileUtils.getInputStreamFromFilename(binary.getFileName());
            if (inputStream == null) {
                // Thrown before any connection is opened, so nothing is sent.
                throw new FileNotFoundException(binary.getFileName());
            }

            listRequest.add("\r\nContent-Disposition: form-data; name=\"file");
            // Added as an Integer and written through toString(), so it becomes "file1", "file2".
            listRequest.add(++fileCount);
            listRequest.add("\"; filename=\"");
            // Content made from a stream has no file name; its filename is left empty.
            listRequest.add(binary.getFileName() != null ? binary.getFileName() : "");
            listRequest.add("\"\r\nContent-Type: ");
            listRequest.add(binary.getContentType());
            listRequest.add("\r\n\r\n");
            try {
                listRequest.add(FileUtils.getBytesFromStream(inputStream));
            } finally {
                if (binary.getInputStream() == null)
                    inputStream.close();
            }
            listRequest.add("\r\n" + MULTIPART_LIMITER + MULTIPART_BOUNDARY);
        }

        // Appends "--" to the last delimiter, which closes the multipart body.
        listRequest.add(MULTIPART_LIMITER + "\r\n\r\n");

        return listRequest;
    }

    /**
     * Send request and handle out stream
     *
     * @param netConnection HttpURLConnection
     * @param content       Content for the request
     * @throws IOException File/Url not found
     */
    protected void sendRequest(HttpURLConnection netConnection, String content) throws IOException {
        // Content-Length must count bytes in mCharacterSet, not chars. For example "é" is 1 char
        // but 2 bytes in UTF-8.
        byte[] arrayRequest = content.getBytes(mCharacterSet);
        // Headers go out when the output stream is opened, so this must come first.
        netConnection.setRequestProperty("Content-Length", String.valueOf(arrayRequest.length));

        OutputStream streamRequest = new BufferedOutputStream(netConnection.getOutputStream(), mBufferSize);
        streamRequest.write(arrayRequest);
        streamRequest.flush();
        // Closing ends the request body. The response can only be read after that.
        streamRequest.close();
    }

    /**
     * Send request and handle out stream
     *
     * @param netConnection HttpURLConnection
     * @param listContent   List of request object for the request
     * @throws IOException File/Url not found
     */
    protected void sendRequest(HttpURLConnection netConnection, ArrayList<Object> listContent) throws IOException {
        // No Content-Length is set because the size of the stream parts is not known in advance.
        OutputStream streamRequest = new BufferedOutputStream(netConnection.getOutputStream(), mBufferSize);

        for (Object content : listContent) {
            // byte[] and InputStream entries are written unchanged. Everything else is encoded
            // with mCharacterSet.
            if (content instanceof byte[]) {
                streamRequest.write(((byte[])content));
            } else if (content instanceof InputStream) {
                StreamUtils.copyStream((InputStream)content, streamRequest);
            } else {
                streamRequest.write(content.toString().getBytes(mCharacterSet));
            }
        }

        streamRequest.flush();
        streamRequest.close();
    }

    /**
     * Helpful sub function to get the response stream, unpacked per its Content-Encoding
     *
     * @param netConnection HttpURLConnection
     * @return              InputStream of the response body
     * @throws IOException  Error opening input stream
     */
    protected InputStream getResponseStream(HttpURLConnection netConnection) throws IOException {
        InputStream inputStream = netConnection.getInputStream();
        if ("gzip".equalsIgnoreCase(netConnection.getContentEncoding()))
            return new GZIPInputStream(inputStream);
        if ("deflate".equalsIgnoreCase(netConnection.getContentEncoding()))
            return new InflaterInputStream(inputStream);
        return inputStream;
    }

    /**
     * Read the response form input stream
     *
     * @param inputStream   InputStream form request
     * @return              String of request
     * @throws IOException  Error reading input stream
     */
    protected String readResponse(InputStream inputStream) throws IOException {
        // The response is always decoded with mCharacterSet, whatever charset the server declares.
        BufferedReader streamResponse = new BufferedReader(new InputStreamReader(inputStream, mCharacterSet), mBufferSize);

        CharArrayWriter ioResponse = new CharArrayWriter();
        char [] arrayBuffer = new char[mBufferSize];

        while (true) {
            // The count is in chars, not bytes. -1 marks the end of the stream.
            int charCount = streamResponse.read(arrayBuffer, 0, mBufferSize);
            if (charCount == -1) {
                break;
            }

            ioResponse.write(arrayBuffer, 0, charCount);
        }

        // Returns "" for an empty body, which the callers treat as a reason to retry.
        return ioResponse.toString();
    }
}
