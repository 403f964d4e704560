/*
 * Exercises the static helpers of the utils package: WGS84 distance conversions, properties with
 * ${name} tags, a thread countdown, file and stream reading, message lookup and sleep pacing. The
 * file test writes into a per-test temporary folder. The classpath and message checks read
 * libtest/messages.properties from the test classpath.
 */
package org.zenvavo.commons.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonsUtilsTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void wgs84DistancesAndDegrees() {
		// Latitude 1 to 2 at a fixed longitude is one degree, about 111120 m within the 1 m delta.
		assertEquals(111120, WGS84Utils.getDistanceInMeter(1, 101, 2, 101), 1);
		// The latitude distance is signed: going from 2 down to 1 gives a negative value.
		assertEquals(-111120, WGS84Utils.getLatitudeDistanceInMeter(2, 1), 1);
		assertEquals(0, WGS84Utils.getDistanceInMeter(2.5, 101, 2.5, 101), 0);
		assertEquals(0, WGS84Utils.getLatitudeDistanceInMeter(2.5, 2.5), 0);
		// No latitude is passed, so one degree of longitude counts the same as one of latitude.
		assertEquals(111120, WGS84Utils.getLongitudeDistanceInMeter(100, 101), 1);
		assertEquals(0.00901, WGS84Utils.getLatitudeDistanceInWGS84(1000), 0.00001);
		// At latitude 60 the same 1000 m gives nearly twice as many degrees of longitude as of
		// latitude.
		assertEquals(0.01797, WGS84Utils.getLongitudeDistanceInWGS84(60, 1000), 0.00001);
	}

	@Test
	public void propertiesSubstituteEveryTag() {
		PropertiesSubstitution properties = new PropertiesSubstitution();
		properties.setProperty("host", "127.0.0.1");
		properties.setProperty("url", "http://${host}/rpc");
		properties.setProperty("other", "${unknown}/x");
		properties.setProperty("scheme", "https");
		properties.setProperty("api", "${scheme}://${host}:${port}/api");

		// Tags are replaced on read: url resolves ${host}. Unknown tags such as ${unknown} and
		// ${port} stay as written instead of failing, and a missing key gives null.
		assertEquals("http://127.0.0.1/rpc", properties.getProperty("url"));
		assertEquals("${unknown}/x", properties.getProperty("other"));
		assertEquals("https://127.0.0.1:${port}/api", properties.getProperty("api"));
		assertNull(properties.getProperty("none"));
	}

	/**
	 * The timeout turns a waitForThreads that never returns into a failure instead of a hung
	 * build.
	 */
	@Test(timeout = 10000)
	public void waitForThreadsReturnsWhenAllHaveFinished() throws Exception {
		final WaitForThreads wait = new WaitForThreads(3);
		final int[] finished = new int[1];
		for (int i = 0; i < 3; i++) {
			new Thread(() -> {
				// finished is guarded by its own lock, both for the increments and for the read
				// after the wait.
				synchronized (finished) {
					finished[0]++;
				}
				wait.finishedThread();
			}).start();
		}
		wait.waitForThreads();

		synchronized (finished) {
			assertEquals(3, finished[0]);
		}
	}

	@Test
	public void filesAndStreams() throws Exception {
		File file = mFolder.newFile("data.txt");
		Files.write(file.toPath(), "\u00e9t\u00e9".getBytes(StandardCharsets.UTF_8));

		// The file: prefix opens a path on disk. The accented text shows that getCharFromStream
		// decodes the bytes as UTF-8.
		try (InputStream in = FileUtils.getInputStreamFromFilename("file:" + file.getPath())) {
			assertArrayEquals("\u00e9t\u00e9".toCharArray(), FileUtils.getCharFromStream(in));
		}
		try (InputStream in = FileUtils.getInputStreamFromFilename("classpath:/libtest/messages.properties")) {
			assertTrue(new String(FileUtils.getBytesFromStream(in), StandardCharsets.UTF_8).contains("4242=Test code"));
		}
		assertArrayEquals("\u00e9t\u00e9".getBytes(StandardCharsets.UTF_8), FileUtils.getBytesFromFile(file));
		assertArrayEquals("\u00e9t\u00e9".toCharArray(), FileUtils.getCharFromFile(file));
		// A null name gives null rather than an exception.
		assertNull(FileUtils.getInputStreamFromFilename(null));

		mFolder.newFile("other.bin");
		// The filter takes a regular expression, so other.bin is left out of the listing.
		assertArrayEquals(new String[] { "data.txt" }, mFolder.getRoot().list(FileUtils.getFilenameFilter(".*\\.txt")));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The return value is the total byte count, 5, even though the last argument, 2, is
		// smaller than the data.
		assertEquals(5, StreamUtils.copyStream(new ByteArrayInputStream("12345".getBytes()), out, 2));
		assertEquals("12345", out.toString());
	}

	@Test
	public void errorMessagesComeFromTheMessageFiles() {
		ErrorMessageUtils.addMessageFiles("libtest.messages");

		assertEquals("Test code", ErrorMessageUtils.getCodeMessage(4242, Locale.ROOT));
		assertNull(ErrorMessageUtils.getCodeMessage(4243, Locale.ROOT));
	}

	@Test
	public void sleepAndPacing() {
		// A zero duration returns false and a positive one true.
		assertFalse(SleepUtils.sleep(0));
		assertTrue(SleepUtils.sleep(5));
		// The first getSleepTime result is discarded; only the second is checked to fall in (0,
		// 1000].
		SleepUtils.getSleepTime(1000);
		long sleep = SleepUtils.getSleepTime(1000);
		assertTrue(sleep > 0 && sleep <= 1000);
	}
}
