/*
 * Paints a horizontal ruler whose visible window is set through setLeft rather than by moving the
 * canvas. It draws a tick every mSpace pixels, longer ticks every 5 and labelled ticks every 10,
 * each label being the tick index times mRate. MeasureViewCtr feeds it the layout's scroll
 * position and width.
 */
package jp.co.lanrevo.android.weightControl.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MeasureDrawable extends Drawable {
	private int mSpace = 50;
	private float mRate = 1.0f;

	private int mLeft = 0;
	private int mWidth = 0;

	public MeasureDrawable(int maxWidth, int space, float rate) {
		mSpace = space;
		mRate = rate;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.argb(255, 238, 238, 255));

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(255, 170, 170, 170);
		paint.setStrokeWidth(3.0f);

		Paint textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setARGB(255, 0, 0, 0);
		textPaint.setTextSize(30);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(10.0f);

		// The scroll position marks the center of the view, so the window starts half a width to
		// its left.
		int left = mLeft - mWidth / 2;
		int w = mWidth;

		// X of the first tick: with mSpace 30 and left 45, the offset is 15 and left + x is 60,
		// tick index 2; a left of exactly 60 gives an offset of 30, not 0.
		int offset = mSpace - left % mSpace;

		for (int i = 0; i < w; i += mSpace) {
			int x = offset + i;
			if ((left + x) % (mSpace * 10) == 0) {
				canvas.drawLine(x, 45, x, canvas.getHeight(), paint);
				// With mSpace 30 and rate 0.1, position 300 is index 10 and is labelled "1".
				float value = (int) ((left + x) / mSpace * mRate);
				String valueText = String.format("%.0f", value);
				float textWidth = textPaint.measureText(valueText);
				canvas.drawText(valueText, x - textWidth / 2.0f, 30, textPaint);
			} else if ((left + x) % (mSpace * 5) == 0) {
				canvas.drawLine(x, 60, x, canvas.getHeight(), paint);
			} else {
				canvas.drawLine(x, 70, x, canvas.getHeight(), paint);
			}
		}

		Paint framePaint = new Paint();
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setARGB(255, 0, 0, 0);
		framePaint.setStrokeWidth(1.0f);

		// The frame height matches the 100-pixel intrinsic height.
		canvas.drawRect(0, 0, w - 1, 99, framePaint);
	}

	public void setLeft(int left, int width) {
		mLeft = left;
		mWidth = width;
	}

	@Override
	public int getMinimumWidth() {
		return 20000;
	}

	@Override
	public int getIntrinsicWidth() {
		return 20000;
	}

	@Override
	public int getIntrinsicHeight() {
		return 100;
	}

	@Override
	public int getMinimumHeight() {
		return 100;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
