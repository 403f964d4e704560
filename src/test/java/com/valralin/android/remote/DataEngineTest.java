package com.valralin.android.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.valralin.android.AppTestSupport;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.Voucher;
import com.valralin.android.model.CouponCodeData;
import com.valralin.android.model.DealCreditData;
import com.valralin.android.model.DealData;
import com.valralin.android.model.EmailSubscribe;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.remote.tasks.GetDealsFreeScrollTask;
import com.zenvavo.remoting.exception.RpcException;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dealserver.DealServer;

/**
 * The app's data path as ValraLinApplication builds it: DataEngine, its tasks, the local cache and
 * the JSON-RPC client, against the stand-in deals server.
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
		server = AppTestSupport.freshServer();
		application = AppTestSupport.application();
		engine = application.getDataEngine();
	}

	@AfterClass
	public static void stopServer() {
		DealServer.start().stop();
	}

	@Test
	public void apiLoginThenCitiesSortedByName() throws Exception {
		Recorder<Map<String, Object>[]> cities = new Recorder<Map<String, Object>[]>();
		engine.getActiveCities(cities);

		assertEquals(Arrays.asList("Johor Bahru", "Kuala Lumpur", "Penang"), values(cities.await(), "name"));
		assertNull(cities.database);
		assertFalse(application.getApiSession().isEmpty());
	}

	@Test
	public void customerLoginWithRightAndWrongPassword() throws Exception {
		Recorder<String> right = new Recorder<String>();
		engine.customerLogin(EMAIL, PASSWORD, right);
		right.await();
		assertEquals(right.web, application.getApiCustomer());
		assertFalse(right.web.equals(application.getApiSession()));

		Recorder<String> wrong = new Recorder<String>();
		engine.customerLogin(EMAIL, "wrong", wrong);
		wrong.await();
		assertEquals(ErrorCodes.ERROR_AUTHENTICATION, ((RpcException) wrong.error).getCode());
	}

	@Test
	public void restartLogsInSilentlyWithTheStoredCredentials() throws Exception {
		login();
		// as LoginActivity stores them after a login
		application.setCustomerUsername(EMAIL);
		application.setCustomerPassword(PASSWORD);
		String apiSession = application.getApiSession();
		String customerSession = application.getApiCustomer();
		application.setApiSession(null);
		application.setApiCustomer(null);

		Recorder<DealCreditData> balance = new Recorder<DealCreditData>();
		new DataEngine(application).dealCheckCredit(balance);
		assertEquals(25.0, balance.await().getAvailableCredit(), 0);
		assertEquals(apiSession, application.getApiSession());
		assertEquals(customerSession, application.getApiCustomer());
	}

	@Test
	public void registrationOpensACustomerSession() throws Exception {
		Recorder<String> registered = new Recorder<String>();
		engine.customerRegistration(customer("lee.wong@example.com"), registered);
		registered.await();
		assertEquals(registered.web, application.getApiCustomer());

		Recorder<String> again = new Recorder<String>();
		engine.customerRegistration(customer(EMAIL), again);
		again.await();
		assertEquals(ErrorCodes.ERROR_NOT_UNIQUE, ((RpcException) again.error).getCode());
	}

	@Test
	public void categoriesThenDealsOfTheCityPageByPage() throws Exception {
		Recorder<Map<String, Object>[]> categories = new Recorder<Map<String, Object>[]>();
		engine.getCategories("1", categories);
		assertEquals(Arrays.asList("All deals", "Food & Drinks", "Beauty & Wellness", "Travel & Activities"),
				values(categories.await(), "name"));

		// as DealsListFragment: the list with its database step, then a scroll from the web only
		GetDealsFreeScrollTask.clearRequestTimestamps();
		Recorder<Map<String, Object>[]> deals = new Recorder<Map<String, Object>[]>();
		GetDealsFreeScrollTask task = engine.createDealsFreeScrollTask("1",
				(Integer) categories.web[1].get("categoryId"), deals);
		engine.performGetDealsFreeScrollTask(task);
		assertEquals(Arrays.asList("1001", "1005"), values(deals.await(), "productId"));
		assertFalse(task.hasMoreDealsToDisplay());

		deals.done = false;
		engine.performGetDealsFreeScrollTaskFromWebOnly(task);
		assertNull(deals.await());
		assertEquals(Arrays.asList("database", "web", "web"), deals.order);
	}

	@Test
	public void productCompleteInfo() throws Exception {
		Recorder<Map<String, Object>[]> product = new Recorder<Map<String, Object>[]>();
		engine.getProductCompleteInfo(new String[] { "1005" }, true, product);

		DealData deal = new DealData(product.await()[0]);
		assertEquals("Roasted coffee beans, 1 kg, delivered", deal.dealName());
		assertEquals(Arrays.asList("Arabica", "Robusta"), Arrays.asList(deal.getListOption().get(0).getName(),
				deal.getListOption().get(1).getName()));
		assertTrue(deal.isHasDeliveryOption());
		assertEquals(server.getBaseUrl() + "/sites/default/files/deals/1005-1.png", deal.getImages()[0]);
	}

	@Test
	public void voucherInfoOfAPaidPurchaseKeepsTheUsedMark() throws Exception {
		login();
		Recorder<Map<String, Object>[]> vouchers = new Recorder<Map<String, Object>[]>();
		engine.getVoucherInfo("1002", vouchers);
		assertEquals(Arrays.asList("100001-1", "100001-2"), values(vouchers.await(), "voucherId"));
		assertEquals("Anna Tan", vouchers.web[0].get("recipient"));

		engine.setVoucherUsed("100001-2", true);
		Recorder<Map<String, Object>[]> again = new Recorder<Map<String, Object>[]>();
		engine.getVoucherInfo("1002", again);
		assertEquals(Arrays.asList(false, true), values(again.await(), "used"));
	}

	@Test
	public void couponValidAndInvalid() throws Exception {
		login();
		Recorder<Map<String, Object>> valid = new Recorder<Map<String, Object>>();
		engine.validateCoupon("1005", 2, "COFFEE5", valid);
		CouponCodeData coupon = new CouponCodeData(valid.await());
		assertTrue(coupon.isCouponValid());
		assertEquals(5.0, coupon.getPriceHaBeenDiscount(), 0);

		Recorder<Map<String, Object>> invalid = new Recorder<Map<String, Object>>();
		engine.validateCoupon("1001", 1, "COFFEE5", invalid);
		coupon = new CouponCodeData(invalid.await());
		assertFalse(coupon.isCouponValid());
		assertEquals("Coupon code COFFEE5 does not apply to this deal.", coupon.getMessage());
	}

	@Test
	public void creditCheckThenUse() throws Exception {
		login();
		Recorder<DealCreditData> balance = new Recorder<DealCreditData>();
		engine.dealCheckCredit(balance);
		assertEquals(25.0, balance.await().getAvailableCredit(), 0);

		Recorder<DealCreditData> used = new Recorder<DealCreditData>();
		engine.dealCredit(used, new PurchaseData(new DealData("1001")), 10.0);
		DealCreditData credit = used.await();
		assertTrue(credit.isDiscountBeenApplied());
		assertEquals(10.0, credit.getNumberCreditHasBeenUsed(), 0);
		assertEquals(15.0, credit.getRemainingCredit(), 0);
	}

	@Test
	public void purchaseIsDoneOnlyOncePaid() throws Exception {
		login();
		Integer purchaseId = buy("1001");
		assertEquals(Boolean.FALSE, doPurchase(purchaseId));

		pay(purchaseId);
		assertEquals(Boolean.TRUE, doPurchase(purchaseId));
	}

	@Test
	public void emailSubscribeTwice() throws Exception {
		Recorder<EmailSubscribe> first = new Recorder<EmailSubscribe>();
		engine.getEmailSubscribe("lee.wong@example.com", first);
		assertTrue(first.await().isResultSuccessful());

		Recorder<EmailSubscribe> second = new Recorder<EmailSubscribe>();
		engine.getEmailSubscribe("lee.wong@example.com", second);
		assertTrue(second.await().isResultAlreadyExist());
	}

	@Test
	public void databaseResultComesFirstUntilCleaned() throws Exception {
		String[] ended = { "1007" };
		new Recorder<Map<String, Object>[]>().request(ended);

		Recorder<Map<String, Object>[]> cached = new Recorder<Map<String, Object>[]>().request(ended);
		assertEquals(Arrays.asList("database", "web"), cached.order);
		assertEquals(values(cached.web, "name"), values(cached.database, "name"));

		engine.cleanDatabase();
		assertNull(new Recorder<Map<String, Object>[]>().request(ended).database);
	}

	@Test
	public void cleanDatabaseKeepsTheVouchersOfEveryOwnedProduct() throws Exception {
		login();
		pay(buy("1001"));
		engine.getVoucherInfo("1001", null);
		engine.getVoucherInfo("1002", null);
		new Recorder<Map<String, Object>[]>().products();

		engine.cleanDatabase();
		Cursor cursor = application.getContentResolver().query(Voucher.CONTENT_URI, null, null, null, null);
		assertEquals(3, cursor.getCount());
		cursor.close();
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
		assertTrue(((String) result.get("pp_url")).startsWith(server.getBaseUrl() + "/checkout/"));
		return (Integer) result.get("purchaseId");
	}

	private Boolean doPurchase(Integer purchaseId) throws Exception {
		Recorder<Boolean> done = new Recorder<Boolean>();
		engine.doPurchase(purchaseId, done);
		return done.await();
	}

	/**
	 * The payment gateway's confirmation, which the stand-in server takes from its confirm URL.
	 */
	private void pay(Integer purchaseId) throws Exception {
		try (InputStream in = new URL(server.getBaseUrl() + "/confirm?purchaseId=" + purchaseId).openStream()) {
			in.readAllBytes();
		}
	}

	private static Map<String, Object> customer(String email) {
		Map<String, Object> customer = new HashMap<String, Object>();
		customer.put("email", email);
		customer.put("passwd", "secret456");
		customer.put("firstname", "Lee");
		customer.put("lastname", "Wong");
		customer.put("street", "1 Jalan Tun Razak");
		customer.put("city", "Kuala Lumpur");
		customer.put("postcode", "50400");
		customer.put("gender", "0");
		customer.put("language", "en");
		return customer;
	}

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
		T database;
		T web;
		Exception error;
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
			return web;
		}

		@SuppressWarnings("unchecked")
		Recorder<T> request(String[] productIds) throws Exception {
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
			assertNull(error);
		}
	}
}
