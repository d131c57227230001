/*
 * Shows today's weight, its signed differences from a comparison weight and a target weight, and a
 * body-fat percentage, all inside one inflated child layout. The constructor inflates that layout,
 * keeps its three weight text views and fills them with "--". Clicks on the layout are routed
 * through onClick so that the registered listener gets this layout as its source. After destroy,
 * the listener and view references are dropped.
 */
package jp.co.lanrevo.android.weightControl.record;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeightComparedLayout extends LinearLayout implements View.OnClickListener {

	private OnClickListener mOnClickListener;

	private TextView mWeightTextView;

	private TextView mCompWeightTextView;

	private TextView mTargetWeightDiffTextView;

	public WeightComparedLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// 画面作成
		final View view = View.inflate(context, R.layout.weight_compared, null);
		// The inflated view is added as a child, so the findViewById calls on this layout below
		// find its text views.
		super.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		mWeightTextView = (TextView) this.findViewById(R.id.TextViewWeight);
		mCompWeightTextView = (TextView)this.findViewById(R.id.TextViewWeightDiff);
		mTargetWeightDiffTextView = (TextView)this.findViewById(R.id.TextViewTargetDiff);
		
		// With a zero today weight, all three weight fields show "--".
		setWeight(0.0f, 0.0f, 0.0f);	// 初期値設定
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		mOnClickListener = l;
		// Taps on the layout reach onClick, which forwards them to l.
		super.setOnClickListener(this);
	}

	/**
	 * A today weight of zero or less leaves all three fields as "--". The target difference is
	 * shown whenever today is positive, while the comparison difference also needs compWeight
	 * above zero. Example: today 60.5, comp 61.0, target 58.0 gives "60.50", a blue "-0.50" and a
	 * red "2.50".
	 */
	public void setWeight(final float todayWeight, float compWeight, float targetWeight) {
		String todayStr = "--";
		String compDiffStr = "--";
		String targetDiffStr = "--";
		
		if(!(todayWeight <= 0.0f)) {
			todayStr = String.format("%.2f", todayWeight);
			
			targetDiffStr = formatWeightText(todayWeight - targetWeight);
			
			if(compWeight > 0.0f) {
				compDiffStr = formatWeightText(todayWeight - compWeight);
			}
		}
		
		mWeightTextView.setText(Html.fromHtml(todayStr));
		mCompWeightTextView.setText(Html.fromHtml(compDiffStr));
		mTargetWeightDiffTextView.setText(Html.fromHtml(targetDiffStr));
	}
	
	/**
	 * Returns HTML that setWeight passes through Html.fromHtml: negative differences are blue and
	 * positive ones red. A zero, including -0.0, falls to the plain "0.00" branch.
	 */
	private String formatWeightText(float diff) {
		if(diff < 0.0f) {
			return String.format("<font color=\"blue\">%.2f</font>", diff);
		} else if(diff > 0.0f) {
			return String.format("<font color=\"red\">%.2f</font>", diff);
		} else {
			return String.format("%.2f", 0.0f);
		}

	}
	
	
	public void setBodyFatPercentage(final float fatPercentage) {
		// Looked up on every call rather than kept in a field, and shown with one decimal place.
		final TextView text = (TextView) this.findViewById(R.id.TextViewBodyFatPercentage);
		if(fatPercentage > 0.0f){
			text.setText(String.format("%.1f", fatPercentage));
		}else{
			text.setText("--");
		}
	}

	public void onClick(final View clickedView) {
		if (mOnClickListener != null) {
			// リスナー発火
			mOnClickListener.onClick(this);
		}
	}
	// クラス破棄
	public void destroy(){
		mOnClickListener = null;
		
		// After this, a call to setWeight would throw a NullPointerException.
		mWeightTextView = null;
		mCompWeightTextView = null;
		mTargetWeightDiffTextView = null;
	}

}
