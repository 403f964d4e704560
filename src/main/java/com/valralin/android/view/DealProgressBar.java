/*
 * Progress bar that animates from 0 to a share of a maximum and draws a running count just left of
 * the filled edge. startProgressAnimation resets the state, works out the target percent and how
 * much the count grows per tick, then runs a background thread that advances shownProgress and
 * currentDeals every 20 ms. onDraw reads both fields to place and print the count. When the thread
 * finishes, it posts the optional OnFinishedListener to the handler created in init, so onFinished
 * runs on the thread that built the view.
 */
package com.valralin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.google.common.base.Preconditions;
import com.valralin.android.client.my.R;

public class DealProgressBar extends ProgressBar
{
	private static final int ANIMATION_STEPS = 100;
	private static final int ANIMATION_TIME_MILLIS = 2000;
	private static final int PROGRESSTEXT_MARGIN_RIGHT = 10;
    private static final int TEXT_SIZE = 10;

    private float currentDeals;
	private int textColor;
	private int textSize;
	private Paint paint;
	private Rect bounds;
	private Handler handler;
	private int toProgress = 0;
	private int shownProgress = 0;

	public DealProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public DealProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public DealProgressBar(Context context)
	{
		super(context);
		init(context, null);
	}

	public interface OnFinishedListener
	{
		public void onFinished();
	}

	public void init(Context context, AttributeSet attrs)
	{
		handler = new Handler();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The default text size is 10 sp converted to pixels, used when the textSize attribute is
		// absent.
		int textSizeDef = Math.round(TEXT_SIZE * metrics.scaledDensity);

		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.DealProgressBar);

        Preconditions.checkNotNull(styledAttributes);

        textSize = styledAttributes.getDimensionPixelSize(R.styleable.DealProgressBar_textSize, textSizeDef);
        textColor = styledAttributes.getColor(R.styleable.DealProgressBar_textColor, Color.BLACK);
        styledAttributes.recycle();
		bounds = new Rect();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setFakeBoldText(true);
		paint.setTextSize(textSize);
	}

	private void resetProgressAnimation()
	{
		currentDeals = 0;
		shownProgress = 0;
		setProgress(shownProgress);
	}

	public void startProgressAnimation(final int currentDealsCount, int maxDealsCount, final OnFinishedListener listener)
	{
		resetProgressAnimation();

        final float step;
		// At or above the maximum, the bar fills completely and the count climbs in 100 steps
		// toward the current count. Below it, the percent is truncated: for example, 50 of 200
		// gives 50 / 2.0 = 25, with a step of 2 per tick.
		if (currentDealsCount>=maxDealsCount)
		{
			toProgress=100;
            step = currentDealsCount / (float)ANIMATION_STEPS;
		}
		else {
			toProgress=(int)(currentDealsCount/(maxDealsCount/100f));
			step = maxDealsCount/(float)ANIMATION_STEPS;
		}
		this.setMax(100);

        Thread animationThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Runs toProgress + 1 ticks, setting progress 0 through toProgress inclusive. In
				// the example above, 26 ticks leave currentDeals at 52, so the line after the loop
				// sets it to the exact count.
				while (shownProgress<=toProgress)
				{
					try
					{
                        setProgress(shownProgress++);
                        currentDeals+=step;

						Thread.sleep(ANIMATION_TIME_MILLIS/ANIMATION_STEPS);
					}catch (Throwable t) {

					}
				}
				currentDeals = currentDealsCount;
				
				if (listener!=null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onFinished();
						}
					});
				}
			}
		});
        animationThread.start();
	}

	public void setProgressTextColor(int color)
	{
		paint.setColor(color);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

        int shownDeals = (int)currentDeals;
		paint.getTextBounds(Integer.toString(shownDeals), 0, Integer.toString(shownDeals).length(), bounds);
		// x is the pixel position of shownProgress minus the text width and a 10px margin, so the
		// text ends just left of the progress edge. y centres the text vertically.
		canvas.drawText(Integer.toString(shownDeals), (float)getWidth() / (float)getMax() * (float)shownProgress - (bounds.width() + PROGRESSTEXT_MARGIN_RIGHT), getHeight() / 2 + bounds.height() / 2, paint);
	}
}
