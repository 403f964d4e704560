/*
 * Shows a product's vouchers one at a time in a ViewFlipper and lets the user swipe between them.
 * On each resume it reads the product id from the intent and sends two requests to the DataEngine,
 * one for product details and one for the voucher list. Their callbacks fill both VoucherViews
 * with the product details and store the voucher array. A fling then moves activeVoucherIndex,
 * slides the flipper and loads the used flag of the newly indexed voucher into whichever view is
 * now showing. Used changes from a view are written back through the DataEngine, and a shake
 * clears the flag on the current view.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.google.common.base.Preconditions;
import com.valralin.android.ValraLinApplication;
import com.valralin.android.client.my.R;
import com.valralin.android.dialog.SimpleAlertDialogBuilder;
import com.valralin.android.remote.DataEngine;
import com.valralin.android.remote.DataRequestCallback;
import com.valralin.android.remote.HandledDataRequestCallback;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.MenuUtils;
import com.valralin.android.tools.ShakeListener;
import com.valralin.android.tools.animations.SlideAnimation;
import com.valralin.android.view.PageDotsView;
import com.valralin.android.view.TopBarView;
import com.valralin.android.view.VoucherView;

import java.util.Map;

/**
 * Display vouchers.
 * 
 * Expects a {@link #EXTRA_PRODUCT_ID} extra.
 */
public class VoucherActivity extends Activity implements GestureDetector.OnGestureListener, VoucherView.OnVoucherUsedChangedListener, ShakeListener.OnShakeListener {
	
