package org.zenvavo.commons.utils.http;

import java.io.InputStream;

/**
 * UploadContent.java
 * <p>
 * Simple holder of binary content to upload.
 */
public class UploadContent implements UploadContentInterface {

    // Attributes
    protected String mFileName;
    /**
     * Only held here. This class neither opens nor closes the stream.
     */
    protected InputStream mInputStream;
    protected String mContentType;


    /** Default constructor */
    public UploadContent() {
    }

    /**
     * Constructor with parameters, to create the content
     *
     * @param fileName      Filename to read binary content from
     * @param contentType   Content type of he binary data
     */
    public UploadContent(String fileName, String contentType) {
        // mInputStream stays null for content created from a file name.
        setFileName(fileName);
        setContentType(contentType);
    }

    /**
     * Constructor with parameters, to create the content
     *
     * @param fileStream      Ready to use binary inputStream
     * @param contentType   Content type of he binary data
     */
    public UploadContent(InputStream fileStream, String contentType) {
        // mFileName stays null. HttpClient.getContentList sends this stream.
        setInputStream(fileStream);
        setContentType(contentType);
    }


    /** Interface implementation */
    public InputStream getInputStream() {
        return mInputStream;
    }

    /** Setter for InputStream */
    public void setInputStream(InputStream fileStream) {
        mInputStream = fileStream;
    }

    /** Interface implementation */
    public byte[] getBytes() {
        // Always null. Byte array content is not provided by this class.
        return null;
    }

    /** Interface implementation */
    public String getFileName() {
        return mFileName;
    }

    /** Setter for file name */
    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /** Interface implementation */
    public String getContentType() {
        return mContentType;
    }

    /** Setter for content type */
    public void setContentType(String contentType) {
        mContentType = contentType;
    }
}
