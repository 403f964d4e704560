/*
 * Reads files and streams fully into memory and resolves filename strings to input streams.
 * getInputStreamFromFilename picks a classpath resource or a file by prefix. The read helpers
 * repeat fixed 4096-unit reads into a growing buffer until end of stream, decoding text as UTF-8
 * unless another charset is named. The File variants open and close their own stream; the stream
 * variants leave closing to the caller. getFilenameFilter turns a regular expression into a filter
 * for directory listings.
 */
package org.zenvavo.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class FileUtils
{
	// ✠------------------------------------------------------------------------------------------
	public static final int BUFFER_SIZE = 4096;
	// ✠------------------------------------------------------------------------------------------
	public static final String ENCODING = "UTF-8";
	// prefix marking a filename as a classpath resource
	public static final String PREFIX_CLASSPATH = "classpath:";
	// prefix marking a filename as a file system path
	public static final String PREFIX_FILE = "file:";
	// ✠------------------------------------------------------------------------------------------
	public static InputStream getInputStreamFromFilename ( String strFilename ) throws FileNotFoundException
	{
		// A "classpath:" name is resolved relative to this class's package unless the rest starts
		// with a slash, and a missing resource gives null rather than an exception. "file:" and
		// unprefixed names both open a file, e.g. "file:/tmp/a" opens /tmp/a.
		return strFilename == null ? null
				: strFilename.startsWith ( PREFIX_CLASSPATH ) ? FileUtils.class.getResourceAsStream ( strFilename
						.substring ( PREFIX_CLASSPATH.length () ) )
						: strFilename.startsWith ( PREFIX_FILE ) ? new FileInputStream ( strFilename
								.substring ( PREFIX_FILE.length () ) ) : new FileInputStream ( strFilename );
	}
	// ✠------------------------------------------------------------------------------------------
	public static char[] getCharFromFile ( File file ) throws IOException
	{
		try ( FileInputStream is = new FileInputStream ( file ) )
		{
			return getCharFromStream ( is, ENCODING );
		}
	}
	// ✠------------------------------------------------------------------------------------------
	public static char[] getCharFromStream ( InputStream is ) throws java.io.IOException
	{
		return getCharFromStream ( is, ENCODING );
	}
	// ✠------------------------------------------------------------------------------------------
	public static char[] getCharFromStream ( InputStream is, String strEncoding ) throws java.io.IOException
	{
		// An unknown charset name makes this constructor throw UnsupportedEncodingException; the
		// reader is not closed here, so the stream stays open.
		InputStreamReader reader = new InputStreamReader ( is, strEncoding );
		char[] charBuffer = new char[BUFFER_SIZE];
		CharArrayWriter buffer = new CharArrayWriter ();
		while ( true )
		{
			// Wait until some characters are available
			int count = reader.read ( charBuffer, 0, BUFFER_SIZE );
			// A read may deliver fewer characters than asked for, so only count characters are
			// copied; -1 marks end of stream.
			if (count == -1)
				break;
			buffer.write ( charBuffer, 0, count );
		}
		return buffer.toCharArray ();
	}
	// ✠------------------------------------------------------------------------------------------
	public static byte[] getBytesFromFile ( File file ) throws IOException
	{
		try ( FileInputStream is = new FileInputStream ( file ) )
		{
			return getBytesFromStream ( is );
		}
	}
	// ✠------------------------------------------------------------------------------------------
	public static byte[] getBytesFromStream ( InputStream is ) throws java.io.IOException
	{
		byte[] byteBuffer = new byte[BUFFER_SIZE];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
		while ( true )
		{
			// Wait until some bytes are available
			int count = is.read ( byteBuffer, 0, BUFFER_SIZE );
			if (count == -1)
				break;
			buffer.write ( byteBuffer, 0, count );
		}
		return buffer.toByteArray ();
	}
	// ✠------------------------------------------------------------------------------------------
	public static FilenameFilter getFilenameFilter ( final String strRegEx )
	{
		return new FilenameFilter ()
		{
			// The pattern is compiled once when the filter is created, so an invalid expression
			// throws PatternSyntaxException from getFilenameFilter itself.
			protected Pattern p = Pattern.compile ( strRegEx );
			// ✠------------------------------------------------------------------------------------------
			@Override
			public boolean accept ( File dir, String name )
			{
				// matches needs the whole name to fit, so ".*\.txt" accepts "a.txt" but "txt"
				// accepts only a name that is exactly txt.
				return p.matcher ( name ).matches ();
			}
		};
	}
	// ✠------------------------------------------------------------------------------------------
}
