/*
 * Shows a countdown of days, hours, minutes and seconds in text fields inflated from a layout.
 * startTimer sets the day fields' visibility from the starting amount, cancels any running
 * countdown and starts a new Counter that ticks once per second. Each tick splits the remaining
 * millis through Utils and writes two-digit fields, and the finish callback writes all zeros. The
 * inner Counter writes the outer view's text fields directly, so the view and its counter share
 * them. pauseTimer cancels the counter but keeps it, and a later startTimer replaces it.
 */
package com.valralin.android.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.android.client.my.R;
import com.valralin.android.tools.Utils;
import com.valralin.android.tools.animations.FadeAnimation;

public class TimerView extends LinearLayout {
	private TextView daysView;
	private TextView hoursView;
	private TextView minutesView;
	private TextView secondsView;
	private TextView dividerView;
	private Counter counter;

	private static final int SECONDS_PER_MINUTE = 60;
	private static final int SECONDS_PER_HOUR = 60*60;
	private static final int SECONDS_PER_DAY = 24* SECONDS_PER_HOUR;
	private static final int COUNTDOWN_INTERVAL = 1000;
	
	public TimerView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public TimerView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.timer_view, this, true);
		daysView = (TextView) findViewById(R.id.timer_days);
		hoursView = (TextView) findViewById(R.id.timer_hours);
		minutesView = (TextView) findViewById(R.id.timer_minutes);
		secondsView = (TextView) findViewById(R.id.timer_seconds);
		dividerView = (TextView) findViewById(R.id.timer_divider);
	}

	public void pauseTimer() {
		// counter is null until startTimer first runs.
		if (counter != null) {
			counter.cancel();	
		}
			
	}

	/**
	 * Starts the given timer.
	 * @param millisInFuture the number of millis left
	 */
	public void startTimer(long millisInFuture) {
		// The day and divider fields are hidden when less than a full day remains, and shown
		// again otherwise.
		adjustTimerView(millisInFuture);
		// Cancels the previous counter first, so its ticks cannot keep overwriting the fields once
		// the new one runs.
		pauseTimer();
		this.counter = new Counter(millisInFuture, COUNTDOWN_INTERVAL);
		counter.start();
	}

	private void adjustTimerView(long millisInFuture) {
		// Integer division: 86,399,999 ms gives 0 full days and hides the day fields, while
		// 86,400,000 ms gives 1 and shows them; zero or negative amounts also hide them.
		if (millisInFuture / DateUtils.DAY_IN_MILLIS <= 0) {
			daysView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		} else {
			daysView.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Non-static, so its callbacks can write the outer view's text fields.
	 */
	public class Counter extends CountDownTimer
	{
		/**
		 * Constructor to set the countdown starting time and the ticking interval
		 * @param millisInFuture the countdown timer length
		 * @param countDownInterval the interval in millis for which {@link #onTick(long millis)} will be called
		 */
		public Counter(final long millisInFuture, final long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			// Zero days also takes the fade branch in setTime when the day field is still shown.
			setTime(0 ,0 ,0, 0);
		}

		@Override
		public void onTick(final long millisUntilFinished)
		{
			// Index 0 is passed as days, 1 as hours, 2 as minutes and 3 as seconds, which is the
			// reverse of setTime's parameter order.
			int[] splitRemainingTime = Utils.splitRemainingTime(millisUntilFinished);
			setTime(splitRemainingTime[3], splitRemainingTime[2], splitRemainingTime[1], splitRemainingTime[0]);
		}

		private void setTime(final int seconds, final int minutes, final int hours,
				final int days)
		{
			secondsView.setText(formatField(seconds));
			minutesView.setText(formatField(minutes));
			hoursView.setText(formatField(hours));
			
			// The day text is updated only while days remain. At zero, if the day field is on
			// screen, the same fade animation is started on both the day and divider fields
			// instead.
			if (days > 0) {
				daysView.setText(formatField(days));
				
			} else if (daysView.isShown()) {
				FadeAnimation fadeAnimation = new FadeAnimation(true);
				fadeAnimation.addFadingView(daysView);
				daysView.startAnimation(fadeAnimation);
				fadeAnimation.addFadingView(dividerView);
				dividerView.startAnimation(fadeAnimation);
			}
		}

		/**
		 * Pads a single character with a leading zero, so 7 becomes "07" and 42 stays "42".
		 */
		private String formatField(int data) {
			String dataString = Integer.toString(data);
			if (dataString.length() < 2) {
				dataString = "0"+dataString;
			}

			return dataString;
		}
	}
}
