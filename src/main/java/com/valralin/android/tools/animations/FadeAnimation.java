/*
 * Fades a set of registered views in or out over 400 ms and switches their visibility at the
 * matching end of the run. The constructor installs its own listener on the superclass. That
 * listener sets the views VISIBLE when a fade-in starts and GONE when a fade-out ends, then
 * forwards each event to the listener given through setAnimationListener. Views must be added with
 * addFadingView before the animation starts to be affected.
 */
package com.valralin.android.tools.animations;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class FadeAnimation extends AlphaAnimation {

    private List<View> viewList;
    private AnimationListener listener;

    /**
     *
     * @param fadeOut
     *            decides if animation is fade-in or fade-out
     */
    public FadeAnimation(final boolean fadeOut) {
        // Alpha goes from 1 to 0 for a fade-out and from 0 to 1 for a fade-in.
        super(fadeOut ? 1.0f : 0.0f, !fadeOut ? 1.0f : 0.0f);
        setDuration(400);
        viewList = new ArrayList<View>();
        super.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (!fadeOut) {
                    fadeViews(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (fadeOut) {
                    fadeViews(View.GONE);
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

        });
    }

    private void fadeViews(int visibility) {
        for (View view : viewList) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The actual listener is kept in this implementation for later references.
     */
    @Override
    public void setAnimationListener(AnimationListener listener) {
        // Only stores the listener; calling super here would replace the internal listener that
        // handles visibility.
        this.listener = listener;
    }

    /**
     * Marks a view to be faded by this animation.
     *
     * @param view
     */
    public void addFadingView(View view) {
        viewList.add(view);
    }

}
