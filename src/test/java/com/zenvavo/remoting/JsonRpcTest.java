/*
 * Tests the JSON-RPC client, its proxy services and both factories against an HttpServer on the
 * loopback address that answers the Deals methods. respond() reads the call from a GET query, a
 * multipart part or the plain body, dispatches on the method name and echoes the id. This lets
 * each test observe the client's id check, error mapping and upload encoding. factory() builds a
 * JsonRpcAPIFactory pointed at that peer, and tests either ask it for a Deals proxy or take its
 * serializer for a bare JsonRpcClient. The peer starts once per class and stops after the last
 * test.
 */
package com.zenvavo.remoting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zenvavo.remoting.client.RpcCallbackInterface;
import com.zenvavo.remoting.client.jsonrpc.JsonRpcClient;
import com.zenvavo.remoting.exception.ErrorCodes;
import com.zenvavo.remoting.exception.RpcException;
import com.zenvavo.remoting.factory.jsonrpc.JsonRpcAPIFactory;
import com.zenvavo.remoting.factory.spring.RpcAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zenvavo.commons.utils.http.HttpClientTest;
import org.zenvavo.commons.utils.http.UploadContent;
import org.zenvavo.commons.utils.http.UploadContentInterface;
import org.zenvavo.commons.utils.ssl.SSLSocketFactoryTrustAllCerts;

/**
 * JSON-RPC client, proxy and factories against a small JSON-RPC peer on 127.0.0.1.
 */
public class JsonRpcTest {

	/**
	 * Its method names are the ones respond() dispatches on, and fail falls to the error branch.
	 */
	public interface Deals {
		int add(int a, int b);

		void fail(String reason);

		Object items();

		String upload(String name, UploadContentInterface file);
	}

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private static HttpServer sServer;
	private static String sBase;

