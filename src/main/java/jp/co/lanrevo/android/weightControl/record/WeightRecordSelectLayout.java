/*
 * Inflates one of two record-selection layouts, chosen by the default display's pixel size, and
 * adds it as a child filling the width. Clicks anywhere on the layout reach onClick, which hands
 * them to the registered listener with this layout as the source. Calling destroy clears that
 * listener.
 */
package jp.co.lanrevo.android.weightControl.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class WeightRecordSelectLayout extends LinearLayout implements View.OnClickListener {

	/** Galaxy Tabの液晶横幅（縦画面）*/
	private static final int DISPLAY_WIDTH_GALAXY_TAB = 600;
	
	/** Galaxy Tabの液晶縦幅（縦画面）*/
	private static final int DISPLAY_HEIGHT_GALAXY_TAB = 1024;
	
	private OnClickListener mOnClickListener;
	
	/**
	 * Kept only for the size check in the constructor.
	 */
	private final Display disp;
	
	public WeightRecordSelectLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();	// 表示領域の取得
		
		// 画面作成
		View view = View.inflate(context, R.layout.weight_record_select, null);
		// Only an exact 1024-high by 600-wide display gets the dedicated layout, so the same
		// screen reporting 600 by 1024 uses the default. Both branches replace the view inflated
		// just above.
		if(disp.getHeight() == DISPLAY_HEIGHT_GALAXY_TAB && disp.getWidth() == DISPLAY_WIDTH_GALAXY_TAB){
			// Galaxy Tab解像度の場合
			view = View.inflate(context, R.layout.weight_record_select_1024x600, null);
		}else{
			// デフォルト
			view = View.inflate(context, R.layout.weight_record_select, null);
		}
		super.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		mOnClickListener = l;
		// Taps on the layout reach onClick, which forwards them to l.
		super.setOnClickListener(this);
	}

	public void onClick(final View v) {
		// Before a listener is set or after destroy, clicks are ignored.
		if (mOnClickListener != null) {
			// リスナー発火
			mOnClickListener.onClick(this);
		}
	}
	public void destroy() {
		mOnClickListener = null;
	}
}
