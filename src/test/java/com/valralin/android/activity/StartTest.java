/*
 * Checks the way into the app under Robolectric: the splash screen opening the main screen with
 * its two tabs, the first-launch screens stacked on top, the splash screen's answer to a status
 * reply, the moved screen's link, the ad conversion URL, and every declared activity inflating a
 * layout. Each test builds activities straight from their intents; started() reads the intents a
 * screen has started, and statusAnswer feeds a JSON reply to the splash screen's inner status task
 * through reflection, so no network answer is waited for. setUp resets the server before each
 * test, and the server is stopped once after the class.
 */
package com.valralin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.InflateException;
import android.view.ViewGroup;

import com.valralin.android.AppTestSupport;
import com.valralin.android.activity.tabs.TabAccountActivity;
import com.valralin.android.activity.tabs.TabActivityGroup;
import com.valralin.android.activity.tabs.TabDealsActivity;
import com.valralin.android.client.my.R;
import com.valralin.android.model.DealData;
import com.valralin.android.model.PurchaseData;
import com.valralin.android.tools.CountryUtils;
import com.valralin.android.tools.MMediaUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

import dealserver.DealServer;

/**
 * The start: splash screen, main screen with its tabs, first-launch email capture and city
 * selection; the moved screen; every screen of the manifest inflating its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
	}

	@AfterClass
	public static void stopServer() {
		DealServer.start().stop();
	}

	@Test
	public void launcherOpensMainScreenWithTabsEmailCaptureAndCitySelection() throws Exception {
		// The status address is not reached here: the splash screen opens the main screen.
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// One-element array so the lambda below can store the intent it finds, letting the test
		// use it after the wait.
		Intent[] next = new Intent[1];
		// The splash screen opens the main screen asynchronously, so the test polls until a
		// started intent shows up.
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// The splash screen finishes itself once it has handed over to the main screen.
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		ShadowTabHost host = shadowOf(main.getTabHost());
		assertEquals(TabDealsActivity.class.getName(), tabIntent(host, "deals").getComponent().getClassName());
		assertEquals(TabAccountActivity.class.getName(), tabIntent(host, "account").getComponent().getClassName());
		assertEquals("deals", main.getTabHost().getCurrentTabTag());
		// Both screens are started by the main screen itself, the email capture first and then
		// city selection.
		assertEquals("[EmailCapture, CitySelectionActivity]", started(main).toString());
	}

	@Test
	public void adConversionUrlCarriesTheGoalIdAndAHexDeviceId() {
		// A fixed ANDROID_ID gives the device id part of the URL a known input.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		String url = MMediaUtils.getURLServerToServer(RuntimeEnvironment.getApplication());
		assertTrue(url, url.contains("goalid=" + CountryUtils.getMillennialMediaGoalId()));
		// Matches an hdid of mmh_ followed by two upper-case hex runs of 32 and 40 characters,
		// with other query parameters allowed after it.
		assertTrue(url, url.matches(".*hdid=mmh_[0-9A-F]{32}_[0-9A-F]{40}(&.*)?"));
	}

	@Test
	public void emailCaptureComesBackUntilPassedThenNever() throws Exception {
		// Each new main screen is checked by the starts it makes during setup, so a pending
		// capture shows up again.
		assertTrue(started(Robolectric.buildActivity(MainActivity.class).setup().get()).contains("EmailCapture"));
		// Closed without subscribing or skipping: still pending.
		assertTrue(started(Robolectric.buildActivity(MainActivity.class).setup().get()).contains("EmailCapture"));

		EmailCapture capture = Robolectric.buildActivity(EmailCapture.class).setup().get();
		// Skipping counts as passing the capture, just as subscribing does; only after that does
		// the main screen stop starting it.
		capture.findViewById(R.id.buttonSkip).performClick();
		assertTrue(capture.isFinishing());
		assertFalse(started(Robolectric.buildActivity(MainActivity.class).setup().get()).contains("EmailCapture"));
	}

	@Test
	public void statusAnswerMovesOnlyWhenIsMoveIsTrue() throws Exception {
		// With is_move false the link is ignored and the splash screen opens the main screen as
		// usual.
		assertEquals(MainActivity.class.getName(), statusAnswer("{\"is_move\":false,\"to_link_android\":\"http://127.0.0.1/new\"}")
				.getComponent().getClassName());

		Intent moved = statusAnswer("{\"is_move\":true,\"to_link_android\":\"http://127.0.0.1/new\"}");
		assertEquals(MoveToEnsogoActivity.class.getName(), moved.getComponent().getClassName());
		assertEquals("http://127.0.0.1/new", moved.getStringExtra(MoveToEnsogoActivity.EXTRA_TO_LINK));
	}

	@Test
	public void movedScreenOpensTheLinkItWasGiven() {
		Intent intent = new Intent().putExtra(MoveToEnsogoActivity.EXTRA_TO_LINK, "http://127.0.0.1/new");
		Activity moved = Robolectric.buildActivity(MoveToEnsogoActivity.class, intent).setup().get();
		// The content frame's first child is the screen's layout, and the clickable view is the
		// layout's first child.
		ViewGroup layout = (ViewGroup) ((ViewGroup) moved.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(0).performClick();

		Intent browser = shadowOf(moved).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/new"), browser.getData());
	}

	@Test
	public void everyActivityOfTheManifestInflatesItsLayout() throws Exception {
		// One deal is shared by the deal and purchase extras below, so the screens that read both
		// see the same product.
		DealData deal = new DealData("1001");
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// The tab groups have no layout: they show their children's windows.
			if (TabActivityGroup.class.isAssignableFrom(type)) {
				continue;
			}
			// Every extra any screen needs goes into one intent, so no screen stops early for a
			// missing extra before it inflates.
			Intent intent = new Intent()
					.putExtra(AbstractDealActivity.EXTRA_DEAL_DATA, deal)
					.putExtra(PaymentOverviewActivity.EXTRA_PURCHASE_DATA, new PurchaseData(deal))
					.putExtra(SlideshowActivity.EXTRA_IMAGE_IDS, new String[] { "deal.jpg" })
					.putExtra(VoucherActivity.EXTRA_PRODUCT_ID, "1002")
					.putExtra(VoucherMapActivity.EXTRA_LATITUDE, 3.15).putExtra(VoucherMapActivity.EXTRA_LONGITUDE, 101.71)
					.putExtra(OrderCommentsActivity.EXTRA_ORDER_COMMENTS, "");
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			try {
				// Only create() runs, so onStart and later steps of a screen are never reached
				// here.
				controller.create();
			} catch (RuntimeException e) {
				// What onCreate does after its layout is not checked here.
				for (Throwable cause = e; cause != null; cause = cause.getCause()) {
					if (cause instanceof Resources.NotFoundException || cause instanceof InflateException) {
						failed.add(type.getSimpleName() + ": " + cause);
					}
				}
			}
			// A screen that threw before setting its content leaves the frame empty and is
			// reported as having no layout.
			if (((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount() == 0) {
				failed.add(type.getSimpleName() + ": no layout");
			}
		}
		// Failures are collected rather than asserted one by one, so one run names every broken
		// screen and comparing with "[]" prints them all.
		assertEquals("[]", failed.toString());
	}

	private static Intent tabIntent(ShadowTabHost host, String tag) {
		// Reads the intent a tab was given as its content, found by the tab's tag.
		return shadowOf(host.getSpecByTag(tag)).getContentAsIntent();
	}

	/** Simple names of the activities started, in start order. */
	private static List<String> started(Activity activity) {
		List<String> names = new ArrayList<String>();
		// getNextStartedActivity consumes the most recent start first, so each name is put at the
		// front to give start order.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			// The greedy pattern strips everything up to the last dot, so ".activity.EmailCapture"
			// becomes "EmailCapture".
			names.add(0, intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
		}
		return names;
	}

	/** What the splash screen opens for a status answer. */
	private static Intent statusAnswer(String json) throws Exception {
		// The activity is only built, not created; onPostExecute needs just an instance to start
		// its next screen from.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).get();
		Class<?> task = Class.forName(SplashScreenActivity.class.getName() + "$CheckStatusMoveToEnsogo");
		// The task is an inner class, so its constructor takes the enclosing splash screen as its
		// one parameter.
		Constructor<?> constructor = task.getDeclaredConstructor(SplashScreenActivity.class);
		constructor.setAccessible(true);
		Method onPostExecute = task.getDeclaredMethod("onPostExecute", JSONObject.class);
		onPostExecute.setAccessible(true);
		// Calls the reply handler directly with the parsed JSON, skipping the background request
		// the task would otherwise make.
		onPostExecute.invoke(constructor.newInstance(splash), new JSONObject(json));
		return shadowOf(splash).getNextStartedActivity();
	}
}
