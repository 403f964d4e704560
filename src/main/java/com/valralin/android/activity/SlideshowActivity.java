/*
 * Shows a list of full-screen images one at a time, cross-fading between two image views. onCreate
 * reads the image ids from the launching intent and wires up the arrows, swipes and taps. setImage
 * locks navigation, builds a URL for the current id and asks the image manager for it.
 * onImageCached later fills the hidden view and fades it in. The semaphore is set in setImage and
 * counted down by the fade listeners, so it blocks navigation from the request until both fades
 * end.
 */
package com.valralin.android.activity;

import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.common.base.Preconditions;
import com.valralin.android.client.my.R;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FacebookUtils;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;
import com.valralin.android.tools.ImageManager;
import com.valralin.android.tools.ImageService;
import com.valralin.android.tools.Logger;
import com.valralin.android.tools.Semaphore;
import com.valralin.android.tools.SimplifiedAnimationListener;
import com.valralin.android.tools.animations.FadeAnimation;

/**
 * Activity showing full images in a slideshow.
 * 
 * @ingroup Activities
 */
public class SlideshowActivity extends ImageCacheActivity {

	public static String EXTRA_IMAGE_IDS = "imageIds";

	private static final int LARGE_VALUE = 10000;

	/**
	 * Screen size in pixels, read once in onCreate; only the larger of the two is used when asking
	 * for images.
	 */
	private int imageWidth;
	private int imageHeight;

	private String[] imageIds;
	/**
	 * Position in imageIds of the image being shown; it stays within 0..length-1 because nextImage
	 * and previousImage stop at the ends.
	 */
	private int index = 0;

	private ImageService imageService;
	private ImageManager imageManager;

	private Semaphore semaphore;

	private ProgressBar progress;
	private ImageView arrowNext;
	private ImageView arrowPrev;
	private Button finishButton;

	private GestureDetector slideshowGestureDetector;
	private View.OnTouchListener slideshowGestureListener;

