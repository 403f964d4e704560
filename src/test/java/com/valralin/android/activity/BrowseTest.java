/*
 * Robolectric tests that drive the app's browse screens against a local DealServer and check what
 * each screen shows and which activity it starts. Each test selects a city on the application and
 * builds an activity. AppTestSupport.waitFor then polls until the asynchronous loads have reached
 * the views, and the test asserts view text, visibility and the intents recorded by the shadows.
 * setUp clears static state that outlives a test, so tests may run in any order. Some tests swap
 * the data engine's private webService for a java.lang.reflect.Proxy that counts or reshapes calls
 * and then delegates to the real service. The helpers at the end find list pages, read adapter
 * rows, press dialog buttons and fake scrolls and swipes.
 */
package com.valralin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valralin.android.AppTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.valralin.android.AppTestSupport;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.activity.tabs.TabActivityGroup;
import com.valralin.android.client.my.R;
import com.valralin.android.database.provider.table.Category;
import com.valralin.android.fragment.DealsListFragment;
import com.valralin.android.model.DealData;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.remote.WebServiceInterface;
import com.valralin.android.remote.tasks.GetDealsFreeScrollTask;
import com.valralin.android.tools.HtmlTextViewHelper;
import com.valralin.android.tools.ImageLoader;
import com.valralin.android.tools.ImageManager;
import com.valralin.android.tools.MenuUtils;
import com.valralin.android.tools.Utils;
import com.valralin.android.view.DealProgressBar;
import com.valralin.android.view.EmptyScreenView;
import com.valralin.android.view.TimerView;
import com.valralin.android.view.TopBarView;
import com.valralin.android.view.VendorView;
import com.zenvavo.remoting.exception.RpcException;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dealserver.DealServer;

