/*
 * Turns horizontal drags and flings on a LinearLayout into a value, scrollX divided by SPACE, and
 * reports it through CallBack when it changes. Drags scroll the layout directly. On release a
 * Scroller flings within mMin * SPACE to mMax * SPACE, with its end snapped to a whole step.
 * mScrollRunnable then reposts itself on mHandler to move the scroll each frame. At each scroll
 * the ruler drawable behind the layout gets the new position and width so its scale follows.
 * setValue places the scroll from code and retries on the handler until the layout has a width.
 */
package jp.co.lanrevo.android.weightControl.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

public class WeightMeasureViewCtr implements View.OnTouchListener
{
	// 値1あたりのスクロール量
	private static final int SPACE = 30;

	/**
	 * Display factor passed to the callback and the ruler; the value itself is always scroll
	 * pixels divided by SPACE.
	 */
	private float mRate = 0.1f;

    public interface CallBack
    {
        void onValueChanged(float value, float rate);
    }

    private final Handler mHandler = new Handler();

    /**
     * Last value reported or recorded; starting at -1 lets the first notification through unless
     * the value is exactly -1.
     */
    private float mLastValue = -1.0f;

    private final Runnable mScrollRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            // Dropping any other queued copy before reposting keeps a single frame loop running.
            mHandler.removeCallbacks(mScrollRunnable);

            if (!mScroller.isFinished())
            {
                mScroller.computeScrollOffset();
                final int x = mScroller.getCurrX();
                // Applies this frame's position and queues the next frame; the loop ends once the
                // scroller reports finished.
                mLinearLayout.scrollTo(x, 0);
                mHandler.post(mScrollRunnable);
                final float value = mLinearLayout.getScrollX() / ((float)SPACE);
                notifyValueChanged();
                // Recorded after notifyValueChanged so the callback fires only when the value has moved.
                mLastValue = value;

    			//メイン画面の背景描画
    			mDrawable.setLeft(mLinearLayout.getScrollX(), mLinearLayout.getWidth());
            }
        }

    };

    private final int mMin;
    private final int mMax;
    private final LinearLayout mLinearLayout;
    private final Scroller mScroller;
    /**
     * Obtained at each ACTION_DOWN and recycled at the next one; the release branch reads it.
     */
    private VelocityTracker mTracker;
    /**
     * Last touch x; ACTION_MOVE scrolls by the change since this point, then moves it forward.
     */
    private float mStartX;
    private final CallBack mCallBack;
	private final WeightMeasureDrawable mDrawable;

	public WeightMeasureViewCtr(LinearLayout linearLayout, CallBack callBack, int min, int max, float rate)
	{
        mLinearLayout = linearLayout;
        mCallBack = callBack;
        mMin = min;
        mMax = max;
        this.mRate = rate;

        linearLayout.setOnTouchListener(this);
        // An overshoot tension of 0.1 lets a fling overrun its end slightly before settling.
        mScroller = new Scroller(linearLayout.getContext(), new OvershootInterpolator(0.1f));
        mStartX = linearLayout.getScrollX();

    	// The ruler gets the same SPACE and rate and halves them inside into half-step ticks.
    	mDrawable = new WeightMeasureDrawable(min * SPACE, SPACE, rate);
    	
        //メイン画面の背景描画
    	mDrawable.setLeft(this.mLinearLayout.getScrollX(), this.mLinearLayout.getWidth());
        linearLayout.setBackgroundDrawable(this.mDrawable);

        this.mLinearLayout.invalidate();	//背景更新
	}

	public void setValue(final float value)
	{

		// Width is 0 before layout, so the value is applied from a posted task instead. That task
		// calls setValue again until a width exists and clamps on the way: at or above mMax it
		// uses mMax, 0 falls back to the stored early weight if that is at least mMin, and other
		// values are raised to mMin.
		if (this.mLinearLayout.getWidth() <= 0)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (value >= mMax)
					{
			            setValue(mMax);
					}
					else if (value == 0)
					{
				        //初期体重を0.1単位で取得
						float preWeight = WeightDB.getBasicInfo(mLinearLayout.getContext()).getAsInteger("EARLY_WEIGHT") * 0.1F;

						if (preWeight >= mMin)
						{
							setValue(preWeight);
						}
						else
				        {
				        	setValue(Math.max(value, mMin));
				        }
					}
					else
			        {
			        	setValue(Math.max(value, mMin));
			        }
				}
			});
		}
		else
		{
			// A value of 65.5 scrolls to 1965 px; the cast drops any fraction of a pixel.
			mLinearLayout.scrollTo((int)(value * SPACE), 0);

			//メイン画面の背景描画
			mDrawable.setLeft(mLinearLayout.getScrollX(), mLinearLayout.getWidth());

			// Posted, so the callback runs after this call returns; mLastValue is not updated
			// here, so a repeated setValue reports again.
			mHandler.post(new Runnable() {
		        @Override
		        public void run() {
		            notifyValueChanged();
		        }
			});
		}
	}

    /**
     * Returns false in every case, leaving the event unconsumed.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
		//メイン画面の背景描画
		this.mDrawable.setLeft(this.mLinearLayout.getScrollX(), this.mLinearLayout.getWidth());

        final int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // A new touch halts any fling and removes its queued frame, so the finger takes
                // over the scroll.
                mScroller.forceFinished(true);
                mHandler.removeCallbacks(mScrollRunnable);
                // The tracker of the last gesture goes back to the pool first.
                if (mTracker != null) mTracker.recycle();
                mTracker = VelocityTracker.obtain();
                mStartX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Velocity is in pixels per 600 ms and is negated because moving the finger right
                // lowers scrollX.
                mTracker.computeCurrentVelocity(600);
                mScroller.fling(mLinearLayout.getScrollX(), 0, -((int)mTracker.getXVelocity()), 0, mMin * SPACE, mMax * SPACE, 0, 0);


                // Snaps to the nearest multiple of SPACE: finalX 1972 becomes (1972 + 15) / 30 *
                // 30 = 1980.
                int finalX = mScroller.getFinalX();

                // 最終位置を目盛りにそろえる
                mScroller.setFinalX(((finalX + (SPACE / 2))/SPACE) * SPACE);


                // Computes the first scroll position before the frame loop is queued.
                mScroller.computeScrollOffset();
                mHandler.post(mScrollRunnable);
                break;

            case MotionEvent.ACTION_MOVE:
                mTracker.addMovement(event);
                // Dragging right by 20 px gives dx -20, which scrolls back and lowers the value by
                // 20/30.
                final int dx = (-(int)(event.getX() - mStartX));
                mLinearLayout.scrollBy(dx, 0);
                mStartX = event.getX();

                float value = mLinearLayout.getScrollX() / ((float)SPACE);
                notifyValueChanged();
                mLastValue = value;
                break;
        }

        return false;
    }

    private void notifyValueChanged()
    {
        // Does not store the value; callers that want duplicates suppressed set mLastValue
        // afterwards, as the frame loop and ACTION_MOVE do.
        final float value = mLinearLayout.getScrollX() / ((float)SPACE);
        if (mLastValue != value && mCallBack != null)
        {
            mCallBack.onValueChanged(value, this.mRate);
        }
    }

    /**
     * Halts any fling at its current position, with no further snapping.
     */
    public void stopMeasureMove()
    {
    	mScroller.forceFinished(true);

    	// Recording the current value keeps the next notifyValueChanged from reporting it again; a queued
    	// mScrollRunnable sees the finished scroller and stops.
	    mLastValue = mLinearLayout.getScrollX() / (float)SPACE;
    }
}
