/*
 * Lets the user pick one measurement (weight, body-fat percentage or height) with a slider or step
 * buttons, then either returns it to the caller or saves it to the daily record. onCreate reads
 * the intent URI to choose the layout, the allowed range, the display rate and which view
 * controller drives the value. Controller moves come back through the onValueChanged callbacks,
 * which keep mSelect clamped and update the text. Clicks and date changes become messages on
 * mHandler and are handled in myHandleMessage, so view ids and string ids share one message code
 * space. Daily entries read and write WeightDB by date and remember the last real input in private
 * preferences.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;
import java.util.Locale;

import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;
import jp.co.lanrevo.android.weightControl.record.DatePickLayout;
import jp.co.lanrevo.android.weightControl.view.MeasureViewCtr;
import jp.co.lanrevo.android.weightControl.view.WeightMeasureViewCtr;

/**
 * Implements both controller callbacks and the date listener itself; which controller field is
 * non-null depends on weightUIFlg and weightInputTypeFlg as set in onCreate.
 */
public class MeasureActivity extends SettingsActivity implements 
		MeasureViewCtr.CallBack, 
		DatePickLayout.OnDateChangeListener,
		View.OnClickListener,
		WeightMeasureViewCtr.CallBack{
	public static final String PARAM_DATE = "date";
	public static final String FORMAT_DATE = "%04d/%02d/%02d";
	/**
	 * The daily URIs are matched by prefix, because they carry the date query parameter read in
	 * onCreate.
	 */
	public static final String REGISTER_DAILY_WEIGHT = "weightControl://jp.co.lanrevo/Register/DailyWeight";
	public static final String REGISTER_DAILY_BODY_FAT_PERCENTAGE = "weightControl://jp.co.lanrevo/Register/DailyBodyFatPercentage";
	public static final Uri MEASURE_EARLY_WEIGHT = Uri.parse("weightControl://jp.co.lanrevo/Measure/EarlyWeight");
	public static final Uri MEASURE_EARLY_BODY_FAT_PERCENTAGE = Uri.parse("weightControl://jp.co.lanrevo/Measure/EarlyBodyFatPercentage");
	public static final Uri MEASURE_TARGET_WEIGHT = Uri.parse("weightControl://jp.co.lanrevo/Measure/TargetWeight");
	public static final Uri MEASURE_HEIGHT = Uri.parse("weightControl://jp.co.lanrevo/Measure/Height");
	private static final String LAST_BODY_FAT_PER_KEY = "lastBodyFatPercentageInputValue";
	private static final String LAST_INPUT_VALUE_KEY = "lastInputValue";
	private static final String LAST_INPUT_VALUE_UPDATE_KEY = "lastInputValueUpdate";
	/**
	 * Holds the current value. For daily weight it is stored multiplied by 10 as an integer; for
	 * body fat it is stored truncated to a whole number.
	 */
	private float mSelect = 0.0f;

	private DatePickLayout mDatePickLayout;
	private Calendar mDate;

	/**
	 * Set for both daily URIs, weight and body fat. It selects the database path in
	 * myHandleMessage and skips the intent-extra defaults.
	 */
	private boolean isRegisterDailyWeight = false;
	/**
	 * True only for daily weight; it is passed through to MeasureViewCtr.setValue.
	 */
	private boolean isRegisterWeightValue = false;
	
	private int mMin;
	private int mMax;
	/**
	 * Display multiplier: 0.1 for weight and body fat, so the text shows a decimal, and 1.0 for
	 * height.
	 */
	private float mRate;
	/**
	 * Set for early and target weight. With it, the returned select value is multiplied by 10 and
	 * a nonzero incoming EXTRA_SELECT is divided by 10.
	 */
	private boolean isWeightRegisterFlg; 
	private boolean eveningFlg;//朝夜フラグ
	private boolean weightInputTypeFlg;//体重入力ボタン設定フラグ
	/**
	 * Set for every weight screen; only then does weightInputTypeFlg choose WeightMeasureViewCtr
	 * over MeasureViewCtr.
	 */
	private boolean weightUIFlg;
	
	private static final int DEFAULT_BODY_FAT_PERCENTAGE_MIN = 10;
	private static final int DEFAULT_BODY_FAT_PERCENTAGE_MAX = 750;
	private static final int DEFAULT_WEIGHT_MIN = 30;
	private static final int DEFAULT_WEIGHT_MAX = 2000;
	private static final int DEFAULT_HEIGHT_MIN = 50;
	private static final int DEFAULT_HEIGHT_MAX = 230;

	private MeasureViewCtr mMeasureViewCtr;
	private WeightMeasureViewCtr wMeasureViewCtr;
	
	public static final String EXTRA_SELECT = "EXTRA_SELECT";
	public static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";
	public static final String EXTRA_WEIGHT_INPUTTYPE = "EXTRA_WEIGHT_INPUTTYPE";
	public static final String EXTRA_SETTING_CONFIRM = "EXTRA_SETTING_CONFIRM";
	
	/* タッチイベントとハンドリング */
	public void onClick(View v) {
		// The view id becomes the message code, so a button needs a matching case in
		// myHandleMessage or its click does nothing.
		mHandler.sendEmptyMessage(v.getId());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set first so that leaving by back, or any early finish, reports cancellation; only the
		// OK and clear paths replace it with RESULT_OK.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		if (intent == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			Uri uri = intent.getData();
			eveningFlg = intent.getBooleanExtra("KEY_EVENING_FLG", false);
			weightInputTypeFlg = intent.getBooleanExtra(EXTRA_WEIGHT_INPUTTYPE, false);
			mRate = 0.1f;
			// 599 is the BMI-22 weight for a 165 cm height, in tenths of a kilogram; see the
			// calculation below.
			int def = 599;
			if (MEASURE_EARLY_WEIGHT.equals(uri)) {
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(
						getString(R.string.MeasureActivity_early_weight));
				// 体重入力ボタン設定によりレイアウト振り分け
				if(weightInputTypeFlg){
					setContentView(R.layout.measure_early_weight);
				}else{
					setContentView(R.layout.measure_early_weight_100);					
				}
				mMin = DEFAULT_WEIGHT_MIN;
				mMax = DEFAULT_WEIGHT_MAX;
				weightUIFlg = true;
				isWeightRegisterFlg = true;
			} else if (MEASURE_EARLY_BODY_FAT_PERCENTAGE.equals(uri)) {
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(
						getString(R.string.MeasureActivity_early_body_fat_percentage));
				setContentView(R.layout.measure_early_body_fat_percentage);
				mMin = DEFAULT_BODY_FAT_PERCENTAGE_MIN;
				mMax = DEFAULT_BODY_FAT_PERCENTAGE_MAX;
			} else if (MEASURE_HEIGHT.equals(uri)) {
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(getString(R.string.MeasureActivity_height));
				setContentView(R.layout.measure_height);
				mMin = DEFAULT_HEIGHT_MIN;
				mMax = DEFAULT_HEIGHT_MAX;
				mRate = 1.0f;
				def = 165;
			} else if (MEASURE_TARGET_WEIGHT.equals(uri)) {
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(
						getString(R.string.MeasureActivity_target_weight));
				// 体重入力ボタン設定によりレイアウト振り分け
				if(weightInputTypeFlg){
					setContentView(R.layout.measure_target_weight);
				}else{
					setContentView(R.layout.measure_target_weight_100);					
				}
				mMin = DEFAULT_WEIGHT_MIN;
				mMax = DEFAULT_WEIGHT_MAX;
				weightUIFlg = true;
				isWeightRegisterFlg = true;
			} else if (uri != null
					&& uri.toString().startsWith(REGISTER_DAILY_WEIGHT)) {
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(
						getString(R.string.MeasureActivity_register_daily_weight));
				// 体重入力ボタン設定によりレイアウト振り分け
				if(weightInputTypeFlg){
					setContentView(R.layout.measure_daily_weight);
				}else{
					setContentView(R.layout.measure_daily_weight_100);					
				}
				mMin = DEFAULT_WEIGHT_MIN;
				mMax = DEFAULT_WEIGHT_MAX;
				isRegisterDailyWeight = true;
				isRegisterWeightValue = true;
				mDatePickLayout = (DatePickLayout) findViewById(R.id.IncludeDatePickLayout);
				mDatePickLayout.setOnDateChangeListener(this);
				weightUIFlg = true;
				//朝夜設定
				if(WeightDB.getRecordSetting(this.getBaseContext())){
					ImageView img = (ImageView)findViewById(R.id.ImageViewPageTitle);
					if(eveningFlg){
						img.setImageResource(R.drawable.title_night_weight);
					}else{
						img.setImageResource(R.drawable.title_morning_weight);
					}
				}
			} else if (uri != null
					&& uri.toString().startsWith(
							REGISTER_DAILY_BODY_FAT_PERCENTAGE)) {
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(
						getString(R.string.MeasureActivity_register_daily_body_fat_percentage));
				setContentView(R.layout.measure_daily_body_fat_percentage);
				mMin = DEFAULT_BODY_FAT_PERCENTAGE_MIN;
				mMax = DEFAULT_BODY_FAT_PERCENTAGE_MAX;
				isRegisterDailyWeight = true;
				isRegisterWeightValue = false;
				mDatePickLayout = (DatePickLayout) findViewById(R.id.IncludeDatePickLayout);
				mDatePickLayout.setOnDateChangeListener(this);
				//設定：朝夜入力対応か
				if(WeightDB.getRecordSetting(this.getBaseContext())){
					//朝夜設定
					ImageView img = (ImageView)findViewById(R.id.ImageViewPageTitle);
					if(eveningFlg){
						img.setImageResource(R.drawable.title_fat_per_night);
					}else{
						img.setImageResource(R.drawable.title_fat_per_morning);
					}
				}
			} else {
				// An unknown or null URI still runs super.onCreate before finishing, then returns
				// before any controller is created.
				setResult(RESULT_CANCELED);
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
			super.onCreate(savedInstanceState);

			if (!isRegisterDailyWeight) {
				int height = intent.getIntExtra(EXTRA_HEIGHT, 165);
				float defValue = intent.getIntExtra(EXTRA_SELECT, 0);
				if (MEASURE_HEIGHT.equals(uri)) {
					def = 165;
				} else if (MEASURE_EARLY_WEIGHT.equals(uri)
						|| MEASURE_TARGET_WEIGHT.equals(uri)) {
					if (defValue == 0f || height < 0) {
						if (height > 0) {
							// BMI値22で計算
							def = (int) (height * height * 0.001f * 22.0f + 0.5f);
							if (isWeightRegisterFlg && defValue != 0f) {
								defValue = defValue / 10;
							}
						} else {
							def = 500;
						}
					} else {
						// A nonzero EXTRA_SELECT for early or target weight arrives in the ×10
						// form that Button_OK returns, so 655 becomes 65.5.
						defValue = defValue / 10;
					}
				} else {
					if (height > 0) {
						// BMI値22で計算
						def = (int) (height * height * 0.001f * 22.0f + 0.5f);
						if (isWeightRegisterFlg && defValue != 0f) {//体重(設定　→　入力100%)
							defValue = defValue / 10;
						}
					} else {
						def = 500;
					}
				}
				// A missing or zero extra falls back to the computed default.
				if (defValue == 0f) {
					defValue = def;
				}
				mSelect = defValue;
			} else {
				// The date query is split on slashes into year, month and day. The middle number
				// is used directly as Calendar.MONTH, and Button_OK writes Calendar.MONTH back the
				// same way, so the round trip stays consistent.
				String[] dateParts = getIntent().getData()
						.getQueryParameter(PARAM_DATE).split("/");
				mDate = Calendar.getInstance();
				mDate.set(Integer.valueOf(dateParts[0]),
						Integer.valueOf(dateParts[1]), Integer.valueOf(dateParts[2]));
				// Reassigning the time forces Calendar to recompute its fields, so an out-of-range
				// day rolls over into the next month before use.
				mDate.setTimeInMillis(mDate.getTimeInMillis());
				// Queued rather than called directly, because refreshMeasure pushes the value into
				// a view controller that is created only further down this method.
				mHandler.sendEmptyMessage(R.string.msg_refresh_measure);

				Calendar c = Calendar.getInstance();
				c.set(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]),
						Integer.valueOf(dateParts[2]));
				c.setTimeInMillis(c.getTimeInMillis());

				mDatePickLayout.setStartDate(WeightDB
						.getStartDate(MeasureActivity.this));
				mDatePickLayout.setDate(c.getTimeInMillis());
			}
			LinearLayout measureLayout = (LinearLayout) findViewById(R.id.MeasureInclude);
			//体重入力方法によるViewクリエイト
			if(weightUIFlg){
				if(weightInputTypeFlg){
					wMeasureViewCtr = new WeightMeasureViewCtr(measureLayout, this, mMin,
							mMax, mRate);
				}else{
					mMeasureViewCtr = new MeasureViewCtr(measureLayout, this, mMin, mMax,
							mRate);
				}
			}else{
				mMeasureViewCtr = new MeasureViewCtr(measureLayout, this, mMin,
						mMax, mRate);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Daily screens get their value from refreshMeasure instead. Here mSelect is the intent
		// default or the last value chosen before pausing.
		if (!isRegisterDailyWeight) {
			if (weightUIFlg) {
				if (weightInputTypeFlg) {
					wMeasureViewCtr.setValue(mSelect);
				} else {
					mMeasureViewCtr.setValue(mSelect, isRegisterDailyWeight,
							isRegisterWeightValue);
				}
			} else {
				mMeasureViewCtr.setValue(mSelect, isRegisterDailyWeight,
						isRegisterWeightValue);
			}
		}
	}

	@Override
	public boolean myHandleMessage(Message msg) {
		boolean result = false;
		Intent intent = null;
		switch (msg.what) {
		case R.id.Button_Clear:
			// Clear acts only on daily screens. Elsewhere it breaks with no intent, so the method
			// returns false and the screen stays open.
			if (isRegisterDailyWeight) {
				mSelect = 0f;
			} else {
				break;
			}
			// 0の値でOKボタンと同じ登録処理へ続く
		case R.id.Button_OK:
			intent = new Intent();
			if (!isRegisterDailyWeight) {
				if(isWeightRegisterFlg){
					// Early and target weight are returned times ten as an integer, so 65.5
					// becomes select=655; the cast truncates rather than rounds.
					intent.setData(Uri.parse("/?select=" + (int) (mSelect * 10)));
				}else{
					// Height and early body fat are returned truncated to a whole number.
					intent.setData(Uri.parse("/?select=" + (int) mSelect));
				}
			} else {

				ContentValues values = WeightDB.obtainContentValues(
						mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
						mDate.get(Calendar.DATE));

				if (isMeasureDailyBodyFatPercentage()) {
					// With morning/evening recording enabled, the evening flag from the intent
					// picks the EVENING_ column; otherwise the plain column is written.
					if(WeightDB.getRecordSetting(this.getBaseContext()) && eveningFlg){
						values.put("EVENING_BODYFAT",
								(int) mSelect);
					}else{
						values.put("BODYFAT",
								(int) mSelect);
					}
				} else {
					if(WeightDB.getRecordSetting(this.getBaseContext()) && eveningFlg){
						values.put("EVENING_WEIGHT", (int)(mSelect * 10));
					}else{
						values.put("WEIGHT", (int)(mSelect * 10));
					}
				}

				WeightDB.updateDaily(this, values);

				// The result carries the day that was saved, in the same year/month/day form read
				// in onCreate.
				intent.setData(Uri.parse("/?" + PARAM_DATE + "="
						+ String.format(FORMAT_DATE, mDate.get(Calendar.YEAR),
								mDate.get(Calendar.MONTH),
								mDate.get(Calendar.DATE))));
				// A clear stores 0 for the day but keeps the last real input value.
				if (msg.what == R.id.Button_OK) {
					if (!isMeasureDailyBodyFatPercentage()) {
						setLastInputValue(mSelect);
					} else {
						setLastBodyFatPercentageInputValue(mSelect);
					}
				}
			}
			break;
		case R.string.msg_refresh_measure:
			refreshMeasure();
			return true;
		case R.string.msg_onDateChanged:
			// The picker's milliseconds replace the current day, and the record for the new day is
			// reloaded.
			mDate.setTimeInMillis((Long) msg.obj);
			mHandler.sendEmptyMessage(R.string.msg_refresh_measure);
			return true;

		case R.id.ButtonMinusWeight: {
			// 最小値以下の場合は何もしない
			if (mMin < mSelect) {
				if (weightUIFlg) {
					if (weightInputTypeFlg) {
						wMeasureViewCtr.stopMeasureMove();
						wMeasureViewCtr.setValue(mSelect - 0.5f);
					} else {
						mMeasureViewCtr.stopMeasureMove();
						mMeasureViewCtr.setValue(mSelect - 1f, isRegisterDailyWeight,
								isRegisterWeightValue);
					}
				} else {
					mMeasureViewCtr.stopMeasureMove();
					mMeasureViewCtr.setValue(mSelect - 1f,
							isRegisterDailyWeight, isRegisterWeightValue);
				}
			}
			return true;
		}
		case R.id.ButtonPlusWeight: {
			// 最大値以上の場合は何もしない
			if (mSelect < mMax) {
				if (weightUIFlg) {
					if (weightInputTypeFlg) {
						wMeasureViewCtr.stopMeasureMove();
						wMeasureViewCtr.setValue(mSelect + 0.5f);
					} else {
						mMeasureViewCtr.stopMeasureMove();
						mMeasureViewCtr.setValue(mSelect + 1f, isRegisterDailyWeight,
								isRegisterWeightValue);					
					}
				} else {
					mMeasureViewCtr.stopMeasureMove();
					mMeasureViewCtr.setValue(mSelect + 1f,
							isRegisterDailyWeight, isRegisterWeightValue);
				}
			}
			return true;
		}
		}
		// Only the OK and clear paths build an intent, and they end with RESULT_OK and finish.
		if (intent != null) {
			setResult(RESULT_OK, intent);
			finish();
			result = true;
		}
		return result;
	}

	/*
	 * ビュー関係呼び出し
	 */
	public void myClickHandler(View v) {
		mHandler.sendEmptyMessage(v.getId());
	}

	/**
	 * Integer callback: the value is clamped to mMin..mMax and shown scaled by mRate, so 655 at a
	 * rate of 0.1 shows as 65.5; at a rate of 1.0 no decimal is shown.
	 */
	public void onValueChanged(int value, float rate) {
		mSelect = value;
		// セレクト位置は正常になるようキリのいい値に補正
		if (mSelect <= mMin) {
			mSelect = mMin;
		} else if (mSelect >= mMax) {
			mSelect = mMax;
		}
		// 計測結果の文字列反映
		TextView tv = (TextView)findViewById(R.id.ValueTextView);
		if (tv != null) {
			String text;
			if (mRate < 1.0f) {
				text = String.format("%.1f", mSelect * mRate);
			} else {
				text = String.format("%.0f", mSelect * mRate);
			}
			tv.setText(text);
		}
	}

	/**
	 * Float callback: it snaps the value to a tenth ending in 0 or 5, moving in the direction of
	 * the change, so the value always lands on a half step.
	 */
	public void onValueChanged(float value, float rate) {
		//浮動少数点格納取り出し
		if(value == mSelect){
			mSelect = value;
		}else if(value > mSelect){
			value = Float.parseFloat(String.format(Locale.US, "%.1f", value));
			// Example: from 65.0, a move to 65.27 rounds to 65.3, then steps to 65.4 and 65.5,
			// which passes. Rounding inside isCorrectMeasure absorbs the float error left by
			// adding 0.1.
			while(!isCorrectMeasure(value)){
				//正しい測定値になるまで加算
				value += 0.1f;
			}
			mSelect = value;
		}else if(value < mSelect){
			value = Float.parseFloat(String.format(Locale.US, "%.1f", value));
			while(!isCorrectMeasure(value)){
				//正しい測定値になるまで減算
				value -= 0.1f;
			}
			mSelect = value;
		}
		// セレクト位置は正常になるようキリのいい値に補正
		if (mSelect <= mMin) {
			mSelect = mMin;
		} else if (mSelect >= mMax) {
			mSelect = mMax;
		}
		// 計測結果の文字列反映
		TextView tv = (TextView) findViewById(R.id.ValueTextView);
		if (tv != null) {
			String text;
			if (mRate < 1.0f) {
				// Two decimals here, against one in the integer callback.
				text = String.format("%.2f", mSelect
						* mRate);
			} else {
				text = String.format("%.0f", mSelect
						* mRate);
			}
			tv.setText(text);
		}
	}
	

	/**
	 * Reads the day's record from the column that matches the morning/evening setting; weight is
	 * stored times ten, so 655 loads as 65.5.
	 */
	private void refreshMeasure() {
		// DBからデータを読み込み
		WeightRecordData recordData = WeightDB.getDaily(this,
				mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
				mDate.get(Calendar.DATE));
		if (recordData != null) {
			if(WeightDB.getRecordSetting(this.getBaseContext()) 
					&& eveningFlg){
				if (isMeasureDailyBodyFatPercentage()) {
					mSelect = recordData.getEveningBodyFat();
				} else {
					mSelect = recordData.getEveningWeight(getBaseContext()) / 10.0f;
				}
			}else{
				if (isMeasureDailyBodyFatPercentage()) {
					mSelect = recordData.getMorningBodyFat();
				} else {
					mSelect = recordData.getMorningWeight(getBaseContext()) / 10.0f;
				}
			}
		}
		// A zero value, such as one written by Clear, falls back to the last real input, so the
		// slider starts near a plausible value.
		if (mSelect == 0f) {//前回入力値の取得
			if (isMeasureDailyBodyFatPercentage()) {
				mSelect = getLastBodyFatPercentageInputValue();
			} else {
				mSelect = getLastInputValue();
			}
		}
		if (weightUIFlg) {
			if (weightInputTypeFlg) {
				wMeasureViewCtr.setValue(mSelect);
			} else {
				mMeasureViewCtr.setValue(mSelect, isRegisterDailyWeight,
						isRegisterWeightValue);
			}
		}else{
			mMeasureViewCtr.setValue(mSelect, isRegisterDailyWeight,
					isRegisterWeightValue);
		}
	}


	public void onDateChanged(long date) {
		// The date is boxed into msg.obj and unboxed as a Long in myHandleMessage, so the change
		// is handled on mHandler's queue.
		mHandler.obtainMessage(R.string.msg_onDateChanged, date).sendToTarget();
	}

	private int getLastBodyFatPercentageInputValue() {
		// 200 is the fallback when early body fat is unset or any step throws.
		int value = 200;
		try {
			int def = WeightDB.getEarlyBodyFatPercentage(this);
			if (def == 0) {
				def = 200;
			}
			// The last body-fat input is kept as a whole number, the same form written to BODYFAT.
			value = getPreferences(MODE_PRIVATE).getInt(
					LAST_BODY_FAT_PER_KEY, def);
		} catch (Exception e) {
			// NOP
		}
		return value;
	}

	private void setLastBodyFatPercentageInputValue(float value) {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putInt(LAST_BODY_FAT_PER_KEY, (int) value);
		e.commit();
	}

	private float getLastInputValue() {
		// 500 is returned unchanged if anything throws; a stored value, or the early-weight
		// default, is divided by ten.
		float value = 500f;
		try {
			int def = WeightDB.getEarlyWeight(this);
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			boolean isUpdate = pref.getBoolean(
					LAST_INPUT_VALUE_UPDATE_KEY, false);
			// Migration runs until the update flag is set, and before the value is read, so an old
			// whole-kilogram entry is scaled first.
			if(!isUpdate){
				updateLastInputValueForVersionUp(pref);
			}
			value = pref.getInt(LAST_INPUT_VALUE_KEY, def) / 10.0f;
		} catch (Exception e) {
			// NOP
		}
		return value;
	}

	private void setLastInputValue(float value) {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putInt(LAST_INPUT_VALUE_KEY, (int) (value * 10f));
		e.commit();
		// The flag matters because the value was just written in the ×10 form; without it, the
		// next read would migrate it and multiply it by ten again.
		setUpdateLastInputValueFlgForVersionUp(pref, true);
	}

	// 旧形式で保存された前回入力値を10倍の形式に変換する
	private void updateLastInputValueForVersionUp(SharedPreferences pref) {
		try {
			// Example: an old entry of 65 becomes 650. A missing or zero entry is left alone and
			// the flag stays unset, so the check repeats on later reads.
			float value = pref.getInt(LAST_INPUT_VALUE_KEY, 0);
			if(value != 0.0f){
				SharedPreferences.Editor e = pref.edit();
				e.putInt(LAST_INPUT_VALUE_KEY, (int) (value * 10f));
				e.putBoolean(LAST_INPUT_VALUE_UPDATE_KEY, true);
				e.commit();
			}
		} catch (Exception e) {
			// NOP
		}
	}

	private void setUpdateLastInputValueFlgForVersionUp(
			SharedPreferences pref, boolean flg) {
		try {
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean(LAST_INPUT_VALUE_UPDATE_KEY, flg);
			e.commit();
		} catch (Exception e) {
			// NOP
		}
	}

	/**
	 * Re-derives the mode from the intent URI on each call; it is true only on daily screens
	 * opened with the body-fat prefix.
	 */
	private boolean isMeasureDailyBodyFatPercentage() {
		boolean result = false;
		if (isRegisterDailyWeight) {
			Uri uri = getIntent().getData();
			if (uri.toString().startsWith(REGISTER_DAILY_BODY_FAT_PERCENTAGE)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 四捨五入後、値の末尾が"0"または"5"かどうかを返す
	 * @param value
	 * @return
	 */
	private boolean isCorrectMeasure(float value){
		// Only the fractional part is formatted to one decimal, so 65.4 gives "0.4" and fails,
		// while 65.5 gives "0.5" and passes; a fraction such as 0.96 rounds to "1.0" and passes.
		value = value - (int)value;
		String decimalNum = String.format("%.1f", value);
		String lastNum = decimalNum.substring(decimalNum.length() -1);
		return "0".equals(lastNum) || "5".equals(lastNum) ? true : false;
	}
}
