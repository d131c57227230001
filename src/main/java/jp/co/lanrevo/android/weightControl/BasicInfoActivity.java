/*
 * Shows and edits the user's basic settings (sex, birth date, height, starting weight, body fat,
 * target weight, display options, passcode, recording and 50 g options) and links to backup,
 * restore and notification screens. Edits are made on a temporary ContentValues copy loaded from
 * WeightDB. Every button or row tap becomes a Handler message whose `what` is the button id.
 * handleMessage lets myHandleMessage launch the matching picker with that id as the request code.
 * onActivityResult then writes the picked value back into the temporary copy and saves it. The
 * update button commits the copy, and refreshData re-renders every label from it on each resume.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.util.BMI;
import jp.co.lanrevo.android.weightControl.util.Pair;

/**
 * 基本設定画面
 */
public class BasicInfoActivity extends BaseActivity implements
		View.OnClickListener {

    /**
     * Request code for the settings confirmation dialog. It is kept apart from the button-id
     * request codes, because Android resource ids are never 0.
     */
    private static final int SETTING_CONFIRM = 0;

    /**
     * Default body-fat value for the picker, in tenths of a percent: toString scales by 0.1, so
     * 200 shows as 20.0%.
     */
    private static final int INIT_FAT_VALUE = 200;

	/** 体重計測モード */
	private boolean weightInputTypeFlg;

	/** 一時保存用値 */
	private ContentValues mTempValues;

	/** Handler */
	private final Handler mHandler = new Handler(this);

	/**
	 * The temporary values are loaded here and loaded again in onResume, so labels always reflect
	 * the latest edits saved by onActivityResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.basicinfo_activity);
		super.onCreate(savedInstanceState);

		// 一時データを取得
		mTempValues = WeightDB.getTempBasicInfo(this);

		int[] ids = { R.id.Button_Update, R.id.Button_Sex,
				R.id.Button_BirthDate, R.id.Button_Height,
				R.id.Button_EarlyWeight, R.id.Button_EarlyBodyFatPercentage,
				R.id.Button_TargetWeight, R.id.Button_Popup,
				R.id.Button_PassCord, R.id.Button_Message ,R.id.Button_RecordSetting ,R.id.Button_50g_Setting
				,R.id.Button_Backup ,R.id.Button_Restore , R.id.Button_notification
				};

		// Every button posts its own id to the handler through onClick, so clicks are handled by
		// the same message path as row taps.
		for (int i = 0, count = ids.length; i < count; i++) {
			Button btn = (Button) findViewById(ids[i]);
			btn.setOnClickListener(this);
		}
        // The push-notification row is hidden until a full registration has been committed, since
        // REGIST_ALL is set only by the update button.
        boolean regist = WeightDB.isBasicInfoConfirmPreference(getBaseContext() , "REGIST_ALL");
        if(!regist){
            LinearLayout layout = (LinearLayout)findViewById(R.id.row_push);
            layout.setVisibility(View.GONE);
        }
        // The confirm preference starts false on each creation. onActivityResult sets it true
        // after an edit once registration exists.
        WeightDB.setConfirmPreference(getBaseContext(), false);

        // True means precise (50 g) weight input. Otherwise weights are shown with the last digit
        // forced to 0.
        weightInputTypeFlg = WeightDB.isWeightInputPrecise(getBaseContext());

	}

	/**
	 * Lets a tap anywhere on a settings row act like tapping that row's button: the id of the
	 * first Button child is posted. Rows without a Button, or views that are not groups, do
	 * nothing.
	 */
	public void rowClickHandler(View v) {

		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0, childCount = vg.getChildCount(); i < childCount; i++) {
				View child = vg.getChildAt(i);
				if (child instanceof Button) {
					mHandler.sendEmptyMessage(child.getId());
					return;
				}
			}
		}

	}

	@Override
	protected void onResume() {
        // Reloading here picks up values changed by other screens, such as a restore, before the
        // button states are decided.
        mTempValues = WeightDB.getTempBasicInfo(this);
        Button btn = (Button) findViewById(R.id.Button_Update);
        Button backupBtn = (Button) findViewById(R.id.Button_Backup);
        // The record-start button is enabled when the temporary data is complete or a starting
        // body-fat value exists. The backup button is dimmed to alpha 100 until REGIST_ALL is set
        // and shown at full alpha 255 after that.
        boolean regist = WeightDB.isBasicInfoConfirmPreference(getBaseContext() , "REGIST_ALL");
        // 判定
        if(WeightDB.checkCompletion(mTempValues) || WeightDB.isEarlyBodyFatPercentageAvailable(getBaseContext())){
            // 記録開始ボタンを有効にする
            btn.setEnabled(true);
            backupBtn.getBackground().setAlpha(255);
            if(regist){
                backupBtn.getBackground().setAlpha(255);
            }else{
                backupBtn.getBackground().setAlpha(100);
            }
        }else{
            // 記録開始ボタンを無効にする
            btn.setEnabled(false);
            if(regist){
                backupBtn.getBackground().setAlpha(255);
            }else{
                backupBtn.getBackground().setAlpha(100);
            }
        }

		// Refreshing here keeps every label in step with the current temporary values.
		refreshData();

		super.onResume();
	}
	/**
	 * 更新
	 */
	private void refreshData() {

		// Each pair maps a label's view id to its ContentValues key, so one loop can fill all
		// labels through toString.
		ArrayList<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();
		list.add(new Pair<Integer, String>(R.id.TextView_Sex, "SEX"));
		list.add(new Pair<Integer, String>(R.id.TextView_BirthDate,
				"BIRTH_DATE"));
		list.add(new Pair<Integer, String>(R.id.TextView_Height, "HEIGHT"));
		list.add(new Pair<Integer, String>(R.id.TextView_EarlyWeight,
				"EARLY_WEIGHT"));
		list
				.add(new Pair<Integer, String>(
						R.id.TextView_EarlyBodyFatPercentage,
						"EARLY_BODY_FAT_PERCENTAGE"));
		list.add(new Pair<Integer, String>(R.id.TextView_TargetWeight,
				"TARGET_WEIGHT"));
		list.add(new Pair<Integer, String>(R.id.TextView_Popup, "POPUP"));
		list
				.add(new Pair<Integer, String>(R.id.TextView_PassCord,
						"PASSCORD_LOCK"));
		list.add(new Pair<Integer, String>(R.id.TextView_Message,
				"INFOMATION_MESSAGE"));
		list.add(new Pair<Integer , String >(R.id.TextView_recordSetting , "RECORD_SETTING"));
		list.add(new Pair<Integer, String >(R.id.TextView_50g_Setting , "KEY_50G_SETTING"));
		

		ContentValues values = mTempValues;

		for (Pair<Integer, String> pair : list) {
			int resId = pair.first;
			String value = toString(values, pair.second);
			TextView tv = (TextView) findViewById(resId);
			tv.setText(value);
		}

		// 標準体重
		int height = values.getAsInteger("HEIGHT");
		float weight = values.getAsInteger("EARLY_WEIGHT") * 0.01f;
		int sex = values.getAsInteger("SEX");
		TextView tv;
		// The standard weight is shown only when a height is set and sex is exactly MALE or
		// FEMALE. An unset sex gives the placeholder text.
		if (height > 0 && (sex == WeightDB.BasicInfo.MALE || sex == WeightDB.BasicInfo.FEMALE)) {
			float standardWeight = BMI.getStandardWeight(height, sex);
			tv = (TextView) findViewById(R.id.TextViewStandardWeight);
			
			// In non-precise mode the last formatted digit is replaced by 0 and the kg unit is
			// appended. A formatted 65.57 becomes 65.50 followed by the unit.
			if(!weightInputTypeFlg){
				String tempVal = String.format(getString(R.string.format_weight_no_unit), standardWeight);
				if(tempVal.length() > 1){
					tempVal = tempVal.substring(0, (tempVal.length() - 1)) + "0" + getString(R.string.unit_kg);
				}
				tv.setText(tempVal);
				
			}else{
				tv.setText(String.format(getString(R.string.format_weight),
						standardWeight));
			}
			
		} else {
			((TextView) findViewById(R.id.TextViewStandardWeight))
					.setText("---.--kg");
		}

		// BMI
		if (height > 0 && 0 < weight) {
			// BMI needs both a height and a starting weight above zero. It is shown with one
			// decimal place.
			float bmi = BMI.getBMI(height, weight);

			tv = (TextView) findViewById(R.id.TextViewBMI);
			tv.setText(String.format("%.1f", bmi));

		} else {
			((TextView) findViewById(R.id.TextViewBMI)).setText("--.-");
		}
		
		// プッシュ通知
		String value;

		// Notifications read as on only when the device is registered with GCM and that
		// registration is also marked as sent to the server.
		if (GCMRegistrar.isRegistered(this)) {
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				value = getString(R.string.notify_on);
			} else {
				value = getString(R.string.notify_off);
			}
		} else {
			value = getString(R.string.notify_off);
		}

		TextView currentNotify = (TextView) findViewById(R.id.current_notify);
		currentNotify.setText(value);
	}

	@Override
	protected void onDestroy() {

		// Temporary data is dropped only after basic info has been registered. An unfinished first
		// setup keeps its temporary values for the next visit.
		if (WeightDB.isRegisteredBasicInfo(this)) {
			// データがあれば一時データを削除
			WeightDB.clearTempBasicInfo(this);
		}

		super.onDestroy();
	}

	/**
	 * Launches the screen for a button id and uses that id as the request code, so
	 * onActivityResult knows which field the result belongs to. It returns false when nothing was
	 * launched, letting handleMessage try its menu messages.
	 */
	@Override
	public boolean myHandleMessage(Message msg) {
		Intent intent = null;

		switch (msg.what) {
		case R.id.Button_Update:
			// Marks full registration before committing, then derives the weight-change direction
			// from the committed early and target weights.
			WeightDB.setBasicInfoConfirmPreference(getBaseContext() , "REGIST_ALL" ,true);
			// mTempValues の内容でコミット
			WeightDB.commitTempBasicInfo(this);
			float initWeight = WeightDB.getEarlyWeight(getBaseContext())/10;
			float targetWeight = WeightDB.getTargetWeight(getBaseContext())/10;
			WeightDB.targetDirectionSetting(getBaseContext(), targetWeight,initWeight);
			intent = new Intent(this, RecordActivity.class);
			// CLEAR_TOP brings an existing RecordActivity forward instead of stacking a new one.
			// This screen finishes so it is not left behind it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			WeightDB.setConfirmPreference(getBaseContext(), false);
			finish();
			break;

		case R.id.Button_Sex:
			intent = new Intent(this, SelectActivity.class);
			intent.setData(SelectActivity.SELECT_SEX);
			break;

		case R.id.Button_BirthDate:

			// 以前の入力データを読み込む
			String birthDate = mTempValues.getAsString("BIRTH_DATE");

			intent = new Intent(this, DrumActivity.class);
			// The previous date goes in the select query parameter so the drum picker can start
			// from it.
			intent.setData(Uri
					.parse("weightControl://jp.co.lanrevo/Drum/BirthDate/?select="
							+ birthDate));

			break;

		case R.id.Button_Height:
			// SEX is negative for female (toString shows Female for values below 0). With no
			// height set, a female starts the picker at 155 cm and everyone else at 165 cm.
			int sex = mTempValues.getAsInteger("SEX");
			int height = mTempValues.getAsInteger("HEIGHT");
			if (sex < 0 && height <= 0) {
				// 女性の場合デフォルトを155
				height = 155;
			} else if (height <= 0) {
				// 未選択の場合デフォルトを165
				height = 165;
			}

			intent = new Intent(this, MeasureActivity.class);
			intent.setData(MeasureActivity.MEASURE_HEIGHT);
			intent.putExtra("EXTRA_SELECT", height);
			// 基本情報確認から呼ばれたフラグ
			intent.putExtra("EXTRA_SETTING_CONFIRM", true);
			break;

		case R.id.Button_EarlyWeight:
			intent = new Intent(this, MeasureActivity.class);
			intent.setData(MeasureActivity.MEASURE_EARLY_WEIGHT);
			intent.putExtra("EXTRA_SELECT",
					mTempValues.getAsInteger("EARLY_WEIGHT"));
			intent.putExtra("EXTRA_HEIGHT", mTempValues.getAsInteger("HEIGHT"));
			// 基本情報確認から呼ばれたフラグ
			intent.putExtra("EXTRA_SETTING_CONFIRM", true);
			intent.putExtra("EXTRA_WEIGHT_INPUTTYPE", weightInputTypeFlg);
			break;

		case R.id.Button_EarlyBodyFatPercentage:
			intent = new Intent(this, MeasureActivity.class);
			intent.setData(MeasureActivity.MEASURE_EARLY_BODY_FAT_PERCENTAGE);

			// Zero means no body-fat value yet, so the picker starts at the default instead of 0.
			int initFat = mTempValues.getAsInteger("EARLY_BODY_FAT_PERCENTAGE");
			if (initFat == 0) {
				initFat = INIT_FAT_VALUE; // デフォルト値
			}
			intent.putExtra("EXTRA_SELECT", initFat);
			intent.putExtra("EXTRA_HEIGHT", mTempValues.getAsInteger("HEIGHT"));
			// 基本情報確認から呼ばれたフラグ
			intent.putExtra("EXTRA_SETTING_CONFIRM", true);
			break;

		case R.id.Button_TargetWeight:
			intent = new Intent(this, MeasureActivity.class);
			intent.setData(MeasureActivity.MEASURE_TARGET_WEIGHT);
			intent.putExtra("EXTRA_SELECT",
					mTempValues.getAsInteger("TARGET_WEIGHT"));
			intent.putExtra("EXTRA_HEIGHT", mTempValues.getAsInteger("HEIGHT"));
			// 基本情報確認から呼ばれたフラグ
			intent.putExtra("EXTRA_SETTING_CONFIRM", true);
			intent.putExtra("EXTRA_WEIGHT_INPUTTYPE", weightInputTypeFlg);
			break;

		case R.id.Button_Popup:
			intent = new Intent(this, SelectActivity.class);
			intent.setData(SelectActivity.SELECT_POPUP);
			break;

		case R.id.Button_Message:
			intent = new Intent(this, SelectActivity.class);
			intent.setData(SelectActivity.SELECT_MESSAGE);
			break;

		case R.id.Button_PassCord:
			// パスコードロックが設定されている場合は解除画面を表示
			String pass = mTempValues.getAsString("PASSCORD_LOCK");
			// A stored passcode is exactly four characters. In that case the unlock screen gets
			// the current code, and any other value opens the set-up screen.
			if (pass != null && pass.length() == 4) {
				// 解除画面
				intent = new Intent(this, UnRegisterPassCordActivity.class);
				intent.putExtra("EXTRA_PASSCORD", pass);

			} else {
				// 設定画面
				intent = new Intent(this, PassCordActivity.class);
			}
			break;

		case R.id.Button_RecordSetting:
			intent = new Intent (this , SelectActivity.class);
			intent.setData(SelectActivity.SELECT_RECORD_SETTING);
			break;
		case R.id.Button_50g_Setting:
			intent = new Intent (this , SelectActivity.class);
			intent.setData(SelectActivity.SELECT_50G_SETTING);
			break;
		// Backup opens only when basic info is registered and a body fat value is available. If
		// the temporary values are complete and registration has happened, nothing is launched, so
		// the method returns false. Any other case shows the backup error dialog.
		case R.id.Button_Backup:
            // REGIST_ALL is true once the update button has committed basic info.
            boolean regist = WeightDB.isBasicInfoConfirmPreference(getBaseContext() , "REGIST_ALL");
            if(WeightDB.isRegisteredBasicInfo(this)
                    && WeightDB.isEarlyBodyFatPercentageAvailable(getBaseContext())){
                intent = new Intent(this , BackupActivity.class);
            }else{
                if(WeightDB.checkCompletion(mTempValues) && regist){
                    // 何もしない
                }else{
                    intent = new Intent(this , MyDialog.class);
                    intent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_BACKUP_ERROR);
                }
            }
			break;
			
		case R.id.Button_Restore:
			intent = new Intent (this ,RestoreActivity.class);
			break;
		case R.id.Button_notification:
			intent = new Intent (this , NotifySettingActivity.class);
			break;
			
		default:
			break;

		}

		// Passing msg.what as the request code ties each picker's result to the field that
		// launched it.
		if (intent != null) {
			startActivityForResult(intent, msg.what);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {

		mHandler.sendEmptyMessage(v.getId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results and results without data change nothing, except for the restore check
		// in the else branch.
		if (resultCode == RESULT_OK && data != null) {

			String select = null;

			// Pickers return their choice as the select query parameter. A result with no URI
			// throws NullPointerException here, which is caught, so select stays null.
			if(requestCode != SETTING_CONFIRM) {
				// URIがnullの場合もある
				try {
					Uri uri = data.getData();
					select = uri.getQueryParameter("select");
				} catch (NullPointerException e) {
				}
			}

			// Any select text that is not a number leaves value at 0, and that 0 is what gets
			// stored for the numeric fields.
			int value = 0;
			switch (requestCode) {
			// The sex picker returns the id of the chosen button, which is translated to FEMALE or
			// MALE. A null select returns early, so nothing is saved.
			case R.id.Button_Sex:
				if (select != null) {
					try {
						value = Integer.valueOf(select);
						if (value == R.id.Button_Select_Female) {
							value = WeightDB.BasicInfo.FEMALE;
						} else if (value == R.id.Button_Select_Male) {
							value = WeightDB.BasicInfo.MALE;
						}
					} catch (NumberFormatException e) {
					}
					mTempValues.put("SEX", value);
				} else {
					return;
				}
				break;
			case R.id.Button_BirthDate:
				if (select != null) {
					mTempValues.put("BIRTH_DATE", select);
				} else {
					return;
				}
				break;
			case R.id.Button_Height:
				if (select != null) {
					try {
						value = Integer.valueOf(select);
					} catch (NumberFormatException e) {
					}
					mTempValues.put("HEIGHT", value);
				} else {
					return;
				}
				break;
			case R.id.Button_EarlyWeight:
				if (select != null) {
					try {
						value = Integer.valueOf(select);
					} catch (NumberFormatException e) {
					}
					mTempValues.put("EARLY_WEIGHT", value);
				} else {
					return;
				}
				break;
			case R.id.Button_EarlyBodyFatPercentage:
				if (select != null) {
					try {
						value = Integer.valueOf(select);
					} catch (NumberFormatException e) {
					}
					mTempValues.put("EARLY_BODY_FAT_PERCENTAGE", value);
				} else {
					return;
				}
				break;
			case R.id.Button_TargetWeight:
				if (select != null) {
					try {
						value = Integer.valueOf(select);
					} catch (NumberFormatException e) {
					}
					mTempValues.put("TARGET_WEIGHT", value);
				} else {
					return;
				}
				break;
			// Visibility defaults to true, so an id matching neither choice, or an unparseable
			// one, stores visible.
			case R.id.Button_Popup:
				if (select != null) {
					boolean visible = true;
					try {
						value = Integer.valueOf(select);
						if (value == R.id.Button_Select_Visible) {
							visible = true;
						} else if (value == R.id.Button_Select_InVisible) {
							visible = false;
						}
					} catch (NumberFormatException e) {
					}
					mTempValues.put("POPUP", visible);
				} else {
					return;
				}
				break;
			case R.id.Button_Message:
				if (select != null) {
					boolean visible = true;
					try {
						value = Integer.valueOf(select);
						if (value == R.id.Button_Select_Visible) {
							visible = true;
						} else if (value == R.id.Button_Select_InVisible) {
							visible = false;
						}
					} catch (NumberFormatException e) {
					}
					mTempValues.put("INFOMATION_MESSAGE", visible);
				} else {
					return;
				}
				break;
			// The passcode screens return the code in an extra rather than a URI. A missing extra
			// stores null, which toString shows as not set.
			case R.id.Button_PassCord:
				String pass = data.getStringExtra("EXTRA_PASSCORD");
				mTempValues.put("PASSCORD_LOCK", pass);
				break;
			// False means once and true means twice, matching the labels toString shows. Unmatched
			// ids keep false.
			case R.id.Button_RecordSetting:
				if(select != null){
					boolean recordType = false;
					try {
                        value = Integer.valueOf(select);
                        if (value == R.id.Button_Select_Once) {
                        	recordType = false;
						} else if (value == R.id.Button_Select_Twice) {
							recordType = true;
						}
                    } catch (NumberFormatException e) {
                    }
					mTempValues.put("RECORD_SETTING", recordType);
					
				}else{
					return;
				}
				break;
			case R.id.Button_50g_Setting:
				if(select != null){
					boolean inputType = false;
					try {
                        value = Integer.valueOf(select);
                        if (value == R.id.Button_Select_50g_OFF) {
                        	inputType = false;
						} else if (value == R.id.Button_Select_50g_ON) {
							inputType = true;
						}
                    } catch (NumberFormatException e) {
                    }
					// The display flag is updated at once so the weight labels use the new mode on
					// the next refresh.
					weightInputTypeFlg = inputType;
					mTempValues.put("KEY_50G_SETTING", inputType);
					
				}else{
					return;
				}
				break;
			// A positive answer in the confirmation dialog is replayed as a record-button message.
			// Returning skips saving, since no field changed.
			case SETTING_CONFIRM:
				mHandler.sendEmptyMessage(R.string.msg_onClick_Record);
				return;
			}

			// 一時保存に保存
			WeightDB.updateTempBasicInfo(this, mTempValues);
			boolean regist = WeightDB.isBasicInfoConfirmPreference(getBaseContext() , "REGIST_ALL");
			if(regist){
				WeightDB.setConfirmPreference(getBaseContext(), true);
			}
			super.onActivityResult(requestCode, resultCode, data);
			

		}else{
			// After a restore, the 50 g flag is re-read from the restored temporary data. Checking
			// getAsString first avoids unboxing a missing Boolean.
			if(requestCode == R.id.Button_Restore){
				if(WeightDB.getTempBasicInfo(getBaseContext()).getAsString("KEY_50G_SETTING") != null){
					weightInputTypeFlg = WeightDB.getTempBasicInfo(getBaseContext()).getAsBoolean("KEY_50G_SETTING");
				}
			}
		}
	}

	/**
	 * 文字列に変換
	 * 
	 * @param values
	 *            変換する値を含むContentValues
	 * @param key
	 *            変換するKey
	 * @return 変換した文字
	 */
	public String toString(ContentValues values, String key) {

		String tempVal = null;

		// SEX of 0 matches neither branch and falls through to the not-set text.
		if ("SEX".equals(key)) {
			int val = values.getAsInteger(key);
			if (val > 0) {
				return getString(R.string.Male);
			} else if (val < 0) {
				return getString(R.string.Female);
			}
		} else if ("BIRTH_DATE".equals(key)) {
			String date = values.getAsString(key);
			// 1900-0-0 marks an unset birth date. Other dates just have dashes swapped for
			// slashes, so 1980-5-3 shows as 1980/5/3.
			if ("1900-0-0".equals(date)) {
				tempVal = "19--/--/--";
			} else {
				tempVal = date.replace("-", "/");
			}
			return tempVal;
		} else if ("HEIGHT".equals(key)) {
			int val = values.getAsInteger(key);
			if (val == 0) {
				tempVal = "---cm";
			} else {
				tempVal = String.format(getString(R.string.format_height), val);
			}
			return tempVal;
		} else if ("EARLY_WEIGHT".equals(key)) {
			int val = values.getAsInteger(key);
			float weight = val * 0.01f;
			if (val == 0) {
				return "---.--kg";
			} else {
				
				if(!weightInputTypeFlg){
					tempVal = String.format(getString(R.string.format_weight_no_unit), weight);
					if(tempVal.length() > 1){
						tempVal = tempVal.substring(0, (tempVal.length() - 1)) + "0" + getString(R.string.unit_kg);
					}
					return tempVal;
					
				}else{
					return String.format(getString(R.string.format_weight), weight);
				}
			}
		} else if ("EARLY_BODY_FAT_PERCENTAGE".equals(key)) {
			// Any failure reading the value, such as a missing key, leaves 0, which shows the
			// placeholder. A stored 225 shows as 22.5%.
			int val = 0;
			try{
			val = values.getAsInteger(key);
			}catch(Exception e){
			}
			float fatPercentage = val * 0.1f;
			if (val == 0) {
				return "--.-%";
			} else {
				return String.format(
						getString(R.string.format_body_fat_percentage), fatPercentage);
			}
		} else if ("TARGET_WEIGHT".equals(key)) {
			int val = values.getAsInteger(key);
			float weight = val * 0.01f;
			if (val == 0) {
				return "---.--kg";
			} else {
				if(!weightInputTypeFlg){
					tempVal = String.format(getString(R.string.format_weight_no_unit), weight);
					if(tempVal.length() > 1){
						tempVal = tempVal.substring(0, (tempVal.length() - 1)) + "0" + getString(R.string.unit_kg);
					}
					return tempVal;
				}else{
					return String.format(getString(R.string.format_weight), weight);
				}
				
			}
		} else if ("POPUP".equals(key)) {
			boolean val = values.getAsBoolean(key);
			if (val) {
				return getString(R.string.visible);
			} else {
				return getString(R.string.invisible);
			}
		} else if ("PASSCORD_LOCK".equals(key)) {
			String val = values.getAsString(key);
			// Anything other than a four-character code falls through to the not-set text.
			if (val == null || val.length() != 4) {
			} else {
				return getString(R.string.passcode_on);
			}

		} else if ("INFOMATION_MESSAGE".equals(key)) {
			boolean val = values.getAsBoolean(key);
			if (val) {
				return getString(R.string.visible);
			} else {
				return getString(R.string.invisible);
			}
		}else if("RECORD_SETTING".equals(key)){
			boolean val = values.getAsBoolean(key);
			if(val){
				return getString(R.string.twice);
			}else{
				return getString(R.string.once);
			}
		}else if("KEY_50G_SETTING".equals(key)){
			boolean val = values.getAsBoolean(key);
			if(val){
				return getString(R.string.ON_50g);
			}else{
				return getString(R.string.OFF_50g);
			}
		}

		return getString(R.string.NotSet);
	}

	/**
	 * Button-id messages go to myHandleMessage first. Only when it launches nothing are the shared
	 * menu messages handled here.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (myHandleMessage(msg)) {
			return true;
		}

		Intent intent = null;
		switch (msg.what) {
		case R.string.msg_onClick_Information:
			intent = new Intent(this, InformationActivity.class);
			break;
		case R.string.msg_onClick_help:
			intent = new Intent(this, HelpActivity.class);
			break;
		case R.string.msg_onClick_BasicSettings:
			intent = new Intent(this, BasicInfoActivity.class);
			break;
		case R.string.msg_onClick_Back:
			// Leaving while the confirm dialog is required shows the dialog instead, and its OK
			// result comes back with the SETTING_CONFIRM request code.
			if(WeightDB.isConfirmDialog(getBaseContext())){
				showSettingConfirmDialog();
				return true;
			}else{
				finish();
			}
			break;
		case R.string.msg_onClick_Record:
			if(WeightDB.isConfirmDialog(getBaseContext())){
				showSettingConfirmDialog();
				return true;
			}else{
	            intent = new Intent(this, RecordActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			break;
		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
			return true;
		}

		return false;
	}

	/**
	 * Started for a result so onActivityResult can replay the record action after confirmation.
	 */
	private void showSettingConfirmDialog() {
		Intent intent = new Intent(this, MyDialog.class);
		intent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_SETTING_CONFIRM);
		startActivityForResult(intent, SETTING_CONFIRM);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// When confirmation is required, the back press is consumed without calling super, so the
		// activity stays open behind the dialog.
		if(e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN){
			if(WeightDB.isConfirmDialog(getBaseContext())){
				showSettingConfirmDialog();
				return false;
			}else{
				return super.dispatchKeyEvent(e);
			}
		}else{
			return super.dispatchKeyEvent(e);
		}
	}
	
}
