/*
 * Turns horizontal drags and flings on a LinearLayout into a scroll position whose index, scrollX
 * divided by SPACE, is the chosen value, shown by a MeasureDrawable background. A down event stops
 * any fling, a move scrolls with the finger, and an up event starts a Scroller fling bounded by
 * mMin and mMax steps and rounded to a tick. mScrollRunnable then steps the scroller through the
 * Handler until it finishes. Touch moves, the runnable and stopMeasureMove share mLastValue, so
 * the CallBack hears only index changes, with mRate passed along.
 */
package jp.co.lanrevo.android.weightControl.view;

import android.content.ContentValues;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

public class MeasureViewCtr implements View.OnTouchListener {
	/**
	 * Pixels per step: a scroll x of 1950 is index 65.
	 */
	private static final int SPACE = 30;
	private float mRate = 0.1f;

	private final Handler mHandler = new Handler();
	private final LinearLayout mLinearLayout;
	private final Scroller mScroller;
	private VelocityTracker mTracker;

	private float mStartX;
	private final int mMin;
	private final int mMax;

	private int mLastValue = -1;

	private final MeasureDrawable mDrawable;

	private final CallBack mCallBack;

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Removing pending copies first keeps a single chain queued; the runnable reposts
			// itself until the scroller finishes.
			mHandler.removeCallbacks(mScrollRunnable);
			if (!mScroller.isFinished()) {
				// スクロールしている場合

				// 移動量を計算
				mScroller.computeScrollOffset();
				// Scrollerへ移動量を反映
				int curX = mScroller.getCurrX();
				mLinearLayout.scrollTo(curX, 0);
				// 連続通知のための再セット
				mHandler.post(mScrollRunnable);

				// 移動量に応じた値を通知
				int value = mLinearLayout.getScrollX() / SPACE;
				// notifyValueChanged compares against the old mLastValue, so the update must follow it.
				notifyValueChanged();
				mLastValue = value;

				// 数直線を移動
				mDrawable.setLeft(mLinearLayout.getScrollX(), mLinearLayout.getWidth());
			}
		}
	};

	/**
	 * min and max are step indexes, which fix the fling range at min times SPACE to max times
	 * SPACE pixels.
	 */
	public MeasureViewCtr(LinearLayout linearLayout, CallBack callBack, int min, int max, float rate) {
		mLinearLayout = linearLayout;
		mCallBack = callBack;
		mMin = min;
		mMax = max;
		mRate = rate;

		linearLayout.setOnTouchListener(this);
		mScroller = new Scroller(linearLayout.getContext(), new OvershootInterpolator(0.1f));
		mStartX = linearLayout.getScrollX();

		mDrawable = new MeasureDrawable(min * SPACE, SPACE, rate);
		mDrawable.setLeft(mLinearLayout.getScrollX(), mLinearLayout.getWidth());
		mLinearLayout.setBackgroundDrawable(mDrawable);
		mLinearLayout.invalidate();
	}

	public void setValue(final float value, final boolean isRegisterDailyWeight, final boolean isRegisterWeightValue) {
		// A layout with no width yet has not been laid out, so the value is retried on a later
		// Handler pass; the retry repeats until a width exists.
		if (mLinearLayout.getWidth() <= 0) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The retry clamps to mMax and, for daily weight with value 0, starts from the
					// stored basic info: EARLY_WEIGHT times 0.1 for weight or
					// EARLY_BODY_FAT_PERCENTAGE for fat, each used only if at least mMin, else
					// mMin.
					if (value >= mMax) {
						setValue(mMax, isRegisterDailyWeight, isRegisterWeightValue);
					} else {
						if (isRegisterDailyWeight) {
							//value == 0の時は基本プロファイル値で初期化
							if(value == 0){
								ContentValues cv = WeightDB.getBasicInfo(mLinearLayout.getContext());

								if(isRegisterWeightValue){
									float weight = cv.getAsInteger("EARLY_WEIGHT") * 0.1f;
									if(weight >= mMin){
										setValue(weight, isRegisterDailyWeight, isRegisterWeightValue);
									}else{
										setValue(Math.max(value, mMin), isRegisterDailyWeight, isRegisterWeightValue);
									}
								}else{
									int fat = cv.getAsInteger("EARLY_BODY_FAT_PERCENTAGE");
									if(fat >= mMin){
										setValue(fat, isRegisterDailyWeight, isRegisterWeightValue);
									}else{
										setValue(Math.max(value, mMin), isRegisterDailyWeight, isRegisterWeightValue);
									}
								}
							}else{
								setValue(Math.max(value, mMin), isRegisterDailyWeight, isRegisterWeightValue);
							}
						} else {
							setValue(Math.max(value, mMin), isRegisterDailyWeight, isRegisterWeightValue);
						}
					}
				}
			});
		} else {
			// The value is a step index: 65.0 scrolls to 1950 pixels.
			mLinearLayout.scrollTo((int) (SPACE * value), 0);
			mDrawable.setLeft(mLinearLayout.getScrollX(), mLinearLayout.getWidth());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyValueChanged();
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mDrawable.setLeft(mLinearLayout.getScrollX(), mLinearLayout.getWidth());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping the scroller and its runnable lets the finger take over from a running
			// fling.
			mScroller.forceFinished(true);
			mHandler.removeCallbacks(mScrollRunnable);
			// The tracker of the last gesture goes back to the pool first.
			if (mTracker != null) mTracker.recycle();
			mTracker = VelocityTracker.obtain();
			mStartX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			mTracker.addMovement(event);
			// Content follows the finger: moving right by 10 pixels scrolls by -10, and mStartX is
			// reset so each move applies only its own delta.
			int dx = -(int) (event.getX() - mStartX);
			mLinearLayout.scrollBy(dx, 0);
			mStartX = event.getX();

			// 移動量に応じた値を通知
			int value = mLinearLayout.getScrollX() / SPACE;
			notifyValueChanged();
			mLastValue = value;

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// Velocity is in pixels per 600 ms and is negated because the scroll runs opposite to
			// the finger.
			mTracker.computeCurrentVelocity(600);
			mScroller.fling(mLinearLayout.getScrollX(), 0, -(int) mTracker.getXVelocity(), 0, mMin * SPACE, mMax * SPACE, 0, 0);
			// The end point is then rounded to the nearest tick: with SPACE 30, 1000 becomes 990
			// and 1010 becomes 1020.
			int finalX = mScroller.getFinalX();
			// 目盛り単位に丸める
			mScroller.setFinalX(((finalX + SPACE / 2) / SPACE) * SPACE);
			mScroller.computeScrollOffset();
			mHandler.post(mScrollRunnable);
			break;
		}

		return false;
	}

	/**
	 * Fires only when the index differs from mLastValue; callers update mLastValue afterwards.
	 */
	private void notifyValueChanged() {
		int value = mLinearLayout.getScrollX() / SPACE;
		if (mLastValue != value && mCallBack != null) {
			mCallBack.onValueChanged(value, mRate);
		}
	}

	/**
	 * Halts a fling; the posted runnable then finds the scroller finished and stops reposting.
	 */
	public void stopMeasureMove() {
		mScroller.forceFinished(true);
		// Records the resting index so a later notifyValueChanged at the same spot stays silent.
		mLastValue = mLinearLayout.getScrollX() / SPACE;
	}

	public interface CallBack {
		public void onValueChanged(int value, float rate);
	}
}
