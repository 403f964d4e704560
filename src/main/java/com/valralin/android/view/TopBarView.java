/*
 * Builds a top bar with a logo, a title, left and right buttons and a spinning progress image,
 * configured from XML attributes of the TopBarView styleable. The constructor must first inflate
 * and look up the child views, then read the attributes, which apply visibility, text and click
 * handlers to those views, and finally build the progress animations. A click handler named in an
 * attribute is found by reflection on the context's class at click time. startProgress and
 * stopProgress share the inProgress flag and counter, and the rotation's end listener fades the
 * spinner.
 */
package com.valralin.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.activity.AccountActivity;
import com.valralin.android.activity.MainActivity;
import com.valralin.android.client.my.R;
import com.valralin.android.tools.SimplifiedAnimationListener;
import com.valralin.android.tools.animations.FadeAnimation;
import com.valralin.android.tools.animations.RepeatingRotateAnimation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TopBarView extends RelativeLayout {
	private ImageView logoView;
	private TextView titleView;
	private Button leftButton;
	private ImageView progressView;
	private RepeatingRotateAnimation rotationAnimation;
	private FadeAnimation fadeAnimation;
	private Button rightButton;
	/**
	 * Holds the styled attributes only while obtainStyledAttributes runs; getReferenceString reads
	 * it, and it is recycled before that method returns.
	 */
	private TypedArray typedArray;
	private Boolean inProgress = false;
	/**
	 * Stays 0 or 1: it is raised only when startProgress finds no progress running, and lowered
	 * only by stopProgress while positive.
	 */
	private int progressCount;

	public TopBarView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
		// Must run after init, since the attribute handlers act on the child views that init looks
		// up.
		obtainStyledAttributes(context, attributeSet);
		setupProgressAnimations();
		this.progressCount = 0;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.top_bar_view, this, true);
		progressView = (ImageView) findViewById(R.id.progress);
		logoView = (ImageView) findViewById(R.id.logo);
		titleView = (TextView) findViewById(R.id.title);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		
		logoView.setOnClickListener(new OnClickListener() {
			
			public void onClick(final View v) {
				ValraLinApplication application = (ValraLinApplication) v.getContext().getApplicationContext();
				// Resets the remembered tab of both activities to their deals tab before going
				// home.
				application.setTabIndex(MainActivity.class.getSimpleName(), MainActivity.TAB_DEALS);
				application.setTabIndex(AccountActivity.class.getSimpleName(), AccountActivity.TAB_DEALS);
				Intent intent = new Intent(application, MainActivity.class);
				// With CLEAR_TOP, activities above an existing MainActivity in the task are
				// finished rather than a new copy being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("category", true);
				v.getContext().startActivity(intent);
			}
		});
	}

	private void obtainStyledAttributes(final Context context, final AttributeSet attributeSet) {
		typedArray = context.obtainStyledAttributes(attributeSet,
				R.styleable.TopBarView);

		// The attribute is inverted: showLogo true shows the logo and hides the title, and the
		// default false shows the title. INVISIBLE keeps the hidden view's layout space.
		setTitleVisible(!typedArray.getBoolean(R.styleable.TopBarView_showLogo, false));
		// A missing title reference yields null, which setTitle ignores, so the layout's own text
		// stays.
		setTitle(getReferenceString(R.styleable.TopBarView_title));
		showButton(typedArray.getBoolean(R.styleable.TopBarView_leftButton_show, false));
		setButtonText(getReferenceString(R.styleable.TopBarView_leftButton_text));
		// The onClick attributes hold raw method names, not resource references, so they are read
		// with getString.
		setButtonOnClick(typedArray.getString(R.styleable.TopBarView_leftButton_onClick));
		showRightButton(typedArray.getBoolean(R.styleable.TopBarView_rightButton_show, false));
		setRightButtonText(getReferenceString(R.styleable.TopBarView_rightButton_text));
		setRightButtonOnClick(typedArray.getString(R.styleable.TopBarView_rightButton_onClick));

		// After recycling, typedArray must not be read again, so getReferenceString works only
		// during this method.
		typedArray.recycle();
	}

	/**
	 * Follows the XML onClick pattern. On each click the method is looked up as a public method of
	 * the context's class or a superclass taking one View, and it receives this TopBarView rather
	 * than the button. An empty or missing name leaves the button without a listener.
	 */
	private void setButtonOnClick(final String methodName) {
		if (! TextUtils.isEmpty(methodName)) {
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Method method;
					try {
						method = getContext().getClass().getMethod(methodName,
								View.class);
					} catch (NoSuchMethodException e) {
						// Lookup and invocation failures surface as IllegalStateException with the
						// reflection error as cause. An exception thrown inside the invoked method
						// arrives wrapped in InvocationTargetException.
						throw new IllegalStateException("Could not find a method "
								+ methodName + " in the activity", e);
					}
					try {
						method.invoke(getContext(), TopBarView.this);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("Could not execute non public method of the activity", e);						
					} catch (InvocationTargetException e) {
						throw new IllegalStateException("Could not execute method of the activity", e);
					}
				}
			});
		}
	}

	/**
	 * Uses the same reflective dispatch as setButtonOnClick, for the right button.
	 */
	private void setRightButtonOnClick(final String methodName) {
		if (! TextUtils.isEmpty(methodName)) {
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Method method;
					try {
						method = getContext().getClass().getMethod(methodName,
								View.class);
						
					} catch (NoSuchMethodException e) {
						throw new IllegalStateException("Could not find a method "
								+ methodName + " in the activity", e);
					}
					try {
						method.invoke(getContext(), TopBarView.this);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("Could not execute non public method of the activity", e);						
					} catch (InvocationTargetException e) {
						throw new IllegalStateException("Could not execute method of the activity", e);
					}
				}
			});
		}
	}

	private String getReferenceString(final int index) {
		// getResourceId returns the default 0 when the attribute is absent or is not a resource
		// reference, so literal text yields null here.
		int resourceId = typedArray.getResourceId(index, 0);
		if (resourceId == 0) {
			return null;
		}
		return getContext().getString(resourceId);
	}

	public void setTitleVisible(final boolean shownTitle) {
		titleView.setVisibility(shownTitle ? View.VISIBLE : View.INVISIBLE);
		logoView.setVisibility(shownTitle ? View.INVISIBLE : View.VISIBLE);
	}

	private void setupProgressAnimations() {
		fadeAnimation = new FadeAnimation(true);
		fadeAnimation.addFadingView(progressView);
		rotationAnimation = new RepeatingRotateAnimation();
		// When the rotation ends, the spinner is faded with the prepared fade animation.
		rotationAnimation.setAnimationListener(new SimplifiedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				progressView.startAnimation(fadeAnimation);
			}
		});
	}

	public void startProgress() {
		// Repeated calls while running are ignored, so they neither restart the rotation nor raise
		// the counter.
		if (!inProgress) {
				inProgress = true;
				// The same rotation instance is reused for every run, so initialize is called on
				// it before each start.
				rotationAnimation.initialize();
				progressView.startAnimation(rotationAnimation);
				progressView.setVisibility(View.VISIBLE);
				progressCount++;
		}
	}

	public void stopProgress() {
		inProgress = false;
		// The flag is cleared even when nothing was counted. stopAnimation is called only while
		// the counter is positive, so extra stops do nothing more.
		if ( progressCount > 0 ) {
			rotationAnimation.stopAnimation();
			progressCount--;
		}
	}

	public Boolean isInProgress() {
		return inProgress;
	}

	public void setTitle(final String title) {
		// A null title is skipped, so the current text stays.
		if (title != null) {
			titleView.setText(title);
		}
	}

	public void showButton(final boolean visible) {
		leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setButtonText(final String buttonText) {
		leftButton.setText(buttonText);
	}	

	public void showRightButton(final Boolean visible) {
		rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightButtonText(final String buttonText) {
		rightButton.setText(buttonText);
	}	

	/**
	 * Replaces any listener set from the rightButton_onClick attribute.
	 */
	public void setRightButtonListener(final OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}	
}
