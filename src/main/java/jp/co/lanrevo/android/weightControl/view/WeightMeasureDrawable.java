/*
 * Draws a horizontal ruler as a background: a tick every half step, a taller tick every 10 ticks,
 * a labelled major tick every 20 ticks, and a frame. The owner passes its scroll position and
 * width to setLeft before a redraw. draw then centres the scale on that position, so the middle of
 * the view marks the current value.
 */
package jp.co.lanrevo.android.weightControl.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 *	体重測定Viewの目盛りを描画する
 *
 */
public class WeightMeasureDrawable extends Drawable
{
	private int mLeft;
	private int mWidth;
	private int	mSpace = 50;
	private float mRate = 1.0f;

	public WeightMeasureDrawable(int min, int space, float rate)
	{
		this.mLeft = 0;
		this.mWidth = 0;
		this.mSpace = space;
		this.mRate = rate;
		// Ticks fall every half step: a spacing of 30 and a rate of 0.1 become 15 px and 0.05 per
		// tick, so the value shown per pixel stays the same.
		if (this.mSpace != 0) this.mSpace = this.mSpace / 2;
		if (this.mRate != 0) this.mRate = this.mRate / 2;
	}

	@Override
	public void draw(Canvas canvas)
	{
		int x;
		int width;
		int leftX;
		int labelValue;

        canvas.drawColor(Color.argb(255, 238, 238, 255));

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(255, 170, 170, 170);
        paint.setStrokeWidth(3);

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 0, 0, 0);
        textPaint.setTextSize(30);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(10);

        // Shifting by half the width puts the scroll position at the view's centre; left 1965 with
        // width 600 gives leftX 1665.
        leftX = this.mLeft - (this.mWidth / 2);
        width  = this.mWidth;

        ArrayList<Boolean> bothFlg = new ArrayList<Boolean>();

        // Picks the first x where leftX + x is a multiple of mSpace; leftX 100 with mSpace 15 has
        // remainder 10, so offset is 5 and the first tick lands at position 105.
        int offset = this.mSpace - leftX % this.mSpace;

      // This first pass counts the ticks up to and including the first one on a multiple of 10 *
      // mSpace, to learn the parity of the minor ticks before it.
      for(int i=0; i<width; i+=this.mSpace)
      {
    	  x = offset + i;
      	if ( (leftX + x) % (this.mSpace * 20) == 0)
      	{
      		bothFlg.add(true);
      		break;
      	}
      	else if ( (leftX + x) % (this.mSpace * 10) == 0)
      	{
      		bothFlg.add(true);
      		break;
      	}

      	bothFlg.add(false);
      }

      boolean flg;

      // listSpace is the number of minor ticks before that medium or major tick. With 3 of them,
      // the first tick is an odd distance away, so it is a half step and starts short (flg true);
      // an even count starts long.
      if (bothFlg.size() == 1)
      {
    	  flg = false;
      }
      else
      {
    	  int listSpace = bothFlg.size() - 1;

    	  if (listSpace % 2 == 0)
    	  {
    		  flg = false;
    	  }
    	  else
    	  {
    		  flg = true;
    	  }
      }

      // Each line runs down to the canvas bottom, so a smaller start y gives a longer tick: 45 for
      // major, 60 for medium, and 70 or 80 for minor ticks, which flg alternates.
      for(int i=0; i<width; i+=this.mSpace)
      {
    	  x = offset + i;
      	if ( (leftX + x) % (this.mSpace * 20) == 0)
      	{
      		canvas.drawLine(x, 45, x, canvas.getHeight(), paint);
  	  		// Turns a pixel position into a label: position 600 with mSpace 15 is 40 ticks, and 40
  	  		// * 0.05 gives the label "2".
  	  		labelValue = (int) ( ((leftX + x) / this.mSpace) * this.mRate );
  	  		String str = String.format("%.0f",(float)labelValue);
  	  		float strWidth = textPaint.measureText(str);
  	  		canvas.drawText(str, x - strWidth / 2, 30, textPaint);
  	  		flg = true;
      	}
      	else if ( (leftX + x) % (this.mSpace * 10) == 0)
      	{
      		canvas.drawLine(x, 60, x, canvas.getHeight(), paint);
      		flg = true;
      	}
      	else if (flg == false)
      	{
      		canvas.drawLine(x, 70, x, canvas.getHeight(), paint);
      		flg = true;
      	}
      	else
      	{
      		canvas.drawLine(x, 80, x, canvas.getHeight(), paint);
      		flg = false;
      	}
      }

		// One-pixel frame around the 100-pixel-high strip, as wide as the last width passed to
		// setLeft.
		Paint framePaint = new Paint();
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setARGB(255, 0, 0, 0);
		framePaint.setStrokeWidth(1);

		//枠
        canvas.drawRect(0, 0, width - 1, 99, framePaint);
	}

	/**
	 * Only stores the two values and does not request a redraw, so they take effect on the next
	 * draw.
	 */
	public void setLeft(int left, int width)
	{
		//左側座標
		this.mLeft = left;
		this.mWidth = width;
	}

	@Override
	public int getMinimumWidth()
	{
		return 20000;
	}

	/**
	 * Reports a fixed 20000 by 100 size, while draw itself uses mWidth and the canvas height.
	 */
	@Override
	public int getIntrinsicWidth()
	{
		return 20000;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return 100;
	}

	@Override
	public int getMinimumHeight()
	{
		return 100;
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {}

	@Override
	public void setColorFilter(ColorFilter cf) {}
}
