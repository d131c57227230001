/*
 * Cycles a list of message ids through one text view and shows each for five seconds.
 * setStringsList stores the list and posts mShowNextRunnable; each run calls showNext, which shows
 * the entry at mPosition through the GetInformation callback and reposts the runnable, and then
 * the run advances mPosition. Window visibility changes stop and restart the cycle without
 * resetting the position, and destroy nulls the handler and the runnable so that a pending run
 * does nothing.
 */
package jp.co.lanrevo.android.weightControl.record;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.lanrevo.android.weightControl.R;

public class InformationLayout extends LinearLayout {

	private GetInformation mGetInformation = null;
	private List<Integer> mInformationList = null;
	private Handler mHandler = new Handler();
	private int mPosition = 0;
	/**
	 * Display time per entry, in milliseconds. showNext uses 0 instead when the callback returns
	 * null, so that entry is skipped at once: with [a, b] where b yields null, a shows for five
	 * seconds and b passes straight back to a.
	 */
	private static final int DURATION = 5 * 1000;
    private final Display disp;
    private static final int DISPLAY_HEIGHT_GALAXY_TAB = 1024;
    private static final int DISPLAY_WIDTH_GALAXY_TAB = 600;

	/**
	 * mPosition advances only after showNext, so the entry just shown sits at the old index. The
	 * null check lets a run queued before destroy exit quietly.
	 */
	private Runnable mShowNextRunnable = new Runnable() {
		public void run() {
			if (mShowNextRunnable != null) {
				showNext();
				mPosition++;
			}
		}
	};

	private TextView mTextView;
	private boolean showRecordFlg;

	public interface GetInformation {
        String getInformationString(int message, boolean showRecordMessage);
    }

	public InformationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

    	disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    	View view = View.inflate(context, R.layout.information, null);

		if(disp.getHeight() == DISPLAY_HEIGHT_GALAXY_TAB && disp.getWidth() == DISPLAY_WIDTH_GALAXY_TAB){
			view = View.inflate(context, R.layout.information_1024x600, null);
		}else{
			view = View.inflate(context, R.layout.information, null);
		}
        super.addView(view, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        mTextView = (TextView) findViewById(R.id.TextViewInformation);
        mTextView.setText("");
	}

	public void setGetInfomation(GetInformation getInformation) {
		mGetInformation = getInformation;
	}

	/**
	 * Restarts from the first entry. showNext first removes every pending run, so posting here
	 * while a cycle is active does not start a second one.
	 */
	public void setStringsList(List<Integer> informationList, boolean showRecordMessage) {
		mInformationList = informationList;
		showRecordFlg = showRecordMessage;
		mPosition = 0;
		mHandler.post(mShowNextRunnable);
	}

	/**
	 * Stops the cycle when the window hides and posts a fresh run when it shows again; mPosition
	 * is kept, so the cycle resumes where it left off.
	 */
	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
		if (visibility != View.VISIBLE) {
			mHandler.removeCallbacks(mShowNextRunnable);
		}
		else {
			mHandler.post(mShowNextRunnable);
		}
	}

	/**
	 * The cycle ends here, with no repost, when the list is null or empty or this layout is not
	 * visible; a later setStringsList call or window-visible event restarts it.
	 */
	private void showNext() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mShowNextRunnable);

			final List<Integer> list = mInformationList;
			if (list != null && list.size() != 0 && this.getVisibility() == View.VISIBLE) {
				int resId = 0;
				// With three entries, positions 0, 1 and 2 are shown; at 3 list.get throws and the
				// catch restarts from 0, showing entry 0 in this turn.
				try {
					resId = list.get(mPosition);
				}
				catch (Throwable throwable) {
					// past the end of the list: start over from the first entry
					mPosition = 0;
					resId = list.get(mPosition);
				}

				int duration = DURATION;
				final TextView textView = mTextView;
				// When the text view is hidden or no callback is set, nothing is shown, but the
				// next run is still posted after the full duration.
				if (textView != null && textView.getVisibility() == View.VISIBLE) {
					final GetInformation getInformation = mGetInformation;
					if (getInformation != null) {
						final String string = mGetInformation.getInformationString(resId, showRecordFlg);
						if (string != null) {
							textView.setText(Html.fromHtml(string));
						}
						else {
							duration = 0;
						}
					}
				}
				mHandler.postDelayed(mShowNextRunnable, duration);
			}
		}
	}

	public void destroy() {
		mGetInformation = null;
		mInformationList = null;
		mShowNextRunnable = null;
		mTextView = null;
		mHandler = null;
	}

}