/**
 * The browse jobs as a user runs them from their screens, against the stand-in deals server: pick a
 * city, the categories, the deals of each category, a deal with its slideshow, share, options and
 * vendor map, the logo and the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * A fresh server per test. Its base URL builds the expected image, map and share links, and
	 * one test stops it to cut the app off.
	 */
	private DealServer server;
	/**
	 * Holds the selected city, credentials and tab index that the screens read, and gives access
	 * to the data engine whose webService some tests replace.
	 */
	private ValraLinApplication application;

	/**
	 * Runs before every test, so no test sees an earlier test's timestamps, dialog flag or image
	 * loaders.
	 */
	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.freshServer();
		application = AppTestSupport.application();
		// Process-wide state of earlier tests: list timestamps, the open-dialog flag and the image
		// loaders bound to an earlier test's cache folders.
		GetDealsFreeScrollTask.clearRequestTimestamps();
		HandledDataRequestCallback.dialogHasBeenClosed();
		// With the singleton field set to null, the next ImageLoader.getInstance call builds a
		// loader against this test's cache folder.
		ReflectionHelpers.setStaticField(ImageLoader.class.getDeclaredField("instance"), null);
		// The destroy call is guarded by isInited, so it runs only when an earlier test set that
		// loader up.
		if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		}
	}

	@AfterClass
	public static void stopServer() {
		DealServer.start().stop();
	}

	// ---- 5 pick a city

	@Test
	public void pickCityMarksTheCurrentOneStoresTheTapAndWipesCategories() throws Exception {
		// The current city is Penang (id "2"), so that row alone must come out marked as selected.
		application.setSelectedCity("2", "Penang");
		// Fills the category table for the current city first, so the assertion after the tap can
		// show that the tap emptied it.
		loadCategoriesOf("2");
		CitySelectionActivity activity = Robolectric.buildActivity(CitySelectionActivity.class).setup().get();
		final ListView list = activity.getListView();
		// The city list fills asynchronously, so the test waits until the adapter holds all three
		// cities.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

		assertEquals(Arrays.asList("Johor Bahru", "Kuala Lumpur", "Penang"), column(list, "name"));
		// Only the third row, Penang, matches the id set above.
		assertEquals(Arrays.asList(false, false, true), column(list, "selected"));

		// Row 0 is Johor Bahru; the assertions that follow show its id is "3" and that the tap
		// stores both id and name.
		shadowOf(list).performItemClick(0);
		assertEquals("3", application.getSelectedCityId());
		assertEquals("Johor Bahru", application.getSelectedCityName());
		// Changing the city deletes the stored categories of the old one.
		assertEquals(0, count(application.getContentResolver().query(Category.CONTENT_URI, null, null, null, null)));
		assertTrue(activity.isFinishing());
	}

	// ---- 6 categories of the city

	@Test
	public void categoriesUnderTheirHeaderOpenTheDealListAtTheTappedOne() throws Exception {
		application.setSelectedCity("3", "Johor Bahru");
		// Only created, never set up; it serves purely as the parent that receives
		// startChildActivity.
		RecordingGroup group = Robolectric.buildActivity(RecordingGroup.class).create().get();
		CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.categoryList);
		// The adapter count includes the header view: one header plus two categories gives 3.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

		assertEquals(1, list.getHeaderViewsCount());
		// Child 0 is the header, so the category rows start at child 1.
		assertEquals("All deals", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		assertEquals("Travel & Activities", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());

		// The list runs as the child of the deals tab's group.
		shadowOf(activity).setParent(group);
		// List position 2 is the second category. With one header in front it becomes the
		// "position" extra 1, and categories.get(1) carries id 4.
		shadowOf(list).performItemClick(2);
		assertEquals("DealsListActivity", group.childId);
		assertEquals(1, group.childIntent.getIntExtra("position", -1));
		List<Map<String, Object>> categories = (List<Map<String, Object>>) group.childIntent.getSerializableExtra("categories");
		// The id is stored as an Integer by the screen, so it compares equal to the boxed 4.
		assertEquals(4, categories.get(1).get("categoryId"));
	}

	// ---- 7 deals of the city by category

	@Test
	public void firstRunListsTheDealsOfEachCategoryAndOpensOne() throws Exception {
		application.setSelectedCity("1", "Kuala Lumpur");
		DealsListActivity activity = Robolectric.buildActivity(DealsListActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager has one page per category (4 here), and category 1, "All deals", must have its
		// six deals loaded before the rows are read.
		AppTestSupport.waitFor(() -> pager.getAdapter().getCount() == 4 && dealNames(page(activity, 1)).size() == 6);
		assertFalse(activity.isFinishing());

		View indicator = activity.findViewById(R.id.indicator);
		assertEquals("All deals", ((TextView) indicator.findViewById(R.id.title)).getText().toString());
		View row = page(activity, 1).getListView().getChildAt(0);
		assertEquals("Nasi lemak set for two", text(row, R.id.dealDescription));
		assertEquals("RM16.00", text(row, R.id.dealPrice));
		assertEquals("50%", text(row, R.id.dealDiscountPercent));
		assertEquals("42", text(row, R.id.dealQtySold));
		// Each row's image view carries a novoda ImageTag whose URL points at the server's 140x70
		// image cache path for the deal's first picture.
		assertEquals(server.getBaseUrl() + "/sites/default/files/imagecache/140x70_android/deals/1001-1.png",
				((com.novoda.imageloader.core.model.ImageTag) row.findViewById(R.id.dealImage).getTag()).getUrl());

		// Swipe on to the next category with the title bar's arrow.
		indicator.findViewById(R.id.forward).performClick();
		AppTestSupport.waitFor(() -> dealNames(page(activity, 2)).size() == 2);
		assertEquals("Food & Drinks", ((TextView) indicator.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Nasi lemak set for two", "Roasted coffee beans, 1 kg, delivered"), dealNames(page(activity, 2)));

		ListView list = page(activity, 2).getListView();
		// Position 1 on the Food & Drinks page is the coffee beans deal, which the next lines show
		// has id 1005.
		shadowOf(list).performItemClick(1);
		Intent deal = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewDealActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("1005", ((DealData) deal.getParcelableExtra("dealData")).dealId());

		// The left button goes back to city selection and finishes this screen rather than
		// stacking the new one on top of it.
		activity.findViewById(R.id.leftButton).performClick();
		assertEquals(CitySelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void categoryWithoutDealsShowsTheEmptyScreen() throws Exception {
		application.setSelectedCity("2", "Penang");
		// The list is opened on a single category whose server list has no deals.
		final DealsListActivity activity = listOf(category(3, "Beauty & Wellness")).get();
		final TextView empty = (TextView) activity.findViewById(R.id.emptyScreenText);
		// Waits for the empty screen's text, because the empty state appears only after the load
		// ends with nothing.
		AppTestSupport.waitFor(() -> activity.getString(R.string.no_deal_available_title).equals(empty.getText().toString()));

		assertEquals(0, page(activity, 3).getListView().getAdapter().getCount());
		// Visibility is checked on the container of the text view, which is the view shown or
		// hidden as a whole.
		assertEquals(View.VISIBLE, ((View) empty.getParent()).getVisibility());
	}

	/**
	 * Within five minutes of its fetch a category shows its stored copy; once that fetch is older,
	 * or none was made in this process (MainActivity's end clears the stamps), the server is asked
	 * again, even when every deal of the category is stored.
	 */
	@Test
	public void storedCategoryIsAskedOfTheServerAgainOnceItsFetchIsStale() throws Exception {
		// Tests the freshness rule on the category list by counting getDealsFree calls.
		application.setSelectedCity("1", "Kuala Lumpur");
		final AtomicInteger idLists = new AtomicInteger();
		final WebServiceInterface real = ReflectionHelpers.getField(application.getDataEngine(), "webService");
		// The proxy counts the id-list calls and then hands every call unchanged to the real
		// service.
		ReflectionHelpers.setField(application.getDataEngine(), "webService", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebServiceInterface.class }, (proxy, method, args) -> {
					if (method.getName().equals("getDealsFree")) {
						idLists.incrementAndGet();
					}
					try {
						return method.invoke(real, args);
					} catch (InvocationTargetException e) {
						// Unwrapping InvocationTargetException makes the caller see the real
						// service's own exception rather than the reflection wrapper.
						throw e.getCause();
					}
				}));
		ActivityController<DealsListActivity> list = listOf(category(2, "Food & Drinks"));
		AppTestSupport.waitFor(() -> dealNames(page(list.get(), 2)).size() == 2);
		// One fetch for the first display of the category.
		assertEquals(1, idLists.get());

		// Clearing the stamps acts as though no fetch was made in this process, so the next resume
		// must ask the server again although the deals are stored.
		GetDealsFreeScrollTask.clearRequestTimestamps();
		list.pause().resume();
		// The second call happens and the list still shows the same two deals afterwards.
		AppTestSupport.waitFor(() -> idLists.get() == 2 && dealNames(page(list.get(), 2)).size() == 2);
	}

	/**
	 * The list pages through the ids: twenty first, the next forty once scrolled past half, and a
	 * page that failed neither stops the following scrolls nor is skipped.
	 */
	@Test
	public void nextPageWhenScrolledPastHalfAlsoAfterAFailedPage() throws Exception {
		// Tests paging through the list by counting teaser-info calls and switching failures on
		// and off through the two atomics.
		application.setSelectedCity("1", "Kuala Lumpur");
		final AtomicBoolean failing = new AtomicBoolean();
		final AtomicInteger pages = new AtomicInteger();
		final WebServiceInterface real = ReflectionHelpers.getField(application.getDataEngine(), "webService");
		// The server's running deals, named over and over, so that the list has pages to scroll to.
		WebServiceInterface padded = (WebServiceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebServiceInterface.class }, (proxy, method, args) -> {
					try {
						if (method.getName().equals("getDealsFree")) {
							// The real id list is stretched to 110 entries by cycling through it.
							// With six real ids, entry 7 is ids[1]. The real call must return at
							// least one id, because the modulo divides by its length.
							String[] ids = (String[]) method.invoke(real, args);
							String[] many = new String[110];
							for (int i = 0; i < many.length; i++) {
								many[i] = ids[i % ids.length];
							}
							return many;
						}
						if (method.getName().equals("getProductTeaserInfo")) {
							// Every page of deal details is one getProductTeaserInfo call, so this
							// counts pages, including failed ones.
							pages.incrementAndGet();
							if (failing.get()) {
								// The failure is thrown from inside the proxy, so it reaches the
								// app the way a service error would.
								throw new RpcException(1210, "connection lost");
							}
						}
						return method.invoke(real, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		ReflectionHelpers.setField(application.getDataEngine(), "webService", padded);
		final DealsListActivity activity = listOf(category(1, "All deals")).get();
		// The first page holds twenty deals.
		AppTestSupport.waitFor(() -> dealNames(page(activity, 1)).size() == 20);

		final ListView list = page(activity, 1).getListView();
		scrollToEnd(list);
		// Scrolling past half loads the next forty: 20 + 40 = 60, after two page calls.
		AppTestSupport.waitFor(() -> dealNames(page(activity, 1)).size() == 60);
		assertEquals(2, pages.get());

		failing.set(true);
		scrollToEnd(list);
		// The failed page is reported with a dialog. Pressing its negative button dismisses it
		// without a retry, and the page count becomes 3.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, pages.get());

		failing.set(false);
		scrollToEnd(list);
		// The next scroll asks again for the page that failed. A fourth call brings the list to 60
		// + 40 = 100, so the failed page was not skipped.
		AppTestSupport.waitFor(() -> pages.get() == 4 && dealNames(page(activity, 1)).size() == 100);
	}

	/**
	 * A list page outlives a turned screen and a change of city: the new screen shows its deals and
	 * ends its progress with the page's load, and the page then lists the new city's deals.
	 */
	@Test
	public void listPageKeptAcrossATurnAndACityChange() throws Exception {
		// Checks that a list page survives a recreated activity and then reloads for a new city.
		application.setSelectedCity("1", "Kuala Lumpur");
		ActivityController<DealsListActivity> list = listOf(category(2, "Food & Drinks"));
		AppTestSupport.waitFor(() -> dealNames(page(list.get(), 2)).size() == 2);

		// recreate destroys the activity and builds a new one, as a screen rotation would.
		list.recreate();
		// The top bar is looked up after recreate because the old activity's views are gone.
		TopBarView topBar = list.get().findViewById(R.id.topBar);
		// The new screen must show the kept page's deals and must also stop its progress indicator
		// once that load ends.
		AppTestSupport.waitFor(() -> dealNames(page(list.get(), 2)).size() == 2 && !topBar.isInProgress());

		application.setSelectedCity("2", "Penang");
		// The new city is picked up on resume, and the same page then lists Penang's deals.
		list.pause().resume();
		AppTestSupport.waitFor(() -> dealNames(page(list.get(), 2)).contains("Georgetown hawker food tour"));
	}

	// ---- 8 a deal

	@Test
	public void dealShowsItsFiguresTabsAndVendorsAndBuyAsksForLogin() throws Exception {
		// openDeal waits until the deal content is visible, so every field below has been filled.
		ViewDealActivity activity = openDeal("1", "1001");

		assertEquals("RM16.00", text(activity, R.id.price));
		assertEquals("42", text(activity, R.id.sold));
		assertEquals("50%", text(activity, R.id.dealDiscountPercent));
		// The days part of the timer shows, which the later timer test ties to more than a day
		// remaining.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.timer_days).getVisibility());
		assertEquals("Nasi lemak set for two", text(activity, R.id.tabContent1));
		// The second tab is a WebView; the test reads the HTML last loaded into it.
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.tabContent2)).getLastLoadDataWithBaseURL().data
				.contains("Dine in only"));
		LinearLayout vendors = (LinearLayout) activity.findViewById(R.id.listViewVendor);
		assertEquals(2, vendors.getChildCount());
		assertEquals("Warung Pagi", text(vendors.getChildAt(0), R.id.vendorName));

		// Without stored credentials, Buy goes to login. Login is told which class to forward to
		// and receives the deal.
		activity.findViewById(R.id.buyButton).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(ViewDealActivity.PAYMENT_OVERVIEW_ACTIVITY_CLASS, login.getStringExtra("forwardClass"));
		assertEquals("1001", ((DealData) login.getParcelableExtra("dealData")).dealId());

		// With both username and password set, the same button goes straight to the payment
		// overview.
		application.setCustomerUsername("anna.tan@example.com");
		application.setCustomerPassword("secret123");
		activity.findViewById(R.id.buyButton).performClick();
		assertEquals(PaymentOverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dealLoadsThenShowsNoDealWhenTheServerIsGoneAndCancelled() throws Exception {
		application.setSelectedCity("1", "Kuala Lumpur");
		// The server is stopped before the screen is built, so every request fails.
		server.stop();
		Intent intent = new Intent(application, ViewDealActivity.class).putExtra("dealId", "1001");
		ViewDealActivity activity = Robolectric.buildActivity(ViewDealActivity.class, intent).setup().get();
		// The loading view shows at once, before the request has failed.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingDeals).getVisibility());

		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Pressing the negative button on the error dialog gives up, and the screen swaps loading
		// for the no-deal view.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noDeals).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.loadingDeals).getVisibility());
	}

	@Test
	public void dealTheServerDoesNotKnowShowsTheNoDealScreen() throws Exception {
		application.setSelectedCity("1", "Kuala Lumpur");
		// An id the server does not know ends on the no-deal screen without any dialog.
		Intent intent = new Intent(application, ViewDealActivity.class).putExtra("dealId", "9999");
		ViewDealActivity activity = Robolectric.buildActivity(ViewDealActivity.class, intent).setup().get();
		AppTestSupport.waitFor(() -> activity.findViewById(R.id.noDeals).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.loadingDeals).getVisibility());
	}

	// ---- 9 slideshow

	@Test
	public void slideshowWalksThroughTheDealImagesCachedOnDisk() throws Exception {
		// Opens the deal so its images and the slideshow intent come from the server's data.
		ViewDealActivity deal = openDeal("1", "1001");
		deal.findViewById(R.id.productImage).performClick();
		Intent intent = shadowOf(deal).getNextStartedActivity();
		// The slideshow receives the deal's two image ids in the intent extra.
		assertEquals(2, intent.getStringArrayExtra(SlideshowActivity.EXTRA_IMAGE_IDS).length);

		final SlideshowActivity activity = Robolectric.buildActivity(SlideshowActivity.class, intent).setup().get();
		final ImageView first = (ImageView) activity.findViewById(R.id.productImage1);
		final ImageView second = (ImageView) activity.findViewById(R.id.productImage2);
		// The first image lands on the second image view, because the two views take turns from
		// the start.
		AppTestSupport.waitFor(() -> second.getDrawable() != null);
		// Idling the main looper for a second lets the fade animation finish before the arrows are
		// checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// On the first image there is nothing to the left, so the left arrow is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrowLeft).getVisibility());

		// The image views take turns: the next image fades in on the other one.
		activity.findViewById(R.id.arrowRight).performClick();
		AppTestSupport.waitFor(() -> first.getDrawable() != null);
		// Both images are now in the images cache folder, one file each.
		assertEquals(2, cachedFiles(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrowLeft).getVisibility());
		// On the last of the two images the right arrow hides and the left one shows.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrowRight).getVisibility());

		// Once the fade is over, a swipe to the right goes back to the first image.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A rightward swipe from x 20 to x 300 steps back one image, so the left arrow is hidden
		// again.
		swipe(activity.findViewById(R.id.productImage1), 20, 300);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrowLeft).getVisibility());
		activity.findViewById(R.id.slideshowFinishButton).performClick();
		assertTrue(activity.isFinishing());
	}

	// ---- 10 share

	@Test
	public void shareSendsTheDealNameAndLinkThroughAChooser() throws Exception {
		ViewDealActivity activity = openDeal("1", "1001");
		// The top bar's right button is the share action.
		activity.findViewById(R.id.rightButton).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the deal name, a blank line, and the server's /deals/<id> link.
		assertEquals("Nasi lemak set for two\n\n" + server.getBaseUrl() + "/deals/1001", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- 12 options

	@Test
	public void optionsListTheirPricesAndCheckOutTheChosenOne() throws Exception {
		// Deal 1003 in city "2" has options, so Buy opens the options screen instead of login.
		ViewDealActivity deal = openDeal("2", "1003");
		deal.findViewById(R.id.buyButton).performClick();
		Intent intent = shadowOf(deal).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());

		// Credentials are set before the options screen is built, so choosing an option checks out
		// directly.
		application.setCustomerUsername("anna.tan@example.com");
		application.setCustomerPassword("secret123");
		OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		LinearLayout options = (LinearLayout) activity.findViewById(R.id.optionsList);
		assertEquals(2, options.getChildCount());
		assertEquals("Tour for two", text(options.getChildAt(1), R.id.name));
		// Each option row shows its own name and its price formatted like the deal price.
		assertEquals("RM85.00", text(options.getChildAt(1), R.id.price));

		options.getChildAt(1).performClick();
		Intent checkout = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaymentOverviewActivity.class.getName(), checkout.getComponent().getClassName());
		// The checkout receives the option's own DealData (id 1032, price 85), not the parent
		// deal.
		DealData option = checkout.getParcelableExtra("dealData");
		assertEquals("1032", option.dealId());
		assertEquals(85.0, option.price(), 0);
		// The intent that opened the options screen still carries the parent deal.
		assertEquals("1003", ((DealData) intent.getParcelableExtra("dealData")).dealId());
	}

	// ---- 11 vendor on a map

	@Test
	public void vendorMapMarksTheVendorAndRoutesThere() throws Exception {
		ViewDealActivity deal = openDeal("1", "1001");
		// The vendor's static map comes from the server.
		final String mapUrl = Utils.getGoogleMapsUrl(deal, 3.1457, 101.7082, VendorView.VENDOR_MAP_WIDTH, VendorView.VENDOR_MAP_HEIGHT);
		// Waits until the map image is on disk, so the vendor row is fully loaded before it is
		// tapped.
		AppTestSupport.waitFor(() -> com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(mapUrl).exists());
		((LinearLayout) deal.findViewById(R.id.listViewVendor)).getChildAt(0).findViewById(R.id.staticmap).performClick();
		Intent intent = shadowOf(deal).getNextStartedActivity();

		VoucherMapActivity activity = Robolectric.buildActivity(VoucherMapActivity.class, intent).setup().get();
		List<Overlay> overlays = ((MapView) activity.findViewById(R.id.mapview)).getOverlays();
		// the vendor's position in microdegrees, as VoucherMapActivity hands it to the marker
		GeoPoint marker = ReflectionHelpers.getField(((VoucherMapActivity.SimpleOverlay) overlays.get(0)).createItem(0), "mPoint");
		// 3.1457 degrees times 1,000,000 gives 3145700, and 101.7082 gives 101708200.
		assertEquals(3145700, (int) ReflectionHelpers.getField(marker, "mLatitudeE6"));
		assertEquals(101708200, (int) ReflectionHelpers.getField(marker, "mLongitudeE6"));
		assertTrue(overlays.get(1) instanceof com.google.android.maps.MyLocationOverlay);

		// The test environment reports no location fix, so the my-location button only shows a
		// toast.
		activity.onMyLocationButtonClick(null);
		assertEquals(activity.getString(R.string.voucher_map_location_not_detected), ShadowToast.getTextOfLatestToast());
		activity.onRouteButtonClick(null);
		// With no activity checks, the route button starts a navigation intent to the vendor's
		// coordinates.
		assertEquals("google.navigation:q=3.1457,101.7082", shadowOf(activity).getNextStartedActivity().getDataString());
		// From here Robolectric requires a resolvable activity for each start. None handles the
		// navigation URI, so the screen falls back to a toast.
		shadowOf(application).checkActivities(true);
		activity.onRouteButtonClick(null);
		assertEquals(activity.getString(R.string.voucher_map_no_navigation), ShadowToast.getTextOfLatestToast());
	}

	// ---- 33 home, 34 menu

	@Test
	public void logoGoesHomeAndTheMenuLogsInOutAndContacts() throws Exception {
		application.setSelectedCity("1", "Kuala Lumpur");
		// Tab index 1 is set first, so the logo's reset to 0 can be seen.
		application.setTabIndex("MainActivity", 1);
		DealsListActivity activity = Robolectric.buildActivity(DealsListActivity.class).setup().get();

		activity.findViewById(R.id.logo).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The home intent clears the stack above MainActivity and asks for the category view.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(home.getBooleanExtra("category", false));
		assertEquals(Integer.valueOf(0), application.getTabIndex("MainActivity"));

		RoboMenu menu = new RoboMenu(activity);
		// Logged out, preparing the menu offers login.
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(MenuUtils.ID_LOGIN));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The contact item is added by hand through MenuUtils before it is selected.
		MenuUtils.addContactMenuItem(menu);
		activity.onOptionsItemSelected(menu.findItem(MenuUtils.ID_CONTACT));
		// The contact action starts a chooser; the wrapped intent is the ACTION_SEND.
		Intent contact = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, contact.getAction());

		application.setCustomerUsername("anna.tan@example.com");
		application.setCustomerPassword("secret123");
		// With credentials stored, preparing the menu again offers logout instead.
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(MenuUtils.ID_LOGOUT));
		// Logout asks for confirmation, and only the positive button clears the credentials.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(application.hasCustomerCredentials());
	}

	// ---- rules

	/** The slideshow's image base class reports resume and pause as such to the lifecycle callbacks. */
	@Test
	public void slideshowResumesAndPausesAsAnActivity() throws Exception {
		// Records only start, resume, pause and stop, so their order can be compared as one list.
		final List<String> events = new ArrayList<String>();
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) { events.add("started"); }
			public void onActivityResumed(Activity a) { events.add("resumed"); }
			public void onActivityPaused(Activity a) { events.add("paused"); }
			public void onActivityStopped(Activity a) { events.add("stopped"); }
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		Intent intent = new Intent(application, SlideshowActivity.class).putExtra(SlideshowActivity.EXTRA_IMAGE_IDS,
				new String[] { server.getBaseUrl() + "/sites/default/files/deals/1002-1.png" });
		// setup runs create, start and resume; pause and stop then follow.
		Robolectric.buildActivity(SlideshowActivity.class, intent).setup().pause().stop();

		assertEquals(Arrays.asList("started", "resumed", "paused", "stopped"), events);
	}

	/** A cached picture taller than the text's box is scaled down to the box's height. */
	@Test
	public void tallImageInDealTextKeepsToTheBoxHeight() throws Exception {
		String url = server.getBaseUrl() + "/images/tall.png";
		// The file is placed where the image cache looks for this URL: the images folder, named by
		// Utils.encryptElementMD5 of the address.
		File file = new File(application.getCacheDir(), "images/" + Utils.encryptElementMD5(url));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A 600 by 1200 picture, twice as tall as it is wide.
		Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();

		Spanned text = new HtmlTextViewHelper(application, 300).fromHtml("<img src=\"" + url + "\">",
				new ImageManager(application), false);
		// The drawable keeps the 1:2 shape at 195 by 390, scaled down from 600 by 1200.
		assertEquals(new Rect(0, 0, 195, 390), text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable().getBounds());
	}

	/** An image address whose query has a bare or repeated parameter is looked up without the ignored one. */
	@Test
	public void imageCacheKeyLeavesOutIgnoredParametersOfAnyQuery() throws Exception {
		ImageLoader loader = ImageLoader.getInstance(application);
		// Parameters named udid are dropped from the query before the cache key is made.
		loader.setIgnoreAttributes(new String[] { "udid" });
		String image = server.getBaseUrl() + "/sites/default/files/deals/1001-1.png?";
		// The stored key is the address with id=7&id=8&zoom and no udid.
		File file = new File(application.getCacheDir(), "images/" + Utils.encryptElementMD5(image + "id=7&id=8&zoom"));
		file.getParentFile().mkdirs();
		file.createNewFile();
		// Removing udid=x and the empty trailing parameter leaves id=7&id=8&zoom. That matches the
		// stored key, including the repeated id and the bare zoom.
		assertTrue(loader.isImageCached(image + "id=7&id=8&udid=x&zoom&"));
		// Without id=7 the key differs, so the same stored file does not count as cached.
		assertFalse(loader.isImageCached(image + "id=8&udid=x&zoom"));
		// Drops the loader set up here, so no later test inherits its ignore list.
		ReflectionHelpers.setStaticField(ImageLoader.class.getDeclaredField("instance"), null);
	}

	@Test
	public void viewsMadeInCodeDrawAndTakeTheirContent() {
		// Drawing onto a 200 by 20 bitmap must finish without an exception; nothing else is
		// checked.
		new DealProgressBar(application).draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));

		EmptyScreenView empty = new EmptyScreenView(application);
		// Zero is passed for the two other content arguments, and only the title is set.
		empty.setContent(0, R.string.no_deal_available_title, 0);
		assertEquals(application.getString(R.string.no_deal_available_title), text(empty, R.id.emptyScreenText));
	}

	@Test
	public void timerShowsTheDaysAgainWhenRestartedWithMoreThanADay() {
		TimerView timer = new TimerView(application);
		// 3,600,000 ms is one hour, less than a day, so the days field stays hidden.
		timer.startTimer(3600000L);
		assertEquals(View.GONE, timer.findViewById(R.id.timer_days).getVisibility());
		// 3 × 86,400,000 ms is three days; restarting the same timer must bring the days field and
		// its divider back.
		timer.startTimer(3 * 86400000L);
		assertEquals(View.VISIBLE, timer.findViewById(R.id.timer_days).getVisibility());
		assertEquals(View.VISIBLE, timer.findViewById(R.id.timer_divider).getVisibility());
		// Stops the timer started above.
		timer.pauseTimer();
	}

	@Test
	public void topBarIsInProgressFromStartToStop() {
		TopBarView bar = new TopBarView(application, Robolectric.buildAttributeSet().build());
		// Started twice but stopped once, and the bar still ends not in progress, so starts are
		// not counted.
		bar.startProgress();
		bar.startProgress();
		assertTrue(bar.isInProgress());
		bar.stopProgress();
		assertFalse(bar.isInProgress());
	}

	// ---- helpers

	/** A tab group that records the child it is asked to start: the host runs no child activities. */
	public static class RecordingGroup extends TabActivityGroup {
		/**
		 * The id and intent of the last startChildActivity call, read by the category test.
		 */
		String childId;
		Intent childIntent;

		@Override
		public void startChildActivity(String id, Intent intent) {
			childId = id;
			childIntent = intent;
		}
	}

	private ViewDealActivity openDeal(String cityId, String dealId) throws Exception {
		// The city name is only a label here; the deal lookup goes by the city id.
		application.setSelectedCity(cityId, "city " + cityId);
		Intent intent = new Intent(application, ViewDealActivity.class).putExtra("dealId", dealId);
		final ViewDealActivity activity = Robolectric.buildActivity(ViewDealActivity.class, intent).setup().get();
		// The content view appears only once the deal has loaded, so callers can read the fields
		// straight away.
		AppTestSupport.waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		return activity;
	}

	private void loadCategoriesOf(String cityId) throws Exception {
		final AtomicBoolean loaded = new AtomicBoolean();
		// Runs the real category request, so the category table holds rows before the test depends
		// on it.
		application.getDataEngine().getCategories(cityId, new DataRequestCallback<Map<String, Object>[]>() {
			// The stored result is ignored; the test waits for the server's answer.
			public void onDatabaseResult(Map<String, Object>[] result) {
			}

			public void onWebServiceResult(Map<String, Object>[] result) {
				loaded.set(true);
			}

			public void onWebServiceException(Exception e) {
				// A failed request fails the test instead of leaving waitFor to time out.
				throw new AssertionError(e);
			}
		});
		AppTestSupport.waitFor(loaded::get);
		// Makes sure the request really stored categories, so a later count of 0 can only come
		// from wiping them.
		assertTrue(count(application.getContentResolver().query(Category.CONTENT_URI, null, null, null, null)) > 0);
	}

	/** The deal-list screen showing just that category. */
	private ActivityController<DealsListActivity> listOf(Map<String, Object> category) {
		Intent intent = new Intent(application, DealsListActivity.class)
				.putExtra("categories", new ArrayList<Map<String, Object>>(Arrays.asList(category)));
		return Robolectric.buildActivity(DealsListActivity.class, intent).setup();
	}

	private static Map<String, Object> category(int id, String name) {
		Map<String, Object> category = new HashMap<String, Object>();
		// The id is boxed as an Integer, as the screens read it back.
		category.put("categoryId", id);
		category.put("name", name);
		return category;
	}

	/** The list page of the category with this id, or null while the pager has not made it. */
	private static DealsListFragment page(DealsListActivity activity, int categoryId) {
		// The support FragmentManager keeps its active fragments in the private mActive list,
		// which can be null before any fragment is added.
		List<Fragment> active = ReflectionHelpers.getField(activity.getSupportFragmentManager(), "mActive");
		for (Fragment fragment : active == null ? new ArrayList<Fragment>() : active) {
			// Fragments without a view are skipped, so a page counts only once its list exists.
			if (fragment instanceof DealsListFragment && fragment.getView() != null
					&& fragment.getArguments().getInt("category") == categoryId) {
				return (DealsListFragment) fragment;
			}
		}
		return null;
	}

	/** Names of the deals a list page shows; none while the page is not made yet. */
	private static List<String> dealNames(DealsListFragment page) {
		List<String> names = new ArrayList<String>();
		// A null page gives an empty list, so a waitFor condition on the size just stays false
		// until the page exists.
		if (page == null) {
			return names;
		}
		ListView list = page.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Null adapter items are skipped, so only filled entries count.
			if (item != null) {
				names.add((String) ((Map<String, Object>) item).get("name"));
			}
		}
		return names;
	}

	/** Presses a dialog button; the dialog handles the press on the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the button's handler before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls to the last deal (the footer below it is not selectable) and lets the list settle. */
	private static void scrollToEnd(ListView list) {
		// The footer row is the last list position, so count - 2 is the last deal. With 20 deals
		// and a footer, count is 21 and the selection lands on 19.
		list.setSelection(list.getCount() - 2);
		ShadowLooper.idleMainLooper();
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// The list's own scroll listener is fed an idle state directly, so it judges the new
		// position as a scroll that has ended.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static List<Object> column(ListView list, String key) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row must be a Map, otherwise the cast throws.
			values.add(((Map<String, Object>) list.getAdapter().getItem(i)).get(key));
		}
		return values;
	}

	private static void swipe(View view, float fromX, float toX) {
		long start = SystemClock.uptimeMillis();
		// Down, move and up all keep y at 100 and happen within 20 ms; a swipe from 20 to 300
		// moves through x 160.
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static int cachedFiles(Activity activity) {
		String[] files = new File(activity.getCacheDir(), "images").list();
		// list returns null when the images folder does not exist yet, which counts as 0 files.
		return files == null ? 0 : files.length;
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		// Each cursor is closed once it has been counted.
		cursor.close();
		return count;
	}
}
