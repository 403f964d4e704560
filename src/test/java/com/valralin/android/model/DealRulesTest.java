/*
 * Checks the deal-list paging task against a Proxy-made WebServiceInterface that lists 65 ids for
 * any city and category, counts id-list requests and can be switched offline, plus deal countdown,
 * discount, image folder and parceling rules. Each page is queued on a WebServiceEngine and
 * loadPage waits until the callback has appended that page's size to pages, so pages must be
 * loaded in order starting at 1. The static request timestamps of both scroll tasks are reset or
 * edited directly to reach the five-minute cache edges. setUp clears them and builds a fresh proxy
 * and engine for each test.
 */
package com.valralin.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Parcel;
import android.util.SparseArray;

import com.valralin.android.AppTestSupport;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.CityProduct;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.WebServiceEngine;
import com.valralin.android.remote.WebServiceInterface;
import com.valralin.android.remote.tasks.GetDealsFreeScrollTask;
import com.valralin.android.remote.tasks.GetDealsScrollTask;
import com.valralin.android.tools.ImageService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the browse screens rest on: the deal list's pages and its five-minute cache, the
 * countdown of a deal, the image folder a size asks for, and a deal passed between screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DealRulesTest {

	/**
	 * With 65 ids the pages come out as 20, then 40, then the last 5.
	 */
	private static final int IDS = 65;

	private ValraLinApplication application;
	private WebServiceInterface webService;
	private WebServiceEngine engine;
	/** Calls of getDealsFree, the request for a category's whole id list. */
	private final AtomicInteger idListRequests = new AtomicInteger();
	/** Sizes of the pages delivered, in order; -1 for a page without deals. */
	private final List<Integer> pages = new ArrayList<Integer>();
	/** When set, every call fails as it does with the network down. */
	private boolean offline;

	@Before
	public void setUp() {
		application = AppTestSupport.application();
		application.setApiSession("api");
		// The timestamps are static, so a fetch in an earlier test would otherwise make this
		// test's first id list count as redundant.
		GetDealsFreeScrollTask.clearRequestTimestamps();
		webService = listOfIds();
		engine = new WebServiceEngine(application, webService);
	}

	@Test
	public void dealListPagesTwentyThenFortyUntilTheIdsRunOut() throws Exception {
		GetDealsFreeScrollTask task = newTask("1", 7);
		for (int page = 1; page <= 3; page++) {
			loadPage(task, page);
		}
		// 20 + 40 = 60 of the 65 ids, leaving 5 for the third page.
		assertEquals(List.of(20, 40, 5), pages);
		assertFalse(task.hasMoreDealsToDisplay());

		loadPage(task, 4);
		// A fourth page past the end is delivered as null, recorded here as -1.
		assertEquals(-1, (int) pages.get(3));
		// All four pages came from the one id list the first page fetched.
		assertEquals(1, idListRequests.get());
	}

	@Test
	public void dealListIsFetchedAgainAfterFiveMinutesOrInAnotherCity() throws Exception {
		loadPage(newTask("1", 7), 1);
		// A second task for the same city and category within five minutes reuses the stored ids
		// instead of asking again.
		loadPage(newTask("1", 7), 2);
		assertEquals(1, idListRequests.get());

		SparseArray<Long> timestamps = ReflectionHelpers.getStaticField(GetDealsFreeScrollTask.class, "requestTimestamps");
		// Category 7's last fetch set 299000 ms back, one second short of five minutes, still
		// counts as redundant.
		timestamps.put(7, System.currentTimeMillis() - 299000);
		assertTrue(GetDealsFreeScrollTask.isRequestRedundant(7));
		// At exactly 300000 ms the cache has run out, so the next load fetches the id list again,
		// making two requests.
		timestamps.put(7, System.currentTimeMillis() - 300000);
		loadPage(newTask("1", 7), 3);
		assertEquals(2, idListRequests.get());

		// Category 7 was just fetched, yet city 2 still asks again, so the cache holds only for
		// the same city.
		loadPage(newTask("2", 7), 4);
		assertEquals(3, idListRequests.get());
	}

	@Test
	public void storedDealIdsStayWhenAFreshListFails() throws Exception {
		loadPage(newTask("1", 7), 1);
		// Cleared so both tasks below go to the server instead of being answered from the cache.
		GetDealsFreeScrollTask.clearRequestTimestamps();
		offline = true;
		// executeRequest is called directly rather than through the engine, so the proxy's
		// exception reaches the test.
		assertThrows(IllegalStateException.class, () -> newTask("1", 7).executeRequest());
		GetDealsScrollTask.clearRequestTimestamps();
		assertThrows(IllegalStateException.class, () -> new GetDealsScrollTask(webService, application, "1", 7, null).executeRequest());

		Cursor stored = application.getContentResolver().query(CityProduct.CONTENT_URI, null, null, null, null);
		// The one row the first load stored is still there after both failed refreshes.
		assertEquals(1, stored.getCount());
		stored.close();
	}

	@Test
	public void countdownRunsToTheEndDateAndIsZeroOnceItPassed() {
		DealData deal = new DealData("1001");
		deal.setDateTo(System.currentTimeMillis() + 90000);
		long remaining = deal.getRemainingTime();
		// The lower bound leaves a second for the time between setting the end date and reading
		// the countdown.
		assertTrue(remaining > 89000 && remaining <= 90000);

		deal.setDateTo(System.currentTimeMillis() - 1);
		// An end one millisecond in the past gives 0, not a negative time.
		assertEquals(0, (long) deal.getRemainingTime());
	}

	@Test
	public void dealGivenADiscountShowsIt() {
		DealData deal = new DealData("1001", "Deal", "Food", 45.0, false, 25, "", new String[0]);
		assertTrue(deal.hasDiscount());
		assertEquals("25%", deal.getDiscountFormat());
	}

	@Test
	public void imageFolderFollowsEachRequestedWidth() {
		String image = "http://127.0.0.1/sites/default/files/deals/1001-1.png";
		assertEquals("http://127.0.0.1/sites/default/files/imagecache/140x70_android/deals/1001-1.png",
				new ImageService().getUrlForImageId(image, 232, 116));
		assertEquals("http://127.0.0.1/sites/default/files/imagecache/420x210_android/deals/1001-1.png",
				new ImageService().getUrlForImageId(image, 470, 10000));
		// At 1920 wide no folder is inserted and the original URL comes back unchanged.
		assertEquals(image, new ImageService().getUrlForImageId(image, 1920, 10000));
	}

	@Test
	public void dealWithVendorsAndOptionsSurvivesTheParcel() {
		Map<String, Object> vendor = new HashMap<String, Object>();
		vendor.put("name", "Penang Food Walks");
		vendor.put("latitude", 5.4187);
		vendor.put("longitude", 100.3433);
		Map<String, Object> option = new HashMap<String, Object>();
		option.put("productId", "1032");
		option.put("price", 85.0);
		option.put("delivery", "1");
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("productId", "1003");
		result.put("priceDeal", 45.0);
		result.put("dealDateTo", 4102444800000L);
		// Vendors and options are given as arrays of maps, so the nested objects built from them
		// also cross the parcel.
		result.put("vendors", new Map[] { vendor });
		result.put("options", new Map[] { option });

		Parcel parcel = Parcel.obtain();
		new DealData(result).writeToParcel(parcel, 0);
		// Rewinds to the start, since writing left the position at the end and reading would find
		// nothing.
		parcel.setDataPosition(0);
		DealData deal = DealData.CREATOR.createFromParcel(parcel);

		assertEquals("1003", deal.dealId());
		assertEquals(45.0, deal.price(), 0);
		assertEquals(4102444800000L, (long) deal.getDateTo());
		assertEquals(100.3433, deal.getListVendor().get(0).getLongitude(), 0);
		assertEquals("1032", deal.getListOption().get(0).getId());
		assertEquals(85.0, deal.getListOption().get(0).getPrice(), 0);
		// The option's delivery value "1" reads back as having a delivery option.
		assertTrue(deal.getListOption().get(0).hasDeliveryOption());
	}

	private GetDealsFreeScrollTask newTask(String cityId, int category) {
		return new GetDealsFreeScrollTask(webService, application, cityId, category,
				new DataRequestCallback<Map<String, Object>[]>() {
					public void onDatabaseResult(Map<String, Object>[] result) {
					}

					public void onWebServiceResult(Map<String, Object>[] result) {
						// A null result, a page past the last id, is recorded as -1 so that it
						// still counts as a delivered page.
						pages.add(result == null ? -1 : result.length);
					}

					public void onWebServiceException(Exception e) {
						// Any failure reported during paging is turned into an assertion error
						// instead of a recorded page.
						throw new AssertionError(e);
					}
				});
	}

	private void loadPage(GetDealsFreeScrollTask task, final int page) throws Exception {
		engine.addRequest(task);
		// Waits until this load's page is recorded, so page must equal the number of pages loaded
		// so far in this test.
		AppTestSupport.waitFor(() -> pages.size() == page);
	}

	/** A server that lists 65 ids for every city and category and knows each of them. */
	private WebServiceInterface listOfIds() {
		return (WebServiceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebServiceInterface.class }, (proxy, method, args) -> {
					// Checked before any method name, so going offline makes every call fail.
					if (offline) {
						throw new IllegalStateException("offline");
					}
					if (method.getName().equals("getDealsFree")) {
						idListRequests.incrementAndGet();
						String[] ids = new String[IDS];
						for (int i = 0; i < IDS; i++) {
							// Ids run from "5000" to "5064", the same for every city and category.
							ids[i] = String.valueOf(5000 + i);
						}
						return ids;
					}
					if (method.getName().equals("getProductTeaserInfo")) {
						// The second argument holds the ids asked for; each comes back as a
						// product carrying that id and a name.
						String[] ids = (String[]) args[1];
						Map<String, Object>[] products = new Map[ids.length];
						for (int i = 0; i < ids.length; i++) {
							products[i] = new HashMap<String, Object>();
							products[i].put("productId", ids[i]);
							products[i].put("name", "deal " + ids[i]);
						}
						return products;
					}
					// Any other call fails the test, so the tasks can only use these two requests.
					throw new UnsupportedOperationException(method.getName());
				});
	}
}