	/**
	 * Sends touches on a voucher's scroll area to the gesture detector, so a fling over scrollable
	 * content still switches vouchers; because onDown returns false, the scroll view keeps
	 * handling the events itself.
	 */
	class OnScrollViewTouch implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	}
	
	/**
	 * The two callbacks read each other's isFinished, which is set only on an error, so the alert
	 * is shown only when the second request fails after the first has already failed.
	 */
	class ProductInfoCallback extends HandledDataRequestCallback<Map<String, Object>[]> {
		public ProductInfoCallback(Activity activity) {
			super(activity);
		}

		public boolean isFinished;
		public Exception error;

		@Override
		public void onDatabaseResult(Map<String, Object>[] result) {
			// An empty or null result leaves the views as they are.
			if (result != null && result.length > 0) {
				setProductInfo(result[0]);
			}
		}

		@Override
		public void onWebServiceResult(Map<String, Object>[] result) {
			// Pairs with one of the two startProgress calls in onResume.
			topBar.stopProgress();
			if (result != null && result.length > 0) {
				setProductInfo(result[0]);
			}
		}

		@Override
		public void onHandledWebServiceException(Exception e) {
			if (getVoucherInfoCallback.isFinished) {
				showAlertDialog(e);
			}
			error = e;
			isFinished = true;
			topBar.stopProgress();
		}
	}

	/**
	 * The same as ProductInfoCallback, but it stores the whole voucher array instead of the first
	 * entry.
	 */
	class VoucherInfoCallback extends HandledDataRequestCallback<Map<String, Object>[]> {
		public VoucherInfoCallback(Activity activity) {
			super(activity);
		}

		public boolean isFinished;
		public Exception error;

		@Override
		public void onDatabaseResult(Map<String, Object>[] result) {
			if (result != null && result.length > 0) {
				setVoucherInfo(result);
			}
		}

		@Override
		public void onWebServiceResult(Map<String, Object>[] result) {
			topBar.stopProgress();
			if (result != null && result.length > 0) {
				setVoucherInfo(result);
			}
		}

		@Override
		public void onHandledWebServiceException(Exception e) {
			if (getProductInfoCallback.isFinished) {
				showAlertDialog(e);
			}
			error = e;
			isFinished = true;
			topBar.stopProgress();
		}

	}

	/**
	 * LEFT means the finger moved left and advances to the next voucher; RIGHT goes back one.
	 */
	private static final int SWIPE_DIRECTION_LEFT = 1;
	private static final int SWIPE_DIRECTION_RIGHT = -1;
	/**
	 * Minimum horizontal travel in pixels before a fling counts as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;

	public static final String EXTRA_PRODUCT_ID = "productId";
	
	private String productId;
	private DataEngine dataEngine;
	private ValraLinApplication application;

	private TopBarView topBar;
	private ViewFlipper viewFlipper;
	private PageDotsView dots;
	private VoucherView voucherOne;
	private VoucherView voucherTwo;
	/**
	 * Index into voucherInfo of the voucher shown; it stays between 0 and voucherInfo.length - 1.
	 */
	private int activeVoucherIndex;
	/**
	 * Stays null until the first voucher result arrives; swipes are ignored until then because the
	 * dots have no pages yet.
	 */
	private Map<String, Object>[] voucherInfo;
	private GestureDetector gestureDetector;

	private ProductInfoCallback getProductInfoCallback;
	private VoucherInfoCallback getVoucherInfoCallback;
	
	private ShakeListener shakeListener;

	private SlideAnimation.EnterFromLeft enterLeftAnim = new SlideAnimation.EnterFromLeft();
	private SlideAnimation.EnterFromRight enterRightAnim = new SlideAnimation.EnterFromRight();
	private SlideAnimation.ExitToLeft exitLeftAnim = new SlideAnimation.ExitToLeft();
	private SlideAnimation.ExitToRight exitRightAnim = new SlideAnimation.ExitToRight();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_activity);

		application = (ValraLinApplication) getApplicationContext();
		dataEngine = application.getDataEngine();
		
		gestureDetector = new GestureDetector(this, this);

		topBar = (TopBarView) findViewById(R.id.topBar);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		dots = (PageDotsView) findViewById(R.id.dots);
		voucherOne = (VoucherView) findViewById(R.id.voucherOne);
		voucherOne.setOnVoucherUsedChangedListener(this);
		// Each voucher view's inner scroll view would otherwise take the touches before the
		// activity's onTouchEvent sees them.
		ScrollView voucherOneScroll=(ScrollView)voucherOne.findViewById(R.id.content);
		voucherOneScroll.setOnTouchListener(new OnScrollViewTouch());
		voucherTwo = (VoucherView) findViewById(R.id.voucherTwo);
		voucherTwo.setOnVoucherUsedChangedListener(this);
		ScrollView voucherTwoScroll=(ScrollView)voucherTwo.findViewById(R.id.content);
		voucherTwoScroll.setOnTouchListener(new OnScrollViewTouch());
		getProductInfoCallback = new ProductInfoCallback(this);
		getVoucherInfoCallback = new VoucherInfoCallback(this);
		
		shakeListener = new ShakeListener(this, this);
	}

	@Override
	protected void onPause() {
		shakeListener.pause();
		// Drops requests still in flight so their callbacks do not update views after the pause;
		// onResume sends them again.
		dataEngine.deleteAllPendingRequests();
		topBar.stopProgress();
		// Called twice to match the two startProgress calls in onResume.
		topBar.stopProgress();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Throws NullPointerException if the product id extra is missing.
		productId = Preconditions.checkNotNull(getIntent().getStringExtra(EXTRA_PRODUCT_ID));
		
		shakeListener.resume();

		topBar.startProgress();
		dataEngine.getProductInfo(new String[] { productId }, false, getProductInfoCallback);

		topBar.startProgress();
		dataEngine.getVoucherInfo(productId, getVoucherInfoCallback);

		super.onResume();
		FacebookUtils.measureMobileAppInstallAds(this);
	}
	
    @Override
	public void onStart() {
		super.onStart();
        FlurryUtils.onPageView();
        GoogleAnalyticUtils.trackPageView(this, "voucher.page");
        ApsalarUtil.onPageView("voucher.page");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	if (e1 == null || e2 == null) {
    		return false;
    	}
		// Start x minus end x: from 300 to 100 gives 200, which is over 120, so it is a left swipe
		// and moves to the next voucher; a negative value is a right swipe.
		float distance = e1.getX() - e2.getX();
        // Swipes count only when the dots have more than one page, which setVoucherInfo sets up
        // only for two or more vouchers.
        if (distance < 0.0 && Math.abs(distance) > SWIPE_MIN_DISTANCE && dots.getChildCount() > 1) {
			if (adjustVoucherIndex(SWIPE_DIRECTION_RIGHT)) {
				slideView(SWIPE_DIRECTION_RIGHT);
			}
		} else if (distance > 0.0 && Math.abs(distance) > SWIPE_MIN_DISTANCE && dots.getChildCount() > 1) {
			if (adjustVoucherIndex(SWIPE_DIRECTION_LEFT)) {
				slideView(SWIPE_DIRECTION_LEFT);
			}
		}
		// Returning false leaves the events to the scroll view as well.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuUtils.addLoginOrLogoutMenuItem(menu, application.hasCustomerCredentials());
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuUtils.onMenuSelected(item, this, application);
	}
	
	public void onInfoClick(View view) {
		SimpleAlertDialogBuilder voucherInfoBuilder = new SimpleAlertDialogBuilder(this);
		Resources resources = getResources();
		Spanned text = Html.fromHtml(resources.getString(R.string.voucher_info_text));
		String title = resources.getString(R.string.voucher_info_title);
		voucherInfoBuilder.setTitleAndMessage(title, text)
						  .setIcon(android.R.drawable.ic_dialog_info)
						  .create().show();
	}

	private void setProductInfo(Map<String, Object> productInfo) {
		voucherOne.setProductInfo(productInfo);
		voucherTwo.setProductInfo(productInfo);
	}

	/**
	 * Every new result resets the display to the first voucher.
	 */
	private void setVoucherInfo(Map<String, Object>[] result) {
		voucherInfo = result;
		activeVoucherIndex = 0;
		
		setCurrentVoucherView(voucherInfo[activeVoucherIndex]);
		
		// With one voucher, no dots and no page title are set up.
		if (result.length > 1) {
			dots.setupPages(result.length);
			setTopBarTitle(activeVoucherIndex, result.length);
		}
	}

	/**
	 * Runs asynchronously: the used flag is added to the voucher's map, changing the stored
	 * voucherInfo entry, and the map is handed to whatever view is current when the database
	 * result arrives. Web results and errors are ignored.
	 */
	private void setCurrentVoucherView(final Map<String, Object> voucherInfo) {
		String voucherId = (String) voucherInfo.get("voucherId");
		dataEngine.isVoucherUsed(voucherId, new DataRequestCallback<Boolean>() {
			@Override
			public void onDatabaseResult(Boolean result) {
				VoucherView currentView = (VoucherView) viewFlipper.getCurrentView();
				
				voucherInfo.put("used", result);
				currentView.setVoucherInfo(voucherInfo);
			}

			@Override
			public void onWebServiceResult(Boolean result) {
			}

			@Override
			public void onWebServiceException(Exception e) {
			}
		});
	}

	/**
	 * Returns false at either end, so no slide happens: with 3 vouchers at index 2, a left swipe
	 * returns false and the index stays 2.
	 */
	private boolean adjustVoucherIndex(int direction) {
		switch (direction) {
			case SWIPE_DIRECTION_RIGHT:
				if (activeVoucherIndex > 0) {
					activeVoucherIndex--;
					return true;
				}
				break;
			case SWIPE_DIRECTION_LEFT:
				// Safe to read voucherInfo here, since swipes are only accepted once the dots
				// exist.
				if (activeVoucherIndex < (voucherInfo.length - 1)) {
					activeVoucherIndex++;
					return true;
				}
				break;
		}

		return false;
	}

	/**
	 * The index must already be adjusted, because the view that ends up showing is filled from
	 * voucherInfo[activeVoucherIndex].
	 */
	private void slideView(int direction) {
		switch (direction) {
			case SWIPE_DIRECTION_RIGHT:
				// A right swipe brings the new view in from the left and pushes the old one out to
				// the right.
				viewFlipper.setInAnimation(enterLeftAnim);
				viewFlipper.setOutAnimation(exitRightAnim);
				viewFlipper.showNext();
				break;
			case SWIPE_DIRECTION_LEFT:
				viewFlipper.setInAnimation(enterRightAnim);
				viewFlipper.setOutAnimation(exitLeftAnim);
				viewFlipper.showPrevious();
				break;
		}
		
		setCurrentVoucherView(voucherInfo[activeVoucherIndex]);
		dots.setActivePage(activeVoucherIndex);
		setTopBarTitle(activeVoucherIndex, voucherInfo.length);
	}

	private void setTopBarTitle(int currentPageIndex, int totalPages) {
		// Shows page numbers starting at 1: index 0 of 3 vouchers formats with 1 and 3.
		String title = String.format(getResources().getString(R.string.voucher_page_title), currentPageIndex + 1, totalPages);
		topBar.setTitle(title);
		topBar.setTitleVisible(true);
	}

	@Override
	public void onVoucherUsedChanged(String voucherId, boolean voucherUsed) {
		// Saves the change the view reports, keyed by its voucher id.
		dataEngine.setVoucherUsed(voucherId, voucherUsed);
	}

	/**
	 * Works on whichever view the flipper shows, with no check of which voucher it holds.
	 */
	@Override
	public void onShake() {
		((VoucherView) viewFlipper.getCurrentView()).setVoucherIsUsed(false);
	}
	
}
