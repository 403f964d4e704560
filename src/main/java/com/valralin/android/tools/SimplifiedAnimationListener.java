package com.valralin.android.tools;

import android.view.animation.Animation;

/**
 * Simplified Animation Listener, implementing only used methods.
 */
public abstract class SimplifiedAnimationListener implements Animation.AnimationListener {

	/**
	 * Not implemented - does nothing.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {}

	/**
	 * Not implemented - does nothing.
	 */
	@Override
	public void onAnimationStart(Animation animation) {}
}
