/*
 * Runs HttpClient against an in-process HTTP server and an HTTPS server on the loopback address,
 * both started once for the class and stopped after it. Most handlers echo the request or give
 * fixed answers. Two count their calls so that the first reply is empty and a retry sees a
 * different one. The HTTPS server uses a key pair made by keytool in the class folder. The last
 * test shows that this server is refused until the client gets a trust-all or trust-store socket
 * factory.
 */
package org.zenvavo.commons.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zenvavo.commons.exception.ZenvavoException;
import org.zenvavo.commons.utils.ssl.SSLSocketFactoryTrustAllCerts;
import org.zenvavo.commons.utils.ssl.SSLSocketFactoryTrustStoreCerts;

/**
 * HttpClient against HTTP and HTTPS peers on 127.0.0.1; the HTTPS key pair is made with the JDK's
 * keytool.
 */
public class HttpClientTest {

	/**
	 * One folder for the whole class, because the key store written in startPeers must outlive
	 * single tests; test files are added to it as well.
	 */
	@ClassRule
	public static TemporaryFolder sFolder = new TemporaryFolder();

	private static HttpServer sServer;
	private static HttpsServer sHttpsServer;
	private static File sKeyStore;
	/**
	 * Call counters shared across the class; handlers run on the servers' threads, not the test
	 * thread, hence atomics.
	 */
	private static final AtomicInteger sEmptyCalls = new AtomicInteger();
	private static final AtomicInteger sAgainCalls = new AtomicInteger();