	/**
	 * foreground is the view now showing and background is the one that gets the next image;
	 * switchImageViews swaps the references after each fade, so the two layout views take turns.
	 */
	private ImageView foreground, background;
	private RelativeLayout slideshowNavigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow_activity);

		imageService = new ImageService();
		imageManager = getImageManager();

		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		imageWidth = d.getWidth();
		imageHeight = d.getHeight();

		semaphore = new Semaphore();

		// Throws NullPointerException if the intent has no id array; the array also needs at least
		// one id, since setImage reads imageIds[0] at once.
		imageIds = Preconditions
				.checkNotNull(getIntent().getStringArrayExtra(EXTRA_IMAGE_IDS));

		slideshowGestureDetector = new GestureDetector(this, new SlideshowGestureDetector());
		// One listener is shared by both image views, so swipes and taps work whichever view is
		// currently showing.
		slideshowGestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return slideshowGestureDetector.onTouchEvent(event);
			}
		};

		progress = (ProgressBar) findViewById(R.id.progress);

		arrowPrev = (ImageView) findViewById(R.id.arrowLeft);
		arrowPrev.setClickable(true);
		arrowPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousImage();
			}
		});

		arrowNext = (ImageView) findViewById(R.id.arrowRight);
		arrowNext.setClickable(true);
		arrowNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextImage();
			}
		});

		finishButton = (Button) findViewById(R.id.slideshowFinishButton);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		foreground = (ImageView) findViewById(R.id.productImage1);
		foreground.setClickable(true);
		foreground.setOnTouchListener(slideshowGestureListener);

		background = (ImageView) findViewById(R.id.productImage2);
		background.setClickable(true);
		background.setOnTouchListener(slideshowGestureListener);

		slideshowNavigation = (RelativeLayout) findViewById(R.id.slideshowNavigation);

		// Loads the first image; it must come after the lookups above because setImage uses the
		// progress bar and arrows.
		setImage();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		FlurryUtils.onPageView();

		GoogleAnalyticUtils.trackPageView(this, "dealslideshow.page");
		
		ApsalarUtil.onPageView("dealslideshow.page");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		FacebookUtils.measureMobileAppInstallAds(this);
	}

	private void nextImage() {
		// Ignored while a previous change is still loading or fading, and at the last image.
		if (!semaphore.isLocked() && index != imageIds.length - 1) {
			index++;
			setImage();
		}
	}

	private void previousImage() {
		// Ignored while locked, and at the first image.
		if (!semaphore.isLocked() && index != 0) {
			index--;
			setImage();
		}
	}

	private void setImage() {
		disableNavigation();

		// For example, a 480x800 display asks for the image with size 800.
		int maxImageSize = Math.max(imageWidth, imageHeight);
		String url = imageService.getUrlForImageId(imageIds[index], maxImageSize, LARGE_VALUE);

		// The spinner shows only when the image must still be fetched; onImageCached hides it
		// again.
		setProgressVisibility(url);
		setNavigationArrowVisibility();

		// The image arrives through onImageCached, and navigation stays locked until its fades
		// finish.
		imageManager.retrieveImage(url);
	}

	private void fadeImageViews() {
		SimplifiedAnimationListener listener = new SimplifiedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				semaphore.decrease();
			}
		};

		// The same listener is attached to both animations, so each animation end takes one off
		// the semaphore.
		FadeAnimation fadeIn = new FadeAnimation(false);
		fadeIn.addFadingView(background);
		fadeIn.setAnimationListener(listener);
		background.startAnimation(fadeIn);

		FadeAnimation fadeOut = new FadeAnimation(true);
		fadeOut.addFadingView(foreground);
		fadeOut.setAnimationListener(listener);
		foreground.startAnimation(fadeOut);
	}

	private void switchImageViews() {
		ImageView temp = foreground;
		foreground = background;
		background = temp;
	}

	private void setProgressVisibility(String url) {
		if (imageManager.isImageCached(url)) {
			progress.setVisibility(View.INVISIBLE);
		} else {
			progress.setVisibility(View.VISIBLE);
		}
	}

	private void setNavigationArrowVisibility() {
		// With 3 images, index 0 hides the left arrow and index 2 hides the right one; a single
		// image hides both.
		arrowPrev.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
		arrowNext.setVisibility(index == imageIds.length - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	// Both fade animations must end before navigation is allowed again
	private void disableNavigation() {
		semaphore.set(2);
	}

	@Override
	public void onImageCached(String url, boolean success) {
		Logger.d("Url: " + url);
		Logger.d("Success: " + success);

		progress.setVisibility(View.INVISIBLE);
		// The new picture goes into the hidden view before it is faded in.
		background.setImageDrawable(imageManager.getImage(url));

		// Fading must start before the swap because fadeImageViews animates the current background
		// in; after switchImageViews that view is foreground and the old one is free for the next
		// image.
		fadeImageViews();
		switchImageViews();
	}

	/**
	 * Custom gesture listener detecting right and left swipes.
	 * 
	 * Used to navigate through all the slideshow images by making swipes.
	 */
	class SlideshowGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The detector may deliver a fling without its down event: no direction then.
			if (e1 == null) {
				return false;
			}
			// Compares the start and end x: going from 300 to 100 gives 200, a leftward swipe,
			// which shows the next image; a rightward swipe gives a negative value and goes back.
			if (e1.getX() - e2.getX() < 0) {
				previousImage();
			} else {
				nextImage();
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Toggles the navigation bar: when it is shown the flag is true, the same flag
			// fadeImageViews uses to fade a view out; when it is hidden it fades back in.
			FadeAnimation fadeAnimation = new FadeAnimation(slideshowNavigation.isShown());
			fadeAnimation.addFadingView(slideshowNavigation);
			slideshowNavigation.startAnimation(fadeAnimation);

			return false;
		}
	}
}
