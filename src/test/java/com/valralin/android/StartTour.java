/*
 * Runs the app's first launch in one test, handing each screen's intent on by hand. The splash's
 * started intent builds MainActivity, and the intents MainActivity started build the city
 * selection and the email capture. The deals tab spec's intent builds DealsTab, whose recorded
 * children build the category list and the deal list inside the main screen's tab content. show
 * and print idle the looper and dump the visible texts, and show also writes a PNG. click finds
 * rows through that same text dump.
 */
package com.valralin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valralin.android.activity.CategoryListActivity;
import com.valralin.android.activity.CitySelectionActivity;
import com.valralin.android.activity.DealsListActivity;
import com.valralin.android.activity.EmailCapture;
import com.valralin.android.activity.MainActivity;
import com.valralin.android.activity.SplashScreenActivity;
import com.valralin.android.activity.tabs.TabDealsActivity;
import com.valralin.android.client.my.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import dealserver.DealServer;

/**
 * The start, as a user sees it on a first launch, against the stand-in deals server: the splash
 * screen, the main screen and its two tabs, the city selection and the email capture it opened,
 * then the deals tab's category list and the deal list of a tapped category. Prints what each
 * screen shows and saves a PNG of each in the build directory. Not part of the test run: README,
 * "Start".
 *
 * It does only what the host does: Robolectric records the intents of tabs and tab groups without
 * running them, so each child is started here from the intent it was given (DealsTab records the
 * deals tab group's children), and the paused main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTour {

	/**
	 * Both values must match text in a row that the server's lists produce, or click fails.
	 */
	private static final String CITY = "Kuala Lumpur";
	private static final String CATEGORY = "Food & Drinks";

	/** The deals tab group; records the children it is asked to start. */
	public static class DealsTab extends TabDealsActivity {
		/**
		 * Index 0 is the root child started at create; index 1 is the screen opened by tapping a
		 * category. The test reads both by these positions.
		 */
		public final List<Intent> children = new ArrayList<Intent>();

		@Override
		public void startChildActivity(String id, Intent intent) {
			// Records instead of starting; startInTab starts the child later.
			children.add(intent);
		}
	}

	@Test
	public void tour() throws Exception {
		DealServer server = AppTestSupport.freshServer();
		System.out.println("deals server at " + server.getBaseUrl());

		// Launcher: the status address is not reached here, so the splash screen opens the main screen.
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		show("1-splash", splash);
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it polled. getNextStartedActivity removes that
		// intent, so the intent has to be kept when it is found.
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		System.out.println("   opens " + name(next[0]));

		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		MainActivity main = mainController.get();
		TabHost host = main.getTabHost();
		for (String tag : new String[] { "deals", "account" }) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host).getSpecByTag(tag));
			View indicator = spec.getIndicatorAsView();
			System.out.println("   tab " + tag + " [" + ((TextView) indicator.findViewById(android.R.id.title)).getText()
					+ "] -> " + name(spec.getContentAsIntent()));
			// What TabHost.addTab does with the indicator (the shadow keeps it in the TabHost).
			host.removeView(indicator);
			// A width of 0 with weight 1 splits the tab widget's width equally between the two
			// tabs.
			host.getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Marks the current tab now that the indicators sit in the tab widget.
		host.getTabWidget().setCurrentTab(host.getCurrentTab());
		// Recorded last first: printed in start order, so the last one is on top.
		List<Intent> opened = new ArrayList<Intent>();
		// Each call removes one recorded intent, and the loop ends on null.
		for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null;) {
			opened.add(0, intent);
		}
		for (Intent intent : opened) {
			System.out.println("   opens " + name(intent));
		}
		// Its tabs' content is shown once a city is chosen (5, 6); the city selection is on top now.
		print("2-main", main);

		// No city yet: the city selection is on top.
		CitySelectionActivity cities = Robolectric.buildActivity(CitySelectionActivity.class,
				find(opened, CitySelectionActivity.class)).setup().get();
		ListView cityList = cities.getListView();
		// The rows arrive from the server in the background.
		AppTestSupport.waitFor(() -> cityList.getCount() > 0);
		show("3-cities", cities);
		click(cityList, CITY);
		System.out.println("   tapped " + CITY + ": city " + AppTestSupport.application().getSelectedCityId()
				+ ", finished " + cities.isFinishing());

		// Below it, the first launch's email capture: Skip.
		EmailCapture capture = Robolectric.buildActivity(EmailCapture.class, find(opened, EmailCapture.class)).setup().get();
		show("4-email-capture", capture);
		capture.findViewById(R.id.buttonSkip).performClick();
		System.out.println("   tapped Skip: finished " + capture.isFinishing());

		// Back on the main screen: its deals tab group roots the category list.
		mainController.pause().resume();
		System.out.println("main resumed, opens " + name(shadowOf(main).getNextStartedActivity()));
		// Created only: its window is shown inside the tab, not on its own.
		DealsTab dealsTab = Robolectric.buildActivity(DealsTab.class,
				shadowOf(shadowOf(host).getSpecByTag("deals")).getContentAsIntent()).create().get();
		CategoryListActivity categories = startInTab(main, dealsTab, CategoryListActivity.class, dealsTab.children.get(0));
		ListView categoryList = (ListView) categories.findViewById(R.id.categoryList);
		// Headers count as items, so the rows have loaded once the count goes above the header
		// count.
		AppTestSupport.waitFor(() -> categoryList.getCount() > categoryList.getHeaderViewsCount());
		// The main activity is the one drawn, because the category window sits inside its tab
		// content.
		show("5-categories", main);
		click(categoryList, CATEGORY);
		Intent dealsIntent = dealsTab.children.get(1);
		// -1 is printed when the intent has no position extra.
		System.out.println("   tapped " + CATEGORY + ": opens " + name(dealsIntent) + " at page "
				+ dealsIntent.getIntExtra(DealsListActivity.EXTRA_POSITION, -1));

		DealsListActivity deals = startInTab(main, dealsTab, DealsListActivity.class, dealsIntent);
		AppTestSupport.waitFor(() -> {
			// Looked up on every poll, because the list may not exist until the screen has loaded.
			ListView dealList = (ListView) deals.findViewById(android.R.id.list);
			return dealList != null && dealList.getCount() > dealList.getFooterViewsCount();
		});
		show("6-deals", main);
		server.stop();
	}

	/**
	 * Starts a child of the tab group from its intent and shows its window in the tab's content, as
	 * the group and TabHost do.
	 */
	private static <T extends Activity> T startInTab(MainActivity main, Activity group, Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The parent is set before create, so the child sees itself as part of the group from its
		// first callback.
		shadowOf(controller.get()).setParent(group);
		// Same callback order as a real start, postCreate included.
		controller.create().start().postCreate(null).resume();
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.tabcontent);
		// Only one child window is in the tab at a time; this replaces the previous one.
		content.removeAllViews();
		// An embedded child has no action bar of its own on a device.
		if (controller.get().getActionBar() != null) {
			controller.get().getActionBar().hide();
		}
		content.addView(controller.get().getWindow().getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return controller.get();
	}

	private static Intent find(List<Intent> intents, Class<?> type) {
		for (Intent intent : intents) {
			// Matches on the full class name, and the first match in list order wins.
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		throw new AssertionError("not opened: " + type.getSimpleName());
	}

	private static String name(Intent intent) {
		// The greedy .*\. removes everything up to the last dot, leaving the simple class name.
		return intent == null ? "nothing" : intent.getComponent().getClassName().replaceFirst(".*\\.", "");
	}

	/** Taps the list row on screen that shows the text. */
	private static void click(ListView list, String text) throws Exception {
		// Only rows currently laid out are searched, so the target must be visible without
		// scrolling.
		for (int child = 0; child < list.getChildCount(); child++) {
			View row = list.getChildAt(child);
			StringBuilder shown = new StringBuilder();
			collect(row, shown);
			if (shown.toString().contains("[" + text + "]")) {
				// The child index counts from the first visible row. Adding
				// getFirstVisiblePosition gives the list position, headers included.
				int position = list.getFirstVisiblePosition() + child;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				// Runs what the item click handler posted.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Prints the texts on screen and saves the screen as a PNG, after a second in which images
	 * loaded in the background land.
	 */
	private static void show(String name, Activity activity) throws Exception {
		long until = System.currentTimeMillis() + 1000;
		// Waiting through waitFor keeps idling the looper for the whole second instead of sleeping
		// once.
		AppTestSupport.waitFor(() -> System.currentTimeMillis() > until);
		print(name, activity);
		View root = activity.getWindow().getDecorView();
		// The size comes from layout under the w360dp-h640dp qualifiers. createBitmap throws on a
		// width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The directory comes from the build.dir system property, with target as the default.
		File file = new File(System.getProperty("build.dir", "target"), "start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	private static void print(String name, Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder text = new StringBuilder();
		// Starts from the decor view, so the action bar texts are included as well.
		collect(activity.getWindow().getDecorView(), text);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + text);
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden view, or one with no part on screen, is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Text takes precedence over a hint; an empty field with a hint appears as [(hint)].
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			text.append(" [(").append(((TextView) view).getHint()).append(")]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int n = 0; n < group.getChildCount(); n++) {
				collect(group.getChildAt(n), text);
			}
		}
	}
}
