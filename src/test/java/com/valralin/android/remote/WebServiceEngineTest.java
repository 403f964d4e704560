/*
 * Drives WebServiceEngine with Request objects whose doRequest can be held on a latch, and with a
 * Proxy-based web service that records every remote call. Holding the first request lets a test
 * queue others behind it, or clean the queue while it runs. Delivery is then checked through the
 * delivered list, which the callbacks fill with their result and the looper they ran on.
 * Robolectric's main looper runs posted callbacks only when awaitDelivered idles it. The
 * webService and application fields must be set before a Request is built, because its constructor
 * hands them to AbstractDataRequest.
 */
package com.valralin.android.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.valralin.android.ValraLinApplication;
import com.zenvavo.remoting.exception.RpcException;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web queue's rules: first in first out on one worker, delivery on the main looper, no
 * callback for requests dropped by cleanRequestQueue, and the session gate that logs in before a
 * request needing a customer session and hands it a failed login; a handled callback without a
 * screen still gets the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceEngineTest {

	private ValraLinApplication application;
	private WebServiceInterface webService;
	/** Remote calls made through the fake web service, by method name. */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** What reached the callbacks, with "/main" when it arrived on the main looper. */
	private final List<String> delivered = new ArrayList<String>();

	@Before
	public void setUp() {
		application = (ValraLinApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void runsInOrderOnTheWorkerAndDeliversOnTheMainLooper() throws Exception {
		// With an API session already set, no apiLogin is needed, as the empty calls list below
		// confirms.
		application.setApiSession("api");
		webService = fakeWebService(null);
		WebServiceEngine engine = new WebServiceEngine(application, webService);
		Request first = new Request("a", false);
		first.release = new CountDownLatch(1);

		engine.addRequest(first);
		// Waits until the worker is inside the first request, so that the next two queue behind
		// it.
		first.started.await(5, TimeUnit.SECONDS);
		engine.addRequest(new Request("b", false));
		engine.addRequest(new Request("c", false));
		first.release.countDown();

		awaitDelivered(3);
		// Each result names the worker thread and arrived on the main looper, in submission order.
		assertEquals(Arrays.asList("a@WebServiceEngine/main", "b@WebServiceEngine/main", "c@WebServiceEngine/main"), delivered);
		assertEquals(Collections.emptyList(), calls);
	}

	@Test
	public void cleanedRequestsGetNoCallback() throws Exception {
		application.setApiSession("api");
		webService = fakeWebService(null);
		WebServiceEngine engine = new WebServiceEngine(application, webService);
		Request running = new Request("running", false);
		running.release = new CountDownLatch(1);
		Request pending = new Request("pending", false);

		engine.addRequest(running);
		running.started.await(5, TimeUnit.SECONDS);
		engine.addRequest(pending);
		// Drops the queued request while the held one is still running.
		engine.cleanRequestQueue();
		running.release.countDown();
		engine.addRequest(new Request("later", false));

		awaitDelivered(1);
		// Only the request added after cleaning is delivered. The one that was running when the
		// queue was cleaned finishes without a callback.
		assertEquals(Arrays.asList("later@WebServiceEngine/main"), delivered);
		// The dropped request never reached doRequest.
		assertEquals(1, pending.started.getCount());
	}

	@Test
	public void aFailedLoginIsDeliveredToTheRequest() throws Exception {
		application.setApiSession("api");
		application.setCustomerUsername("ann@example.com");
		application.setCustomerPassword("wrong");
		// Every call other than apiLogin is taken as the customer login and throws this error.
		webService = fakeWebService(new RpcException(2000, "bad login"));
		WebServiceEngine engine = new WebServiceEngine(application, webService);
		// This request needs a customer session, so the engine logs in first, using the wrong
		// password set above.
		Request request = new Request("customer", true);

		engine.addRequest(request);

		awaitDelivered(1);
		// The login's error code reaches the request's callback on the main looper, and the
		// request itself never ran.
		assertEquals(Arrays.asList("2000/main"), delivered);
		assertEquals(1, request.started.getCount());
	}

	/** A callback built without a screen shows nothing but still hands the failure on. */
	@Test
	public void aCallbackWithoutAnActivityStillHandlesTheFailure() {
		new HandledDataRequestCallback<String>(null) {
			@Override
			public void onDatabaseResult(String result) {
			}

			@Override
			public void onWebServiceResult(String result) {
			}

			@Override
			public void onHandledWebServiceException(Exception e) {
				// The test passes only RpcExceptions here, so the cast holds.
				delivered.add(String.valueOf(((RpcException) e).getCode()));
			}
		}.onWebServiceException(new RpcException(2000, "bad login"));
		assertEquals(Arrays.asList("2000"), delivered);
	}

	/**
	 * apiLogin answers "api-token"; customerLogin answers "customer-token" or throws the given
	 * exception.
	 */
	private WebServiceInterface fakeWebService(final RuntimeException customerLoginError) {
		return (WebServiceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebServiceInterface.class }, (proxy, method, args) -> {
					// Recorded on the worker thread, hence the synchronized list.
					calls.add(method.getName());
					if (method.getName().equals("apiLogin")) {
						return "api-token";
					}
					if (customerLoginError != null) {
						throw customerLoginError;
					}
					return "customer-token";
				});
	}

	private void awaitDelivered(int count) throws InterruptedException {
		// Runs up to 500 rounds of 10 ms. Each idle runs the callbacks posted to the main looper
		// so far.
		for (int i = 0; i < 500 && delivered.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// let a wrongly delivered extra callback show up
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String onMain(String text) {
		return text + (Looper.myLooper() == Looper.getMainLooper() ? "/main" : "/other");
	}

	/**
	 * Answers its name (with the customer session when it needs one) and the thread it ran on.
	 */
	private class Request extends AbstractDataRequest<String> {
		private final String name;
		private final boolean customerSession;
		final CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release;

		Request(String name, boolean customerSession) {
			// Passes no callback upward and sets the callback field itself, so the anonymous
			// callback can reach delivered.
			super(WebServiceEngineTest.this.webService, WebServiceEngineTest.this.application, null);
			this.name = name;
			this.customerSession = customerSession;
			this.callback = new DataRequestCallback<String>() {
				@Override
				public void onDatabaseResult(String result) {
				}

				@Override
				public void onWebServiceResult(String result) {
					delivered.add(onMain(result));
				}

				@Override
				public void onWebServiceException(Exception e) {
					delivered.add(onMain(String.valueOf(((RpcException) e).getCode())));
				}
			};
		}

		@Override
		protected String doRequest() {
			// Counted down first, so a test waiting on started knows the worker is inside the
			// request.
			started.countDown();
			try {
				if (release != null) {
					// Holds the worker until the test releases it. Five seconds without a release
					// fails the assertion.
					assertTrue(release.await(5, TimeUnit.SECONDS));
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Appends the application's customer session only for requests that ask for one.
			String session = customerSession ? ":" + application.getApiCustomer() : "";
			// The worker's thread name is what the tests check as WebServiceEngine.
			return name + session + "@" + Thread.currentThread().getName();
		}

		@Override
		protected boolean hasCustomerSession() {
			// Tells the engine whether a customer login must come before doRequest.
			return customerSession;
		}

		@Override
		protected Cursor doQuery() {
			// No database side: there is no cached cursor and nothing to write or convert.
			return null;
		}

		@Override
		protected void writeDataToDatabase(String object) {
		}

		@Override
		protected String convertDataFromDatabase(Cursor cursor) {
			return null;
		}
	}
}
