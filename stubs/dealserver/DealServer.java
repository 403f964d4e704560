/*
 * Stand-in for the deals JSON-RPC server, which can't be had here: a small JSON-RPC 1.0 server on
 * 127.0.0.1 that answers the app's WebServiceInterface calls from the data file
 * /dealserver/deals.json (see DealStore). Payment gateways are billing services: their checkout
 * pages here are plain stand-in pages that take no payment, and a purchase with something to pay
 * stays unpaid until a caller (a test) requests the confirm URL /confirm?purchaseId=N; a free order
 * is paid when it is made.
 */
package dealserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves, on http://127.0.0.1:PORT (PORT from webservice.address in /config/webservice.properties,
 * else 18089):
 * <ul>
 * <li>JSON-RPC POSTs on any path but the ones below;</li>
 * <li>/checkout/TYPE?purchaseId=N, /checkout/success?purchaseId=N, /checkout/cancel?purchaseId=N:
 * stand-in HTML pages (a free order's page redirects to its success page);</li>
 * <li>/confirm?purchaseId=N (GET or POST): pays purchase N;</li>
 * <li>/sites/default/files/...: a one-colour PNG placeholder for each image URL.</li>
 * <li>/mobileapps/qr_codes/ORDER/VOUCHER: such a placeholder as the voucher's QR code, when the
 * voucher belongs to that paid order;</li>
 * <li>/maps/api/staticmap?...&size=WxH&scale=S: a vendor's static map, a one-colour PNG of
 * W*S x H*S.</li>
 * </ul>
 */
public final class DealServer {
	public static final int DEFAULT_PORT = 18089;

	private static final String CONFIG_FILE = "/config/webservice.properties";
	private static final String IMAGE_PATH = "/sites/default/files/";
	private static final String QR_CODE_PATH = "/mobileapps/qr_codes/";
	private static final Pattern IMAGE_SIZE = Pattern.compile("/imagecache/(\\d+)x(\\d+)_android/");
	private static final String STATIC_MAP_PATH = "/maps/api/staticmap";
	private static final Pattern STATIC_MAP_SIZE = Pattern.compile("[?&]size=(\\d+)x(\\d+)(?:&|$)");
	private static final Pattern STATIC_MAP_SCALE = Pattern.compile("[?&]scale=(\\d+)(?:&|$)");
	private static final int IMAGE_WIDTH = 504;
	private static final int IMAGE_HEIGHT = 252;
	private static final int ERROR_INTERNAL = -32603;
	private static final int ERROR_PARSE = -32700;

	private static DealServer sRunning;

	private final HttpServer mHttpServer;
	private final DealStore mStore;
	private final String mBaseUrl;

	private DealServer(int port) throws IOException, JSONException {
		mBaseUrl = "http://127.0.0.1:" + port;
		mStore = new DealStore(mBaseUrl);
		mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mHttpServer.createContext("/", this::handleRpc);
		mHttpServer.createContext("/checkout/", this::handleCheckoutPage);
		mHttpServer.createContext("/confirm", this::handleConfirm);
		mHttpServer.createContext(IMAGE_PATH, this::handleImage);
		mHttpServer.createContext(QR_CODE_PATH, this::handleQrCode);
		mHttpServer.createContext(STATIC_MAP_PATH, this::handleStaticMap);
		mHttpServer.start();
	}

	/**
	 * Starts the server with the data file's state, or returns the one already running.
	 */
	public static synchronized DealServer start() {
		if (sRunning == null) {
			try {
				sRunning = new DealServer(readPort());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (JSONException e) {
				throw new IllegalStateException("bad data file", e);
			}
		}
		return sRunning;
	}

	/**
	 * Stops the server. What callers changed is gone: the next start begins from the data file.
	 */
	public void stop() {
		synchronized (DealServer.class) {
			mHttpServer.stop(0);
			if (sRunning == this) {
				sRunning = null;
			}
		}
	}

	/**
	 * @return e.g. "http://127.0.0.1:18089", without a trailing slash
	 */
	public String getBaseUrl() {
		return mBaseUrl;
	}

	private static int readPort() throws IOException {
		try (InputStream in = DealServer.class.getResourceAsStream(CONFIG_FILE)) {
			if (in == null) {
				return DEFAULT_PORT;
			}
			Properties properties = new Properties();
			properties.load(in);
			String address = properties.getProperty("webservice.address");
			if (address == null) {
				return DEFAULT_PORT;
			}
			int port = URI.create(address.trim()).getPort();
			return port == -1 ? 80 : port;
		}
	}

	private void handleRpc(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain; charset=utf-8", "JSON-RPC requests are POSTs".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String response;
		try {
			response = answer(body).toString();
		} catch (JSONException e) {
			response = "{\"id\":null,\"error\":{\"code\":" + ERROR_INTERNAL + ",\"message\":\"internal error\"}}";
		}
		send(exchange, 200, "application/json; charset=utf-8", response.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The JSON-RPC 1.0 answer to a request: its id, and a result or an error object.
	 */
	private JSONObject answer(String body) throws JSONException {
		JSONObject response = new JSONObject();
		JSONObject request;
		try {
			request = new JSONObject(body);
		} catch (JSONException e) {
			return response.put("id", JSONObject.NULL).put("error", error(ERROR_PARSE, "request is not a JSON object"));
		}
		response.put("id", request.has("id") ? request.get("id") : JSONObject.NULL);
		JSONArray params = request.optJSONArray("params");
		try {
			// JSON-RPC 1.0 has every response carry both result and error, with the unused one
			// null. This answer carries only the one that applies. It also answers a request whose
			// id is null, which 1.0 treats as a notification that gets no response.
			response.put("result", mStore.call(request.optString("method"), params != null ? params : new JSONArray()));
		} catch (DealStore.Fault fault) {
			response.put("error", error(fault.mCode, fault.getMessage()));
		}
		return response;
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private void handleCheckoutPage(HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring("/checkout/".length());
		Integer purchaseId = purchaseId(exchange);
		String summary = purchaseId == null ? null : mStore.describePurchase(purchaseId);
		if (summary == null) {
			sendText(exchange, 404, "No such purchase.");
			return;
		}
		if (page.equals("free_order")) {
			// Nothing to pay: the free order's page sends the browser straight back to the shop.
			exchange.getResponseHeaders().set("Location", mBaseUrl + "/checkout/success?purchaseId=" + purchaseId);
			send(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
			return;
		}
		String body;
		switch (page) {
			case "success":
				body = "<h1>Back from payment</h1><p>" + escape(summary) + "</p>";
				break;
			case "cancel":
				body = "<h1>Payment cancelled</h1><p>" + escape(summary) + "</p>";
				break;
			default:
				body = "<h1>Checkout</h1><p>" + escape(summary) + "</p>"
						+ "<p>This stand-in payment page takes no payment.</p>"
						+ "<p><a href=\"" + mBaseUrl + "/checkout/cancel?purchaseId=" + purchaseId + "\">Cancel</a></p>";
		}
		send(exchange, 200, "text/html; charset=utf-8",
				("<!DOCTYPE html><html><head><title>Checkout</title></head><body>" + body + "</body></html>")
						.getBytes(StandardCharsets.UTF_8));
	}

	private void handleConfirm(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		Integer purchaseId = purchaseId(exchange);
		boolean paid;
		try {
			paid = purchaseId != null && mStore.confirm(purchaseId);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		sendText(exchange, paid ? 200 : 404, paid ? "paid " + purchaseId : "No such purchase.");
	}

	/**
	 * A placeholder image in one colour taken from the path, in the size the path names.
	 */
	private void handleImage(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher size = IMAGE_SIZE.matcher(path);
		boolean sized = size.find();
		int width = sized ? Integer.parseInt(size.group(1)) : IMAGE_WIDTH;
		int height = sized ? Integer.parseInt(size.group(2)) : IMAGE_HEIGHT;
		sendPlaceholder(exchange, width, height, path.substring(path.lastIndexOf('/')));
	}

	/**
	 * A vendor's static map: a placeholder in the size and scale the query names, in one colour
	 * taken from the query (so from the position); 400 without a size.
	 */
	private void handleStaticMap(HttpExchange exchange) throws IOException {
		String query = "?" + exchange.getRequestURI().getRawQuery();
		Matcher size = STATIC_MAP_SIZE.matcher(query);
		if (!size.find()) {
			sendText(exchange, 400, "size=WIDTHxHEIGHT missing");
			return;
		}
		Matcher scale = STATIC_MAP_SCALE.matcher(query);
		int factor = scale.find() ? Integer.parseInt(scale.group(1)) : 1;
		// Unlike the Static Maps API, which caps the size and takes only a few scale values, any
		// size and scale are drawn here at their full pixel count.
		sendPlaceholder(exchange, Integer.parseInt(size.group(1)) * factor, Integer.parseInt(size.group(2)) * factor, query);
	}

	private static void sendPlaceholder(HttpExchange exchange, int width, int height, String seed) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (seed.hashCode() & 0xbfbfbf);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	/**
	 * A voucher's QR code: the placeholder image when the voucher is one of the order's, else 404.
	 */
	private void handleQrCode(HttpExchange exchange) throws IOException {
		String[] ids = exchange.getRequestURI().getPath().substring(QR_CODE_PATH.length()).split("/");
		if (ids.length != 2 || !mStore.isVoucherOfOrder(ids[0], ids[1])) {
			sendText(exchange, 404, "No such voucher.");
			return;
		}
		handleImage(exchange);
	}

	private static Integer purchaseId(HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		try {
			return Integer.valueOf(parameters.get("purchaseId"));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
