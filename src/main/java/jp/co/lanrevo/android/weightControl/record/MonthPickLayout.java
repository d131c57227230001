/*
 * Month picker that shows the month of mDate as year/month, with back, next and finish buttons.
 * Clicks are not handled directly: onClick posts a message to this view's own Handler.
 * handleMessage then moves mDate by one month, refusing moves before 2009 or past the current
 * month, queues a refresh of the text and arrows, and tells the listener. Because each message
 * reads mDate only when it is handled, two quick back clicks step back two months.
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

public class MonthPickLayout extends LinearLayout implements Handler.Callback,
		View.OnClickListener {

	private static final int DISPLAY_HEIGHT_GALAXY_TAB = 1024;
	private static final int DISPLAY_WIDTH_GALAXY_TAB = 600;
	private final Display disp;
	/**
	 * The view is its own Handler.Callback. The R.string ids used as message codes serve only as
	 * distinct numbers.
	 */
	private final Handler mHandler = new Handler(this);
	private TextView mDateTextView = null;
	/**
	 * Starts at the current time; setDate replaces it and queues a refresh.
	 */
	private long mDate = System.currentTimeMillis();

	public interface OnDateChangeListener {

		public void onDateChanged(long date);

		public void onClickFinish();
	}

	private OnDateChangeListener mDateChangeListener;

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		mDateChangeListener = listener;
	}

	public MonthPickLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (disp.getHeight() == DISPLAY_HEIGHT_GALAXY_TAB && disp.getWidth() == DISPLAY_WIDTH_GALAXY_TAB) {
			addView(View.inflate(context, R.layout.month_picker_1024x600, null),
					new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.FILL_PARENT)
					);
		}
		else {
			addView(View.inflate(context, R.layout.month_picker, null),
					new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.FILL_PARENT)
					);
		}

		mDateTextView = (TextView) findViewById(R.id.TextViewDate);
		// The refresh runs later on the handler's looper, after mDateTextView has been set here,
		// so the first text shows the current month.
		mHandler.sendEmptyMessage(R.string.msg_refresh);

		findViewById(R.id.ButtonDateBack).setOnClickListener(this);
		findViewById(R.id.ButtonDateNext).setOnClickListener(this);
		findViewById(R.id.ButtonFinish).setOnClickListener(this);
	}

	public void setDate(long date) {
		mDate = date;
		mHandler.sendEmptyMessage(R.string.msg_refresh);
	}

	@Override
	public boolean handleMessage(Message msg) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDate);

		switch (msg.what) {
		case R.string.msg_refresh:
			// Queued refreshes are dropped, since one pass already shows the latest mDate.
			// Calendar months are zero-based, hence the +1: March 2010 prints 2010/03.
			mHandler.removeMessages(msg.what);
			mDateTextView.setText(String.format("%04d/%02d",
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1));
			refreshArrow();
			break;

		case R.string.msg_onClick_DateBack:
			calendar.add(Calendar.MONTH, -1);
			calendar.setTimeInMillis(calendar.getTimeInMillis());
			// Only years after 2008 are accepted. From January 2009 the step to December 2008 is
			// refused, which matches refreshArrow hiding the back arrow at January 2009.
			if (2008 < calendar.get(Calendar.YEAR)) {
				mDate = calendar.getTimeInMillis();
				mHandler.sendEmptyMessage(R.string.msg_refresh);
				// Called right after the refresh is queued, so the listener sees the new mDate
				// before the label changes.
				dateChanged();
			}
			break;

		case R.string.msg_onClick_DateNext:
			calendar.add(Calendar.MONTH, 1);
			calendar.setTimeInMillis(calendar.getTimeInMillis());
			// Compares the month, as the next arrow does. From 15 February with now at 10 March,
			// the step to March is taken; a step past the current month is refused.
			final Calendar today = Calendar.getInstance();
			if (calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH)
					<= today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH)) {
				mDate = calendar.getTimeInMillis();
				mHandler.sendEmptyMessage(R.string.msg_refresh);
				dateChanged();
			}
			break;

		// Finish only notifies onClickFinish and leaves mDate unchanged.
		case R.string.msg_onClick_Finish:
			if (mDateChangeListener != null) {
				mDateChangeListener.onClickFinish();
			}
			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * The back arrow and its image hide when mDate falls in January of 2009 or of an earlier year.
	 * The next arrow and its image hide when mDate is in the current month, which is the last
	 * month handleMessage lets the user reach.
	 */
	private void refreshArrow() {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDate);
		final Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());

		if (calendar.get(Calendar.YEAR) <= 2009
				&& calendar.get(Calendar.MONTH) <= Calendar.JANUARY) {
			findViewById(R.id.ButtonDateBack).setVisibility(View.INVISIBLE);
			findViewById(R.id.ImageViewBack).setVisibility(View.INVISIBLE);
		}
		else {
			findViewById(R.id.ButtonDateBack).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageViewBack).setVisibility(View.VISIBLE);
		}

		if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
			findViewById(R.id.ButtonDateNext).setVisibility(View.INVISIBLE);
			findViewById(R.id.ImageViewNext).setVisibility(View.INVISIBLE);
		}
		else {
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
		if (v.getId() == R.id.ButtonDateBack) {
			mHandler.sendEmptyMessage(R.string.msg_onClick_DateBack);
		}
		else if (v.getId() == R.id.ButtonDateNext) {
			mHandler.sendEmptyMessage(R.string.msg_onClick_DateNext);
		}
		else if (v.getId() == R.id.ButtonFinish) {
			mHandler.sendEmptyMessage(R.string.msg_onClick_Finish);
		}
	}

}
