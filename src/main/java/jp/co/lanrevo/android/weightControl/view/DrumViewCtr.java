/*
 * Turns a ListView into a picker of consecutive integers. The constructor fills it with the range
 * plus a blank header and footer row, and setValue scrolls so the chosen value sits one row below
 * the top. When scrolling goes idle, setTop glides the nearest row to the top edge in posted
 * steps, then reports the value one row below it through CallBack. The isSetTop flag is shared
 * between the scroll listener and these steps: a new scroll clears it and stops them.
 */
package jp.co.lanrevo.android.weightControl.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrevo.android.weightControl.R;

public class DrumViewCtr implements AbsListView.OnScrollListener {
	public interface CallBack {
		public void onStopScroll(DrumViewCtr sender, int type, int value);
	}

	public static final int TYPE_YEAR = 1;
	public static final int TYPE_MONTH = 2;
	public static final int TYPE_DAY = 3;

	private int mYear;
	private int mMonth;
	private int mDay;

	private final int mType;
	private boolean isSetTop = false;
	private final ListView mListView;
	private final CallBack mCallBack;

	public DrumViewCtr(Context context, ListView listView, int aType,
			int aMinValue, int aMaxValue, CallBack aCallBack) {
		mListView = listView;
		mType = aType;
		mCallBack = aCallBack;

		// Inclusive range; a minimum above the maximum leaves only the header and footer rows.
		List<Integer> values = new ArrayList<Integer>();
		for (int i = aMinValue; i <= aMaxValue; i++) {
			values.add(Integer.valueOf(i));
		}

		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(context,
				R.layout.drum_view_item, R.id.DrumViewItemText, values);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.drum_view_item, null);
		listView.addHeaderView(view);
		view = inflater.inflate(R.layout.drum_view_item, null);
		listView.addFooterView(view);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * Stores the value for any type, but only a value of this controller's own type moves the
	 * list, and not while a snap is running.
	 */
	public void setValue(int aType, int aValue) {
		switch (aType) {
		case TYPE_YEAR:
			mYear = aValue;
			break;
		case TYPE_MONTH:
			mMonth = aValue;
			break;
		case TYPE_DAY:
			mDay = aValue;
			break;
		}

		if (aType != mType || isSetTop) {
			return;
		}

		int count = mListView.getCount();
		int position = 0;
		for (int i = 0; i < count; i++) {
			position = i;
			Object object = mListView.getItemAtPosition(position);
			// The header row has no data item, so its position yields null and is skipped.
			if (object == null) {
				continue;
			}

			int value = (Integer) mListView.getItemAtPosition(position);
			if (value == aValue) {
				// Selecting one row earlier puts the match in the second visible row, the row
				// setTop later reports; for a range starting at 1, value 1 sits at position 1 and
				// the header is selected.
				mListView.setSelection(position - 1);
				break;
			}
		}
	}

	public int getValue(int type) {
		int value = 0;
		switch (type) {
		case TYPE_YEAR:
			value = mYear;
			break;
		case TYPE_MONTH:
			value = mMonth;
			break;
		case TYPE_DAY:
			value = mDay;
			break;
		}

		return value;
	}

	/**
	 * Snaps to whichever of the two top rows shows more: with 60-pixel rows, top -20 and next top
	 * 40 sum to 20, so the first row slides back down; top -40 and next top 20 sum to -20, so the
	 * next row moves up.
	 */
	private void setTop() {
		View topView = mListView.getChildAt(0);
		if (topView != null) {
			int top = topView.getTop();
			int nextTop = 0;
			View nextView = mListView.getChildAt(1);
			if (nextView != null) {
				nextTop = nextView.getTop();
			}

			int position = mListView.getPositionForView(topView);
			if ((top + nextTop) > 0) {
				setTop(position, top);
			} else {
				setTop(position + 1, nextTop);
			}
		}
	}

	/**
	 * Each posted step moves top toward 0 by 5 while it is at least 5 away, then by 1, so 12 goes
	 * to 7, 2, 1 and 0; at 0 it ends the snap and reports.
	 */
	private void setTop(final int position, final int top) {
		if (!isSetTop) {
			return;
		}

		mListView.setSelectionFromTop(position, top);
		if (top == 0) {
			isSetTop = false;
			if (mCallBack != null) {
				int value = (Integer) mListView.getItemAtPosition(position + 1);
				mCallBack.onStopScroll(this, mType, value);
			}
		} else {
			mListView.post(new Runnable() {
				@Override
				public void run() {
					if (top <= -5) {
						setTop(position, top + 5);
					} else if (top < 0) {
						setTop(position, top + 1);
					} else if (top >= 5) {
						setTop(position, top - 5);
					} else {
						setTop(position, top - 1);
					}
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state starts a snap; any touch or fling state clears the flag so pending
		// steps stop.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isSetTop = true;
			setTop();
		} else {
			isSetTop = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
