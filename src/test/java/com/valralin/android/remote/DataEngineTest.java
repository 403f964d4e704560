/*
 * Runs DataEngine requests against a freshly reset deals server and the app's content provider,
 * then checks what the callbacks and tables hold afterwards. Recorder is the one callback type:
 * its request, products and login methods start an engine call and block until the web result or
 * an error arrives, recording the order in which the database and web results came. The tests
 * chain login, buy and pay through it so the customer owns products before vouchers are read. A
 * fresh server per test keeps each test's data independent, and the class-wide cleanup stops it
 * once.
 */
package com.valralin.android.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valralin.android.AppTestSupport;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.CityProduct;
import com.valralin.android.database.provider.table.Voucher;
import com.valralin.android.model.DealData;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.tools.RNUncaughtExceptionHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import dealserver.DealServer;

/**
 * The app's offline-first data path as ValraLinApplication builds it (the cached result first, then
 * the web result written back), the database cleaning at MainActivity's end and after an uncaught
 * exception, against the stand-in deals server. The screen tests take the other DataEngine calls.
 */
@RunWith(RobolectricTestRunner.class)
public class DataEngineTest {

	private static final String EMAIL = "anna.tan@example.com";
	private static final String PASSWORD = "secret123";

	private DealServer server;
	private ValraLinApplication application;
	private DataEngine engine;

	@Before
	public void setUp() {
		// Reset before each test so that earlier purchases or logins do not leak into the next
		// one.
		server = AppTestSupport.freshServer();
		application = AppTestSupport.application();
		engine = application.getDataEngine();
	}

	@AfterClass
	public static void stopServer() {
		// Runs once after all tests and stops the instance that DealServer.start() hands back.
		DealServer.start().stop();
	}

	@Test
	public void databaseResultComesFirstUntilCleaned() throws Exception {
		String[] ended = { "1007" };
		// The first request only fills the cache, and its database result is not checked.
		new Recorder<Map<String, Object>[]>().request(ended);

		Recorder<Map<String, Object>[]> cached = new Recorder<Map<String, Object>[]>().request(ended);
		// The second request answers from the database before the web reply arrives. Both carry
		// the same names, so the written-back rows reproduce the web result.
		assertEquals(Arrays.asList("database", "web"), cached.order);
		assertEquals(values(cached.web, "name"), values(cached.database, "name"));

		engine.cleanDatabase();
		// After cleaning, the ended product's cached row is gone. The database slot stays null
		// whether the callback got null or was never called.
		assertNull(new Recorder<Map<String, Object>[]>().request(ended).database);
	}

	@Test
	public void cleanDatabaseKeepsTheVouchersOfEveryOwnedProduct() throws Exception {
		login();
		pay(buy("1001"));
		engine.getVoucherInfo("1001", null);
		engine.getVoucherInfo("1002", null);
		// The voucher calls above pass no callback, so this awaited products call is what the test
		// waits on before cleaning.
		new Recorder<Map<String, Object>[]>().products();

		engine.cleanDatabase();
		Cursor cursor = application.getContentResolver().query(Voucher.CONTENT_URI, null, null, null, null);
		// Expects three voucher rows to remain after cleaning.
		assertEquals(3, cursor.getCount());
		cursor.close();
	}

