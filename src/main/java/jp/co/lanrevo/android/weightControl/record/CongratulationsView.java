/*
 * Celebration overlay: it inflates the congratulations layout and hides seven balloon images plus
 * ImageView08 and ImageView09. start() makes them visible and starts their animations. Each
 * balloon rises from the bottom of the parent to above its top while swaying sideways around its
 * own x position, with random jitter. The two other images pop in at 1.5 s with an overshoot scale
 * and fade out at 10 s. Fill-after keeps every view in its final animated state.
 */
package jp.co.lanrevo.android.weightControl.record;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.lanrevo.android.weightControl.R;

public class CongratulationsView extends LinearLayout {

	/**
	 * Static and shared by every instance, this list drives the hiding, showing and animating of
	 * the balloons.
	 */
	private static List<Integer> mBaloonList = new ArrayList<Integer>();

	static {
		mBaloonList.add(R.id.ImageView01);
		mBaloonList.add(R.id.ImageView02);
		mBaloonList.add(R.id.ImageView03);
		mBaloonList.add(R.id.ImageView04);
		mBaloonList.add(R.id.ImageView05);
		mBaloonList.add(R.id.ImageView06);
		mBaloonList.add(R.id.ImageView07);
	}

	public CongratulationsView(Context context) {
		super(context);

		addView(inflate(context, R.layout.congratulations, null), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
		));

		for(Integer id : mBaloonList){
			findViewById(id).setVisibility(View.GONE);
		}

		findViewById(R.id.ImageView08).setVisibility(View.GONE);
		findViewById(R.id.ImageView09).setVisibility(View.GONE);


	}

	/**
	 * One generator per instance. Each call to getBaloonAnimation draws one value, so every
	 * balloon gets its own jitter.
	 */
	Random mRand = new Random(System.currentTimeMillis());

	public void start() {

		Log.d("weightControl", "start()");
		for(Integer id : mBaloonList){
			findViewById(id).setVisibility(View.VISIBLE);
		}

		ImageView windowImage = (ImageView) findViewById(R.id.ImageView08);
		windowImage.setVisibility(View.VISIBLE);

		ImageView textImage = (ImageView) findViewById(R.id.ImageView09);
		textImage.setVisibility(View.VISIBLE);


		// Visibility is set in the loop above before any animation starts, so each balloon appears
		// as it begins to move.
		for(Integer id : mBaloonList){
			View v = findViewById(id);
			v.startAnimation(getBaloonAnimation(id));
		}

		windowImage.startAnimation(getWindowAnimation());
		textImage.startAnimation(getTextAnimation());
	}

	private Animation getBaloonAnimation(final int id) {

			AnimationSet set = new AnimationSet(false);

			float x = 0.5f;
			long offset = 0;
			
			// r lies in [-0.5, 0.5). It sets the sway direction, shifts the sway by up to 0.125 of
			// the parent width and changes the rise time by up to 50 ms.
			float r = mRand.nextFloat() - 0.5f;
			
			
			// x is the centre of the sway as a fraction of parent width, and offset is the rise
			// delay in ms. An id not listed keeps 0.5 and 0.
			switch (id) {

			case R.id.ImageView01:
				x = 0.8f;
				offset = 100;
				break;

			case R.id.ImageView02:
				x = 0.3f;
				break;

			case R.id.ImageView03:
				x = 0.7f;
				offset = 80;
				break;

			case R.id.ImageView04:
				x = 0.5f;
				offset = 85;
				break;

			case R.id.ImageView05:
				x = 0.6f;
				offset = 50;
				break;

			case R.id.ImageView06:
				x = 0.4f;
				offset = 30;
				break;

			case R.id.ImageView07:
				x = 0.2f;
				offset = 10;
				break;

			}
			
			int direction;
			
			// An r of exactly 0 counts as negative, so direction is -1.
			if ( r <= 0 ) {
				direction = -1;
			} else {
				direction = 1;
			}


			// Example: ImageView01 has x = 0.8, and with r = 0.2 the direction is 1. It sways from
			// 0.82 to 0.88 of the width. REVERSE with a repeat count of 10 gives 11 passes of 500
			// ms, which is 5.5 s.
			TranslateAnimation x_move = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					x - 0.03f * direction + r / 4,
					Animation.RELATIVE_TO_PARENT,
					x + 0.03f * direction + r / 4,
					Animation.ABSOLUTE,
					0,
					Animation.ABSOLUTE,
					0);
			x_move.setDuration(500);
			x_move.setRepeatMode(Animation.REVERSE);
			x_move.setRepeatCount(10);
			set.addAnimation(x_move);
		

			// Rises from one parent height down (just below the view) to half a parent height
			// above the top. Its duration is 4950 to 5050 ms, after the per-id start offset.
			TranslateAnimation y_move = new TranslateAnimation(
											Animation.ABSOLUTE,
											0,
											Animation.ABSOLUTE,
											0,
											Animation.RELATIVE_TO_PARENT,
											1.0f,
											Animation.RELATIVE_TO_PARENT,
											-0.5f);
			y_move.setStartOffset(offset);
			y_move.setDuration((long) (5000 + 100 * r));
			set.addAnimation(y_move);


			set.setFillAfter(true);

			return set;
	}

	private Animation getWindowAnimation() {
		AnimationSet set = new AnimationSet(false);

		// Scales from nothing to full size about the image's own centre.
		ScaleAnimation anim1 = new ScaleAnimation(
				0, 1, 0,1,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f
		);
		// A tension of 1.3 gives a mild overshoot, while the text uses 5.5 for a stronger bounce.
		anim1.setInterpolator(new OvershootInterpolator(1.3f));
		anim1.setStartOffset(1500);
		anim1.setDuration(200);
		set.addAnimation(anim1);

		AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0);
		anim2.setDuration(300);
		// The fade starts at 10 s and ends at 10.3 s. setFillAfter keeps the image transparent
		// afterwards.
		anim2.setStartOffset(10000);
		set.setFillAfter(true);
		set.addAnimation(anim2);

		return set;
	}

	/**
	 * Same timing as the window animation. Only the overshoot tension differs.
	 */
	private Animation getTextAnimation() {
		AnimationSet set = new AnimationSet(false);

		ScaleAnimation anim1 = new ScaleAnimation(
				0, 1, 0,1,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f
		);
		anim1.setInterpolator(new OvershootInterpolator(5.5f));
		anim1.setStartOffset(1500);
		anim1.setDuration(200);
		set.addAnimation(anim1);

		AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0);
		anim2.setDuration(300);
		anim2.setStartOffset(10000);
		set.setFillAfter(true);
		set.addAnimation(anim2);

		return set;
	}

}
