/*
 * Copies every byte from an input stream to an output stream through one buffer and returns the
 * count; neither stream is closed or flushed.
 */
package org.zenvavo.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
	// ✠------------------------------------------------------------------------------------------
	public static final int BUFFER_SIZE = 4096;
	// ✠------------------------------------------------------------------------------------------
	// ✠------------------------------------------------------------------------------------------
	public static int copyStream ( InputStream is, OutputStream os ) throws IOException
	{
		return copyStream ( is, os, BUFFER_SIZE );
	}
	// ✠------------------------------------------------------------------------------------------
	public static int copyStream ( InputStream is, OutputStream os, int nBufferLen ) throws IOException
	{
		int nLen = 0;
		byte[] aBuffer = new byte[nBufferLen];
		// copy stream
		int nBufferLenRead = 0;
		// Each pass writes only the bytes actually read until read returns -1. The int total wraps
		// once more than Integer.MAX_VALUE bytes pass.
		while ( (nBufferLenRead = is.read ( aBuffer )) != -1 )
		{
			os.write ( aBuffer, 0, nBufferLenRead );
			nLen += nBufferLenRead;
		}
		return nLen;
	}
	// ✠-----------------------------------------------------------------------------------------
}