	/** city_product has no id column: its row is reached through the URI its insert returns. */
	@Test
	public void cityProductRowIsReachedThroughItsInsertedUri() {
		ContentResolver resolver = application.getContentResolver();
		ContentValues row = new ContentValues();
		row.put("city_id", "1");
		row.put("product_id", "1001,1002");
		// The returned URI addresses the new row, which the query, update and delete below each
		// reach exactly once.
		Uri uri = resolver.insert(CityProduct.CONTENT_URI, row);
		Cursor cursor = resolver.query(uri, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
		assertEquals(1, resolver.update(uri, row, null, null));
		assertEquals(1, resolver.delete(uri, null, null));
	}

	/** An uncaught exception wipes the cached tables, then the platform's handler gets it. */
	@Test
	public void uncaughtExceptionWipesTheCacheThenHandsItOn() throws Exception {
		String[] ended = { "1007" };
		new Recorder<Map<String, Object>[]>().request(ended);
		List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
		// Captures whatever the installed handler hands on, in place of the platform's default.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		// installed as ValraLinApplication installs it, over this handler
		ReflectionHelpers.setStaticField(RNUncaughtExceptionHandler.class, "handlerInstance", null);
		RNUncaughtExceptionHandler.initialize(application);
		try {
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			// join returns only after the dying thread has run its uncaught-exception handler, so
			// the cache wipe is done before the checks below.
			crashing.join();
		} finally {
			// Restored even if the thread fails, so later tests get the platform's handler back.
			Thread.setDefaultUncaughtExceptionHandler(platform);
		}
		assertEquals("boom", handedOn.get(0).getMessage());
		assertNull(new Recorder<Map<String, Object>[]>().request(ended).database);
	}

	private void login() throws Exception {
		new Recorder<String>().login();
	}

	/**
	 * Starts a PayPal purchase of one unit, as PaymentOverviewActivity does.
	 */
	private Integer buy(String dealId) throws Exception {
		Recorder<Map<String, Object>> purchase = new Recorder<Map<String, Object>>();
		engine.initPurchasePayPal(new PurchaseData(new DealData(dealId)), purchase);
		Map<String, Object> result = purchase.await();
		// The PayPal page must be served from the checkout path of this server.
		assertTrue(((String) result.get("pp_url")).startsWith(server.getBaseUrl() + "/checkout/"));
		// The purchase id comes back from the result map as an Integer, and pay() sends it to the
		// confirm URL.
		return (Integer) result.get("purchaseId");
	}

	/**
	 * The payment gateway's confirmation, which the stand-in server takes from its confirm URL.
	 */
	private void pay(Integer purchaseId) throws Exception {
		try (InputStream in = new URL(server.getBaseUrl() + "/confirm?purchaseId=" + purchaseId).openStream()) {
			// Reading the whole response makes the call wait until the server has handled the
			// confirmation.
			in.readAllBytes();
		}
	}

	/**
	 * Collects one key's value from each map in order, with null where a map lacks the key, so two
	 * results can be compared by that field.
	 */
	private static List<Object> values(Map<String, Object>[] maps, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> map : maps) {
			values.add(map.get(key));
		}
		return values;
	}

	/**
	 * Records what reached the callback, in order.
	 */
	private class Recorder<T> implements DataRequestCallback<T> {
		final List<String> order = new ArrayList<String>();
		/**
		 * database and web hold the last result of each kind, and error holds the last exception.
		 */
		T database;
		T web;
		Exception error;
		/**
		 * Set only by a web result or an error, so a database result alone never ends await().
		 */
		boolean done;

		@Override
		public void onDatabaseResult(T result) {
			order.add("database");
			database = result;
		}

		@Override
		public void onWebServiceResult(T result) {
			order.add("web");
			web = result;
			done = true;
		}

		@Override
		public void onWebServiceException(Exception e) {
			order.add("exception");
			error = e;
			done = true;
		}

		T await() throws Exception {
			AppTestSupport.waitFor(() -> done);
			// Null when the request ended in an exception.
			return web;
		}

		@SuppressWarnings("unchecked")
		Recorder<T> request(String[] productIds) throws Exception {
			// Casts this to the callback type the engine call takes. A Recorder made with another
			// T fails only when its fields are used.
			engine.getProductCompleteInfo(productIds, false, (DataRequestCallback<Map<String, Object>[]>) this);
			await();
			return this;
		}

		@SuppressWarnings("unchecked")
		void products() throws Exception {
			engine.getCustomerProducts((DataRequestCallback<Map<String, Object>[]>) this);
			await();
		}

		@SuppressWarnings("unchecked")
		void login() throws Exception {
			engine.customerLogin(EMAIL, PASSWORD, (DataRequestCallback<String>) this);
			await();
			// Fails the test if the login ended in an exception.
			assertNull(error);
		}
	}
}
