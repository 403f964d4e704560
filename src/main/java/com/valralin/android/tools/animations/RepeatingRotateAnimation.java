/*
 * Spins a view a full turn around its own centre at constant speed, repeating until told to stop.
 * Each time the animation starts, the internal listener sets a 1300 ms turn with infinite repeats,
 * and at every repeat it checks the running flag. Once stopAnimation has cleared the flag, the
 * next repeat sets the duration and repeat count to 0, so the animation ends. initialize must be
 * called before starting; otherwise the flag is false and the spin stops at the first repeat.
 * Events are then forwarded to the listener held by setAnimationListener.
 */
package com.valralin.android.tools.animations;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class RepeatingRotateAnimation extends RotateAnimation {

    private boolean running;
    private AnimationListener listener;

    public RepeatingRotateAnimation() {
        super(0f, 360f, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
        setInterpolator(new LinearInterpolator());
        super.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // These values are restored on every start, so a stopped instance can run again
                // with the same settings.
                setStartOffset(0);
                setDuration(1300);
                setRepeatCount(Animation.INFINITE);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (!running) {
                    animation.setDuration(0);
                    animation.setRepeatCount(0);
                }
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

    /**
     * The actual listener is kept in this implementation for later references.
     */
    @Override
    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Following onAnimationRepeat(), the animation continues.
     */
    public void initialize() {
        running = true;
    }

    /**
     * Following onAnimationRepeat(), the current loop will be finished and the
     * animation stops afterwards.
     */
    public void stopAnimation() {
        running = false;
    }

}
