/*
 * Day-by-day date picker with back and next buttons, a date label and an elapsed-days label. Every
 * change passes through a Handler on this view's thread. Clicks send message codes, and
 * handleMessage moves mDate by one day within its bounds, queues a refresh and calls the
 * OnDateChangeListener at once. Refresh messages redraw both labels and the arrow visibility.
 * String resource ids serve as the message codes.
 */
package jp.co.lanrevo.android.weightControl.record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.lanrevo.android.weightControl.R;

public class DatePickLayout extends LinearLayout implements Handler.Callback, View.OnClickListener {
	
	public interface OnDateChangeListener {
		void onDateChanged(long time);
	}
	
	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that builds the
	 * view.
	 */
	private final Handler mHandler = new Handler(this);
	private TextView mDateTextView = null;
	private TextView mValueTextView = null;
	private long mDate = System.currentTimeMillis();
	private long mStartDate = System.currentTimeMillis();
	private OnDateChangeListener mDateChangeListener;
	
	public void setOnDateChangeListener(OnDateChangeListener l) {
		mDateChangeListener = l;
	}

	private Display disp;

	private static final int DISPLAY_HEIGHT_GALAXY_TAB = 1024;

	private static final int DISPLAY_WIDTH_GALAXY_TAB = 600;

	public DatePickLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (disp.getHeight() == DISPLAY_HEIGHT_GALAXY_TAB
				&& disp.getWidth() == DISPLAY_WIDTH_GALAXY_TAB) {

			addView(inflate(context, R.layout.date_picker_1024x600, null), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT
				));
		} else {
			addView(inflate(context, R.layout.date_picker, null), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT
					));
		}

		mDateTextView = (TextView)findViewById(R.id.TextViewDate);
		mValueTextView = (TextView)findViewById(R.id.TextViewValue);

		// The first refresh is queued, so the labels fill in after the constructor returns.
		mHandler.sendEmptyMessage(R.string.msg_refresh);
		
		findViewById(R.id.ButtonDateBack).setOnClickListener(this);
		findViewById(R.id.ButtonDateNext).setOnClickListener(this);
	}

	public void setDate(long date) {
		mDate = date;
		mHandler.sendEmptyMessage(R.string.msg_refresh);
	}

	public void setStartDate(long date) {
		mStartDate = date;
		mHandler.sendEmptyMessage(R.string.msg_refresh);
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mDate);
		switch (msg.what) {
		case R.string.msg_onClick_DateBack:
			c.add(Calendar.DATE, -1);
			c.setTimeInMillis(c.getTimeInMillis());
			// A back step is kept only while the resulting year is after 2008. For example, going
			// back from 2009-01-01 gives 2008-12-31, which is rejected.
			if (2008 < c.get(Calendar.YEAR)) {
				mDate = c.getTimeInMillis();
				mHandler.sendEmptyMessage(R.string.msg_refresh);
				// The listener is called before the queued refresh runs, so it sees the new mDate
				// while the label still shows the old one.
				dateChanged();
			}
			break;
		case R.string.msg_onClick_DateNext:
			c.add(Calendar.DATE, 1);
			c.setTimeInMillis(c.getTimeInMillis());
			// The check compares full instants, so mDate's time of day counts. For example, with
			// mDate yesterday at 20:00 and the clock at 09:00, the step to today at 20:00 is
			// rejected.
			if (c.getTimeInMillis() < System.currentTimeMillis()) {
				mDate = c.getTimeInMillis();
				mHandler.sendEmptyMessage(R.string.msg_refresh);
				dateChanged();
			}
			break;
		case R.string.msg_refresh:
			// Drops any other queued refresh, so a burst of setDate or setStartDate calls redraws
			// once.
			mHandler.removeMessages(msg.what);
			mDateTextView.setText(String.format(
					"%04d/%02d/%02d",
					c.get(Calendar.YEAR),
					c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH)
					));
			// Truncating integer division: a start 36 hours ago shows 2.
			long days = (System.currentTimeMillis() - mStartDate) / (1000L * 60 * 60 * 24) + 1;
			mValueTextView.setText(String.valueOf(days));
			refreshArrow();
			break;
		default:
			return false;
		}
		// Also runs when a step is rejected, keeping the arrows in line with mDate.
		refreshArrow();
		
		return true;
	}

	private void refreshArrow() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mDate);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());
		
		// The back arrow is hidden only when mDate falls on January 1 of 2009 or an earlier year.
		// The next arrow is hidden only when it falls on today's calendar date.
		if (
				c.get(Calendar.YEAR) <= 2009 &&
				c.get(Calendar.MONTH) <= Calendar.JANUARY &&
				c.get(Calendar.DAY_OF_MONTH) <= 1 ) {
			findViewById(R.id.ButtonDateBack).setVisibility(View.INVISIBLE);
			findViewById(R.id.ImageViewBack).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.ButtonDateBack).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageViewBack).setVisibility(View.VISIBLE);
		}
		if (
				c.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
				c.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
				c.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
				) {
			findViewById(R.id.ButtonDateNext).setVisibility(View.INVISIBLE);
			findViewById(R.id.ImageViewNext).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.ButtonDateNext).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageViewNext).setVisibility(View.VISIBLE);
		}
	}

	private void dateChanged() {
		if (mDateChangeListener != null) {
			mDateChangeListener.onDateChanged(mDate);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored.
		if (v.getId() == R.id.ButtonDateBack) {
			mHandler.sendEmptyMessage(R.string.msg_onClick_DateBack);
		} else
		if (v.getId() == R.id.ButtonDateNext) {
			mHandler.sendEmptyMessage(R.string.msg_onClick_DateNext);
		}
	}

}
