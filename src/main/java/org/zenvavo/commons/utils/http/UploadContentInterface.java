package org.zenvavo.commons.utils.http;

import java.io.InputStream;

/**
 * UploadContentInterface.java
 * <p>
 * Interface to handle binary data
 */
public interface UploadContentInterface {

    /**
     * InputStream access for upload
     *
     * @return InputStream with binary data
     */
    public InputStream getInputStream();

    /**
     * Byte array access for upload
     *
     * @return Byte array with binary data
     */
    public byte[] getBytes();

    /**
     * Name of the file to upload
     *
     * @return Filename to upload
     */
    public String getFileName();

    /**
     * Content of the binary data
     *
     * @return Content type
     */
    public String getContentType();
}