	@BeforeClass
	public static void startPeer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back for sBase.
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sServer.createContext("/rpc", JsonRpcTest::answer);
		sServer.start();
		sBase = "http://127.0.0.1:" + sServer.getAddress().getPort();
	}

	@AfterClass
	public static void stopPeer() {
		sServer.stop(0);
	}

	/** Text of a multipart part named name (the file part starts after its own headers). */
	private static String part(String body, String name) {
		// Finds the part by its name, then skips to the blank line that ends its headers. The text
		// runs up to the next boundary line, which must be this literal boundary.
		int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
		return body.substring(start, body.indexOf("\r\n--bboouunnddaarryy", start));
	}

	private static void answer(HttpExchange exchange) throws IOException {
		try {
			respond(exchange);
		} catch (JSONException e) {
			// HttpHandler.handle may throw only IOException, so JSON errors are wrapped.
			throw new IOException(e);
		}
	}

	private static void respond(HttpExchange exchange) throws IOException, JSONException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// String.valueOf turns a missing header into the text null instead of failing startsWith.
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String text = exchange.getRequestMethod().equals("GET")
				? URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(2), "UTF-8")
				: contentType.startsWith("multipart/mixed") ? part(body, "request") : body;
		JSONObject request = new JSONObject(text);
		JSONArray params = request.optJSONArray("params");
		// The id is echoed so the client can match the reply to its call.
		JSONObject response = new JSONObject().put("id", request.getString("id"));
		switch (request.getString("method")) {
			case "add":
				response.put("result", params.getInt(0) + params.getInt(1));
				break;
			case "items":
				response.put("result", new JSONArray("[1,2]"));
				break;
			case "upload":
				// Echoes the name parameter with the uploaded file's text, for example
				// avatar:picture.
				response.put("result", params.getString(0) + ":" + part(body, "file1"));
				break;
			case "wrongId":
				// Answers with an id the client did not send, which the client must reject.
				response.put("id", "other").put("result", 1);
				break;
			default:
				// Any other method, fail included, answers error 2070 with the first parameter in
				// the message.
				response.put("error", new JSONObject().put("code", 2070).put("message", "not unique: " + params.getString(0)));
		}
		byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
		// The exact length is sent first, then the body is written and the stream closed to end
		// the exchange.
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Passes only if call throws an RpcException with that code. A null message skips the message
	 * check, and any other exception fails the test as it propagates.
	 */
	private static void assertRpcError(int code, String message, Runnable call) {
		try {
			call.run();
			fail("no RpcException");
		} catch (RpcException e) {
			assertEquals(code, e.getCode());
			if (message != null) {
				assertEquals(message, e.getDetailMessage());
			}
		}
	}

	/** Factory for the peer; settings are key, value pairs that replace or add to the defaults. */
	private static JsonRpcAPIFactory factory(String... settings) {
		Properties properties = new Properties();
		// Defaults shared by every test; retry 0 makes a failed call report at once.
		properties.setProperty("webservice.address", sBase);
		properties.setProperty("webservice.useragent", "lib-test");
		properties.setProperty("webservice.timeout", "5000");
		properties.setProperty("webservice.retry", "0");
		// Maps the rpc path to Deals, the single service the factory is expected to list.
		properties.setProperty("webservice.service.1", "rpc," + Deals.class.getName());
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}
		// The second Properties is the serializer's key mapping, empty here.
		return new JsonRpcAPIFactory(properties, new Properties());
	}

	@Test
	public void factoryProxyReturnsResultAndServerError() {
		JsonRpcAPIFactory factory = factory();
		assertEquals(Collections.singletonList(Deals.class), factory.getAvailableServices());
		final Deals deals = factory.getService(Deals.class);

		assertEquals(5, deals.add(2, 3));
		assertRpcError(2070, "not unique: me@example.com", () -> deals.fail("me@example.com"));
	}

	@Test
	public void factorySslSettingReachesItsClients() throws Exception {
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A self-signed key store in the temporary folder lets this HTTPS peer serve the same
		// answers.
		https.setHttpsConfigurator(new HttpsConfigurator(HttpClientTest.selfSigned(new File(mFolder.getRoot(), "peer.jks"))));
		https.createContext("/rpc", JsonRpcTest::answer);
		https.start();
		try {
			Deals deals = factory("webservice.address", "https://127.0.0.1:" + https.getAddress().getPort(),
					"webservice.ssl", SSLSocketFactoryTrustAllCerts.class.getName()).getService(Deals.class);
			assertEquals(5, deals.add(2, 3));
		} finally {
			https.stop(0);
		}
	}

	@Test
	public void clientChecksTheIdAndSendsGetRequests() {
		JsonRpcClient client = new JsonRpcClient();
		client.setUrl(sBase + "/rpc");
		client.setSerializer(factory().getSerializer());
		// GET puts the call in the URL, so the non-ASCII argument below must survive URL encoding
		// and UTF-8 decoding.
		client.setHttpMethod(JsonRpcClient.HTTP_METHOD.GET);

		assertEquals(7, client.invokeSync(int.class, "add", 3, 4));
		assertRpcError(2070, "not unique: \u0141\u00f3d\u017a", () -> client.invokeSync(int.class, "fail", "\u0141\u00f3d\u017a"));
		// A reply whose id does not match the call is reported as an invalid response.
		assertRpcError(ErrorCodes.RPC_INVALID_RESPONSE, null, () -> client.invokeSync(int.class, "wrongId"));
	}

	@Test
	public void asyncCallReportsResultAndError() throws Exception {
		JsonRpcClient client = new JsonRpcClient();
		client.setUrl(sBase + "/rpc");
		client.setSerializer(factory().getSerializer());
		// Each call writes its own slot and counts down once, so the latch waits for both calls in
		// whatever order they finish.
		final Object[] outcome = new Object[2];
		final CountDownLatch done = new CountDownLatch(2);
		client.invokeAsync(new RpcCallbackInterface() {
			public void onResult(Object result) { outcome[0] = result; done.countDown(); }
			public void onError(Throwable exception) { outcome[0] = exception; done.countDown(); }
		}, Integer.class, "add", 1, 1);
		client.invokeAsync(new RpcCallbackInterface() {
			public void onResult(Object result) { outcome[1] = result; done.countDown(); }
			public void onError(Throwable exception) { outcome[1] = exception; done.countDown(); }
		}, null, "fail", "x");

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(2, outcome[0]);
		assertEquals(2070, ((RpcException) outcome[1]).getCode());
	}

	@Test
	public void uploadFromStreamIsSentAsMultipart() {
		Deals deals = factory().getService(Deals.class);
		// The stream is sent as the file part, and respond() echoes its text after the name.
		UploadContent file = new UploadContent(new ByteArrayInputStream("picture".getBytes()), "image/png");

		assertEquals("avatar:picture", deals.upload("avatar", file));
	}

	@Test
	public void factoryFromFilesMapsKeysAndReportsIoErrors() {
		// Both settings come from classpath resources: the service settings and the serializer's
		// per-key value classes.
		JsonRpcAPIFactory factory = new JsonRpcAPIFactory("/libtest/webservice.properties", "/libtest/serializer-map-keys.properties");

		// The mapping turns ids into int[], names into String[] and the string 9 into a Long. x is
		// not mapped, so it stays an Integer.
		Map<?, ?> map = (Map<?, ?>) factory.getSerializer().deserialize(Map.class, "{\"ids\":[1,2],\"names\":[\"a\"],\"when\":\"9\",\"x\":1}");
		assertArrayEquals(new int[] { 1, 2 }, (int[]) map.get("ids"));
		assertArrayEquals(new String[] { "a" }, (String[]) map.get("names"));
		assertEquals(9L, map.get("when"));
		assertEquals(1, map.get("x"));

		final Deals deals = factory.getService(Deals.class);
		// A call through these settings is expected to end in an IO error rather than a reply.
		assertRpcError(ErrorCodes.RPC_IO_ERROR, null, () -> deals.add(1, 2));
	}

	@Test(expected = IllegalArgumentException.class)
	public void keyMappingToAClassThatDoesNotLoadFails() {
		Properties mapping = new Properties();
		// long[] is not a name Class.forName loads, so the constructor rejects the mapping.
		mapping.setProperty("ids", "long[]");
		Properties properties = new Properties();
		properties.setProperty("webservice.timeout", "5000");
		properties.setProperty("webservice.retry", "0");
		new JsonRpcAPIFactory(properties, mapping);
	}

	@Test
	public void springFactoryBuildsServicesFromTheCallersContext() {
		// Builds the services from a Spring context resource, with the peer's base address and a
		// user agent.
		RpcAPIFactory factory = new RpcAPIFactory("/libtest/clientContext.xml", sBase, "lib-test");
		List<Class<?>> services = factory.getAvailableServices();
		assertEquals(Collections.singletonList(Deals.class), services);
		assertNotNull(factory.getSerializer());

		Deals deals = factory.getService(Deals.class);
		assertEquals(9, deals.add(4, 5));
		// the return type map of the context turns the Object result into int[]
		assertArrayEquals(new int[] { 1, 2 }, (int[]) deals.items());
	}
}