	/** Answers with method, query, user agent, content type and body. */
	private static final HttpHandler ECHO = exchange -> reply(exchange, 200,
			exchange.getRequestMethod() + "|" + exchange.getRequestURI().getQuery() + "|"
					+ exchange.getRequestHeaders().getFirst("User-agent") + "|"
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "|"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));

	/**
	 * Length -1 tells HttpServer that no body follows (0 would mean chunked), so empty text gives
	 * an empty response. The body stream is still closed to end the exchange.
	 */
	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@BeforeClass
	public static void startPeers() throws Exception {
		// Port 0 lets the system pick free ports; http() and https() read the chosen port back
		// from each server.
		InetSocketAddress local = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		sServer = HttpServer.create(local, 0);
		sServer.createContext("/echo", ECHO);
		sServer.createContext("/missing", exchange -> reply(exchange, 404, "gone"));
		// Empty on the first call only, then late, so a client with one retry gets late on its
		// second request.
		sServer.createContext("/empty", exchange -> reply(exchange, 200, sEmptyCalls.getAndIncrement() == 0 ? "" : "late"));
		sServer.createContext("/again", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Even-numbered calls get an empty reply and odd ones echo the body, so a retried
			// upload has to carry its content again.
			reply(exchange, 200, sAgainCalls.getAndIncrement() % 2 == 0 ? "" : body);
		});
		// Sends a fixed-length gzip body with Content-Encoding set, for the compression test.
		sServer.createContext("/gzip", exchange -> {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (OutputStream out = new GZIPOutputStream(packed)) {
				out.write("packed \u00e9".getBytes(StandardCharsets.UTF_8));
			}
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, packed.size());
			try (OutputStream out = exchange.getResponseBody()) {
				packed.writeTo(out);
			}
		});
		sServer.start();

		// The key store is kept in the class folder so the trust-store test can load the same file
		// as its trust store.
		sKeyStore = new File(sFolder.getRoot(), "peer.jks");
		sHttpsServer = HttpsServer.create(local, 0);
		sHttpsServer.setHttpsConfigurator(new HttpsConfigurator(selfSigned(sKeyStore)));
		sHttpsServer.createContext("/echo", ECHO);
		sHttpsServer.start();
	}

	/** Writes a key store with a self-signed key pair for 127.0.0.1 (password "secret") and returns a server context for it. */
	public static SSLContext selfSigned(File keyStore) throws Exception {
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "peer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "JKS",
				"-keystore", keyStore.getPath(), "-storepass", "secret", "-keypass", "secret")
				.redirectErrorStream(true).start();
		// The merged output is read to the end before waitFor, so keytool cannot block on a full
		// pipe; its exit code must be 0.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());

		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStore)) {
			store.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Only the server key is needed; null trust managers and random source select the
		// defaults.
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	@AfterClass
	public static void stopPeers() {
		// stop(0) closes each server at once without waiting for open exchanges.
		sServer.stop(0);
		sHttpsServer.stop(0);
	}

	private static URL http(String path) throws IOException {
		return new URL("http://127.0.0.1:" + sServer.getAddress().getPort() + path);
	}

	private static URL https() throws IOException {
		return new URL("https://127.0.0.1:" + sHttpsServer.getAddress().getPort() + "/echo?s=1");
	}

	@Test
	public void getPostAndPut() throws Exception {
		// The constructor argument becomes the User-agent header, as the echo shows; without it
		// the multipart test sees zenvavo-remoting.
		HttpClient client = new HttpClient("agent/1");
		client.setContentType("application/json");

		// A GET sends no Content-Type even though one is set, so the echo shows null and an empty
		// body.
		assertEquals("GET|a=1|agent/1|null|", client.httpGet(http("/echo?a=1")));
		assertEquals("POST|null|agent/1|application/json|{\"k\":\"\u00e9\"}", client.httpPost(http("/echo"), "{\"k\":\"\u00e9\"}"));
		// httpPut only reports success; the 404 below raises ZenvavoException carrying the status
		// as its code.
		assertTrue(client.httpPut(http("/echo"), "x"));
		try {
			client.httpPut(http("/missing"), "x");
			fail("no exception");
		} catch (ZenvavoException e) {
			assertEquals(404, e.getCode());
		}
	}

	@Test
	public void emptyBodyIsRetried() throws Exception {
		HttpClient client = new HttpClient();
		// One retry suffices here: the first reply from /empty is empty and the second is late.
		client.setRetry(1);
		assertEquals("late", client.httpGet(http("/empty")));
	}

	@Test
	public void gzipAnswerIsUnpacked() throws Exception {
		HttpClient client = new HttpClient();
		client.setCompression(true);
		assertEquals("packed \u00e9", client.httpGet(http("/gzip")));
	}

	@Test
	public void multipartPostsSendFieldsFilesAndStreams() throws Exception {
		File file = sFolder.newFile("note.txt");
		Files.write(file.toPath(), "from file".getBytes(StandardCharsets.UTF_8));
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("a", "1");
		HttpClient client = new HttpClient();

		// Fields come first, then files named file1, file2 by position; the stream part gets an
		// empty filename.
		String form = client.httpPost(http("/echo"), fields, Arrays.<UploadContentInterface>asList(
				new UploadContent(file.getPath(), "text/plain"),
				new UploadContent(new ByteArrayInputStream("from stream".getBytes(StandardCharsets.UTF_8)), "image/png")));
		// The boundary is fixed, parts are separated by CRLF, and the closing boundary ends with
		// -- and a blank line.
		assertEquals("POST|null|zenvavo-remoting|multipart/form-data; boundary=bboouunnddaarryy|--bboouunnddaarryy"
				+ "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--bboouunnddaarryy"
				+ "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + file.getPath() + "\"\r\nContent-Type: text/plain\r\n\r\nfrom file\r\n--bboouunnddaarryy"
				+ "\r\nContent-Disposition: form-data; name=\"file2\"; filename=\"\"\r\nContent-Type: image/png\r\n\r\nfrom stream\r\n--bboouunnddaarryy"
				+ "--\r\n\r\n", form);

		// With a request string instead of fields, the type becomes multipart/mixed and the string
		// goes first as a part named request.
		String mixed = client.httpPost(http("/echo"), "req", Arrays.<UploadContentInterface>asList(new UploadContent(file.getPath(), "text/plain")));
		assertTrue(mixed.startsWith("POST|null|zenvavo-remoting|multipart/mixed; boundary=bboouunnddaarryy|--bboouunnddaarryy"
				+ "\r\nContent-Disposition: form-data; name=\"request\"\r\n\r\nreq\r\n"));
		assertTrue(mixed.contains("from file"));
	}

	@Test
	public void retriedUploadSendsFileAndStreamAgain() throws Exception {
		File file = sFolder.newFile("again.txt");
		Files.write(file.toPath(), "from file".getBytes(StandardCharsets.UTF_8));
		HttpClient client = new HttpClient();
		// The first /again reply is empty, so the retry must send the file and the already-read
		// stream again. The check finds both in the echoed second body.
		client.setRetry(1);

		String body = client.httpPost(http("/again"), "req", Arrays.<UploadContentInterface>asList(new UploadContent(file.getPath(), "text/plain"),
				new UploadContent(new ByteArrayInputStream("from stream".getBytes(StandardCharsets.UTF_8)), "image/png")));
		assertTrue(body.contains("\r\n\r\nfrom file\r\n") && body.contains("\r\n\r\nfrom stream\r\n"));
	}

	/**
	 * Only the parameter types matter: hasMultipartParameter looks for UploadContent among a
	 * method's parameter types or among call arguments.
	 */
	interface Uploads {
		void upload(String name, UploadContent content);

		void other(String name, Object content);
	}

	@Test
	public void multipartParameterIsFoundByType() throws Exception {
		assertTrue(MultipartUtils.hasMultipartParameter(Uploads.class.getMethod("upload", String.class, UploadContent.class)));
		assertFalse(MultipartUtils.hasMultipartParameter(Uploads.class.getMethod("other", String.class, Object.class)));
		assertTrue(MultipartUtils.hasMultipartParameter(new Object[] { "a", new UploadContent() }));
		// A single UploadContent is wrapped into a list of one.
		assertEquals(1, MultipartUtils.getMultipartList(new UploadContent()).size());
	}

	@Test
	public void httpsWithTrustAllOrTrustStoreCerts() throws Exception {
		HttpClient client = new HttpClient();
		// Without a trust setting, the self-signed certificate is rejected with an SSLException.
		try {
			client.httpGet(https());
			fail("self-signed peer accepted without a trust setting");
		} catch (SSLException expected) {
		}

		client.setSslConnection(new SSLSocketFactoryTrustAllCerts());
		assertTrue(client.httpGet(https()).startsWith("GET|s=1|"));

		// The key store doubles as trust store because it holds the self-signed certificate; init
		// is called after the path and password are set.
		SSLSocketFactoryTrustStoreCerts trustStore = new SSLSocketFactoryTrustStoreCerts();
		trustStore.setTrustStore(sKeyStore.getPath());
		trustStore.setTrustStorePassword("secret");
		trustStore.init();
		client.setSslConnection(trustStore);
		assertTrue(client.httpGet(https()).startsWith("GET|s=1|"));
	}
}
