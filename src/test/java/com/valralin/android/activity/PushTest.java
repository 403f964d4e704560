/*
 * Each test hands a push intent to IntentReceiver through open(), takes the intent the receiver
 * starts, and builds the screen that intent names to see where the push lands. dealsTabIntent
 * copies every extra of that launch intent onto a DealsListActivity intent, so the list gets
 * exactly what the push carried. ColdMain swaps in a deals tab group that records the children it
 * starts, so a cold start can be checked without running them. setUp gives each test a fresh
 * server and city 1 as the selected city, and the shared server is stopped once after the class.
 */
package com.valralin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.urbanairship.push.PushManager;
import com.valralin.android.AppTestSupport;
import com.valralin.android.IntentReceiver;
import com.valralin.android.StartTour;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import dealserver.DealServer;

/**
 * A push as the user opens it: the receiver brings the main screen forward, the deals tab hands
 * the push's extras to the deals list (the tab groups do not run their children here, so the list
 * is started from the intent the deals tab gives it), which opens the category, the deal or the
 * coupon dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Looked up again in every setUp; the receiver, the clipboard and the intents all use it as
	 * their context.
	 */
	private ValraLinApplication application;

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
		application = AppTestSupport.application();
		// The category positions asserted further down are those of city 1, so every test starts
		// from this city.
		application.setSelectedCity("1", "Kuala Lumpur");
	}

	@AfterClass
	public static void stopServer() {
		// Runs once after all tests of the class, not after each one.
		DealServer.start().stop();
	}

	@Test
	public void pushOpensTheDealsTabAtItsCategory() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Leaving the account tab selected first means the later check on TAB_DEALS only passes if
		// the push itself switched tabs.
		main.get().getTabHost().setCurrentTab(MainActivity.TAB_ACCOUNT);

		Intent launch = open(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra("PositionCategoryId", "3"));
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(launch.hasExtra(MainActivity.EXTRA_IS_PUSH));
		// Only the two bits are masked out, so the launch intent may carry other flags without
		// failing this check.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP,
				launch.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// Hands the launch to the running main screen as a second intent, the way a push opened
		// while the app is up arrives.
		main.newIntent(launch);
		assertEquals(MainActivity.TAB_DEALS, main.get().getTabHost().getCurrentTab());
		assertTrue(ShadowLog.getLogsForTag("GATracker").stream().anyMatch(log -> log.msg.contains("App opened from Push")));

		// The tab group does not start its children here, so the list is built straight from the
		// intent the deals tab would give it.
		DealsListActivity list = Robolectric.buildActivity(DealsListActivity.class, dealsTabIntent(launch)).setup().get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
		// Categories load in the background; the pager has its four pages only once they have
		// arrived.
		AppTestSupport.waitFor(() -> pager.getAdapter().getCount() == 4);
		// city 1's categories: All deals, Food & Drinks, Beauty & Wellness (id 3), Travel
		assertEquals(2, pager.getCurrentItem());
	}

	/** Opened while the app is not running: the main screen is created with the push and ends on what it names. */
	@Test
	public void pushOnAColdStartEndsOnItsCategoryNotOnAllDeals() {
		Intent launch = open(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra("PositionCategoryId", "3"));
		// Only create() runs: the push's extras reach the main screen in its creating intent, not
		// through newIntent.
		ColdMain main = Robolectric.buildActivity(ColdMain.class, new Intent(application, ColdMain.class).putExtras(launch)).create().get();
		// The last child the recording deals tab was asked to start is the screen a cold start
		// ends on.
		Intent last = main.dealsTab.children.get(main.dealsTab.children.size() - 1);
		assertEquals(DealsListActivity.class.getName(), last.getComponent().getClassName());
		assertEquals("3", last.getStringExtra("PositionCategoryId"));
	}

	@Test
	public void pushedDealOpensWithItsCouponToCopy() throws Exception {
		Intent launch = open(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra("DealId", "1002")
				.putExtra("CouponCode", "WELCOME10").putExtra("CouponMessage", "10 off your first deal"));
		DealsListActivity list = Robolectric.buildActivity(DealsListActivity.class, dealsTabIntent(launch)).setup().get();
		// The list opens the deal on its own while it is set up, so the deal screen's intent is
		// waiting to be consumed here.
		Intent deal = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewDealActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("1002", deal.getStringExtra("dealId"));

		ViewDealActivity screen = Robolectric.buildActivity(ViewDealActivity.class, deal).setup().get();
		AlertDialog coupon = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("10 off your first deal", shadowOf(coupon).getMessage());
		// The negative button is the one that copies the code; its click handling is posted, hence
		// the idle below.
		coupon.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted to the main looper, so the clipboard and the toast are filled
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("WELCOME10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(screen.getString(R.string.dialog_coupon_copied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushedCouponAloneShowsOnTheDealsList() throws Exception {
		Intent launch = open(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra("CouponCode", "COFFEE5"));
		// Built only up to create(), so the parent can be attached before the screen starts and
		// shows its dialog.
		ActivityController<DealsListActivity> list = Robolectric.buildActivity(DealsListActivity.class, dealsTabIntent(launch)).create();
		// the deals tab hosts the list; its dialogs show on the tab
		shadowOf(list.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
		list.start().resume().visible();

		AlertDialog coupon = ShadowAlertDialog.getLatestAlertDialog();
		// The push carries a code but no CouponMessage, so the dialog shows the app's own coupon
		// message.
		assertEquals(list.get().getString(R.string.dialog_coupon_message), shadowOf(coupon).getMessage());
	}

	/** The main screen with its deals tab group on screen, which records the children it starts. */
	public static class ColdMain extends MainActivity {
		/**
		 * Stays null until MainActivity first asks for its current activity.
		 */
		StartTour.DealsTab dealsTab;

		@Override
		public Activity getCurrentActivity() {
			// Created lazily on the first call, so every later call returns the same group and its
			// recorded children stay together.
			if (dealsTab == null) {
				dealsTab = Robolectric.buildActivity(StartTour.DealsTab.class).create().get();
			}
			return dealsTab;
		}
	}

	/** The receiver's answer to a push the user opened: the intent it starts. */
	private Intent open(Intent push) {
		// The receiver starts its activity from the application context, so the started intent is
		// read from the application's shadow.
		new IntentReceiver().onReceive(application, push);
		return shadowOf(application).getNextStartedActivity();
	}

	/** What TabDealsActivity.clearDealTabHistoryThenGoToCategoryWithIntent starts. */
	private Intent dealsTabIntent(Intent launch) {
		return new Intent(application, DealsListActivity.class).putExtras(launch);
	}
}
