/*
 * Slides a view horizontally by fractions of its own width over 400 ms at constant speed, with no
 * vertical movement. The four nested classes fix the start and end deltas for entering or leaving
 * on either side, and all of them share the listener forwarding set up here.
 */
package com.valralin.android.tools.animations;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class SlideAnimation extends TranslateAnimation {

    private AnimationListener listener;

    /**
     * This acts as an abstract base class from which all slide animations
     * derive.
     */
    public SlideAnimation(float fromXDelta, float toXDelta) {
        // Deltas are relative to the view's width: 1f places it one full width to the right, -1f
        // one width to the left, and 0f at its layout position.
        super(TranslateAnimation.RELATIVE_TO_SELF, fromXDelta, TranslateAnimation.RELATIVE_TO_SELF,
                toXDelta, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        setInterpolator(new LinearInterpolator());
        setDuration(400);
        // Registers a forwarding listener on the superclass; the overridden setAnimationListener
        // only stores the target, so this registration stays in place.
        super.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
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
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

        });
    }

    public static final class EnterFromRight extends SlideAnimation {

        public EnterFromRight() {
            // Starts one width to the right and ends in place.
            super(1f, 0f);
        }

    }

    public static final class ExitToRight extends SlideAnimation {

        public ExitToRight() {
            super(0f, 1f);
        }

    }

    public static final class EnterFromLeft extends SlideAnimation {

        public EnterFromLeft() {
            super(-1f, 0f);
        }

    }

    public static final class ExitToLeft extends SlideAnimation {

        public ExitToLeft() {
            super(0f, -1f);
        }

    }

    /**
     * The actual listener is kept in this implementation for later references.
     */
    @Override
    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

}
