/*
 * Drives the main record screen: on creation it asks once whether push notifications are allowed
 * and registers with GCM when they are. Each refreshContents call loads the selected day's record
 * from WeightDB into the weight, body fat, event icon, comment and information panels. Weights are
 * stored as hundredths of a kilogram and body fat as tenths of a percent, so both are scaled
 * before display. When the twice-a-day setting is on, eveningInputFlg selects which half of a
 * record is shown. refreshContents ends by sending msg_show_popup, and showPopup picks at most one
 * dialog while doneShowDialog is false.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.WeightPreference;
import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout;
import jp.co.lanrevo.android.weightControl.util.BMI;

/**
 * メインレコード入力画面。
 * 
 * @see AbstractRecordActivity
 */
public class RecordActivity extends AbstractRecordActivity {
	/**
	 * Preference key that becomes true once the push permission dialog has been answered either
	 * way, so the dialog is not offered again.
	 */
	public static final String GCM_DIALOG = "gcm_dialog";
	/**
	 * Preference key holding the user's answer; when true, onCreate registers with GCM on every
	 * creation.
	 */
	public static final String ALLOW_GCM_REGISTRATION = "allow_gcm_registration";
	/**
	 * 初期化処理。 プッシュ通知許可ダイアログの表示とGCM登録を行う。
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//--- Google Analytics Session-start
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView(getString(R.string.RecordActivity));
		// Both keys live in the "weightControl" preferences file, opened in private mode.
		final SharedPreferences pref = this.getSharedPreferences("weightControl", MODE_PRIVATE);
		// Both dialog buttons share one editor, and each button writes both keys and commits, so
		// the two flags change together.
		final SharedPreferences.Editor edit = pref.edit();
		// Both flags are read before the dialog appears, so on the launch where the user taps
		// allow, registration comes from the button handler and not from the isAllowGCM check
		// below.
		final Boolean isGcmDialogShown = pref.getBoolean(GCM_DIALOG, false);
		final Boolean isAllowGCM = pref.getBoolean(ALLOW_GCM_REGISTRATION, false);
		// The dialog is offered only while it has never been answered and only on API level 8
		// (FROYO) or later; older devices never see it.
		if ((false == isGcmDialogShown) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(
				this);
			alert.setTitle(getString(R.string.push_title_dialog));
			alert.setMessage(getString(R.string.push_message_dialog));

			// ＯＫボタン
			alert.setPositiveButton(getString(R.string.allow_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						edit.putBoolean(GCM_DIALOG, true);
						edit.putBoolean(ALLOW_GCM_REGISTRATION, true);
						edit.commit();
						registGCMServer();
					}
				});

			// キャンセルボタン
			alert.setNegativeButton(getString(R.string.reject_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						edit.putBoolean(GCM_DIALOG, true);
						edit.putBoolean(ALLOW_GCM_REGISTRATION, false);
						edit.commit();
					}
				});

			// Back cannot dismiss the dialog, so it closes only after one of the buttons has
			// recorded an answer.
			alert.setCancelable(false);
			alert.show();
		}
		// Runs on each creation after consent was given earlier; registGCMServer skips the request
		// when a registration id already exists and the server knows it.
		if (isAllowGCM){
			registGCMServer();
		}
	}

	/**
	 * 表示内容のリフレッシュ処理。
	 * 
	 * 表示内容を更新するためのメッセージのキャンセル、 初回表示の時はダイアログの表示をおこなう。
	 * しかる後、選択されている日付のデータを表示画面に表示します。
	 */
	@Override
	protected void refreshContents() {
		// Nothing is refreshed while authentication is starting or in landscape orientation.
		if (this.isStartAuthentication()
		|| this.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			return;
		}
		// Drops any queued refresh request, because this call redraws everything that request
		// would have.
		this.mHandler.removeMessages(R.string.msg_refresh_measure);

		// getRecordSetting true means twice-a-day mode. setDefaultInputType runs only on the first
		// refresh in this mode, and autoInputTypeSelectFlg then blocks it, so the user's
		// morning/evening tab choice is not overridden. Once-a-day mode clears the flag, so the
		// default is chosen again if twice-a-day is re-enabled.
		if (WeightDB.getRecordSetting(this.getBaseContext())) {
			// 1日2回入力モード
			this.mWeightRecordSelectLayout.setVisibility(View.VISIBLE);
			if (!this.autoInputTypeSelectFlg) {
				this.setDefaultInputType();
				this.autoInputTypeSelectFlg = true;
			}

		} else {
			// 1日1回入力モード
			this.mWeightRecordSelectLayout.setVisibility(View.GONE);
			this.findViewById(R.id.weightPanel).setBackgroundResource(
					R.drawable.my_weight);
			this.findViewById(R.id.fatPanel).setBackgroundResource(
					R.drawable.fat_per);
			// 朝固定
			this.eveningInputFlg = false;
			// フラグ初期化
			this.autoInputTypeSelectFlg = false;

		}

		final int year = this.mCalendarLayout.getYear();
		final int month = this.mCalendarLayout.getMonth();
		final int day = this.mCalendarLayout.getDayOfMonth();
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The today button gets false when the calendar's selected date equals the current date,
		// and true otherwise.
		if ((year == cal.get(Calendar.YEAR)) && (month == cal.get(Calendar.MONTH))
			&& (day == cal.get(Calendar.DAY_OF_MONTH))) {
			this.refreshTodayButton(false);
		} else {
			this.refreshTodayButton(true);
		}

		float wKg;
		float previousKg;

		final WeightRecordData recordData = WeightDB.getDaily(this, year, month, day);
		// Stored weights are hundredths of a kilogram: a stored 6543 becomes 65.43 kg.
		final float tKg = WeightDB.getTargetWeight(this) * 0.01F;

		if (null != recordData) {
			if (WeightDB.getRecordSetting(this.getBaseContext())) {
				// 1日2回入力モード
				if (this.eveningInputFlg) {
					wKg = recordData.getEveningWeight(this.getBaseContext()) * 0.01F;
				} else {
					wKg = recordData.getMorningWeight(this.getBaseContext()) * 0.01F;
				}
			} else {
				// 1日1回入力モード
				wKg = recordData.getMorningWeight(this.getBaseContext()) * 0.01F;
			}
			// 体重を表示させる日付の前日のデータを取得する
			final WeightRecordData yesterdayData = WeightDB.getPreviousDailyData(this, year, month,
							day);
			// The second element of getWeightDeffData's array is used as the comparison weight. It
			// depends on the tab flag, this day's record and the previous day's record, and is
			// scaled like the other weights.
			previousKg = WeightDB.getWeightDeffData(this, this.eveningInputFlg, recordData, yesterdayData)[1];
			previousKg = previousKg * 0.01F;

			if (null != this.mWeightComparedLayout) {
				this.mWeightComparedLayout.setWeight(wKg, previousKg, tKg);
				if (WeightDB.getRecordSetting(this.getBaseContext())) {
					// 1日2回入力モード
					if (this.eveningInputFlg) {
						// Body fat is stored in tenths of a percent, so a stored 235 is shown as
						// 23.5.
						this.mWeightComparedLayout.setBodyFatPercentage(recordData
								.getEveningBodyFat() * 0.1F);
					} else {
						this.mWeightComparedLayout.setBodyFatPercentage(recordData
								.getMorningBodyFat() * 0.1F);
					}
				} else {
					// 1日1回入力モード
					this.mWeightComparedLayout.setBodyFatPercentage(recordData
						.getMorningBodyFat() * 0.1F);
				}
			}

			final String event = recordData.getEventIcons();
			if (null != this.mEventIconsLayout) {
				this.mEventIconsLayout.cleanEventIconList();

				// Event icons are stored as one slash-separated string, and each part is selected
				// in turn. An absent or empty value, or the literal "null", selects Event.None
				// instead.
				if ((null != event) && (!"".equals(event)) && (!"null".equals(event))) {
					final String[] eventArray = event.split("/");
					for (int loopCounter = 0; loopCounter < eventArray.length; loopCounter = loopCounter + 1) {
						this.mEventIconsLayout.setSelectedEvent(eventArray[loopCounter]);
					}
				} else {
					this.mEventIconsLayout.setSelectedEvent(EventIconsLayout.Event.None.toString());
				}
			}

			final String comment = recordData.getComment();
			if (null != this.mCommentLayout) {
				this.mCommentLayout.setText(comment);
			}
		} else {
			// With no record for the day, the panels are reset to empty values while the target
			// weight still appears.
			this.mEventIconsLayout.cleanEventIconList();
			this.mEventIconsLayout.setSelectedEvent(EventIconsLayout.Event.None.toString());
			this.mCommentLayout.setText(null);
			this.mWeightComparedLayout.setWeight(0, 0, tKg);
			this.mWeightComparedLayout.setBodyFatPercentage(0);
		}

		// Queues the popup check only after the panels have been filled.
		this.mHandler.sendEmptyMessage(R.string.msg_show_popup);

		/* メッセージ欄 */

		final Calendar today = Calendar.getInstance();
		final int todayYear = today.get(Calendar.YEAR);
		final int todayMonth = today.get(Calendar.MONTH);
		final int todayDay = today.get(Calendar.DAY_OF_MONTH);

		Log.e("RecordActivity refreshContents", "選択日->" + todayYear + "/" + todayMonth + "/"
			+ todayDay);

		// The information messages look at today's record, not the selected one. after and
		// afterEvening are true only when the selected day is today and the matching weight is
		// above zero.
		final WeightRecordData todayData = WeightDB.getDaily(this, todayYear, todayMonth, todayDay);
		// 本日の朝記録があるかの判定フラグ
		boolean after = false;
		if ((todayData != null) && (todayData.getMorningWeight(this.getBaseContext()) > 0)
			&& (year == todayYear) && (month == todayMonth) && (day == todayDay)) {
			after = true;
		}

		// 本日の夕記録があるかの判定フラグ
		boolean afterEvening = false;
		if ((todayData != null) && (todayData.getEveningWeight(this.getBaseContext()) > 0)
			&& (year == todayYear) && (month == todayMonth) && (day == todayDay)) {
			afterEvening = true;
		}

		final boolean showInformationMessage = WeightDB.getMessage(this);

		if (!showInformationMessage) {
			this.findViewById(R.id.Information).setVisibility(View.GONE);
			this.findViewById(R.id.Information).invalidate();
		} else {
			this.findViewById(R.id.Information).setVisibility(View.VISIBLE);

			// getInformation returns string resource ids; the branches below may swap some of them
			// before the list is handed to mInformationLayout.
			final List<Integer> ids = WeightDB.getInformation(this, year, month, day, after,
					afterEvening, this.eveningInputFlg);

			List<Integer> changeids = new ArrayList<Integer>();

			// In twice-a-day mode, information_21 becomes information_72 on the evening tab and
			// information_71 on the morning tab. Once-a-day mode passes the list through
			// unchanged.
			if (WeightDB.getRecordSetting(this.getBaseContext())) {
			// 1日2回入力モード

				if (this.eveningInputFlg == true) {
				// メッセージ文面の入れ替え
				for (final Integer id : ids) {
					// アシスタントの方のみ入れ替え
					if (id == R.string.information_21) {
						changeids.add(R.string.information_72);
					} else {
						changeids.add(id);
					}
				}

				//夕タブで、朝データがないなら「朝があってこんな高いことはない」をやめて「1日2回測ろう」に変更
				if (this.eveningInputFlg && todayData != null) {
					// When today has an evening weight but no morning weight, the evening tab
					// replaces every id except information_22 with information_71. For example,
					// [information_21, information_22] becomes [information_71, information_22].
					if (todayData.getMorningWeight(this.getBaseContext()) == 0) {
						if (todayData.getEveningWeight(this.getBaseContext()) > 0) {
							// This replaces the list built above instead of adding to it.
							changeids.clear();
							for (final Integer id : ids) {
								if (id == R.string.information_22) {
									changeids.add(id);
								} else {
									changeids.add(R.string.information_71);
								}
							}
						}
					}
				}
			} else {
				// メッセージ文面の入れ替え
				for (final Integer id : ids) {
					// アシスタントの方を入れ替え
					if (id == R.string.information_21) {
						changeids.add(R.string.information_71);
					} else {
						changeids.add(id);
					}
				}
			}
			} else {
			// 1日1回入力モード

				changeids = ids;
			}

			if (mInformationLayout != null) {
				mInformationLayout.setStringsList(changeids, eveningInputFlg);
			}

			this.findViewById(R.id.Information).invalidate();

		}

		// The recording start date is passed to the calendar on every refresh.
		final long date = WeightDB.getStartDate(this);
		this.mCalendarLayout.setStartDate(date);

	}

	/**
	 * ポップアップ表示の条件を決定。
	 * 
	 * 今日の体重測定値（朝）、目標体重、身長、性別、前回の処理を参照して ダイアログ表示の条件を作成
	 * 
	 */
	@Override
	protected void showPopup() {
		final Calendar today = Calendar.getInstance();
		final WeightRecordData data = WeightDB.getDaily(this, today.get(Calendar.YEAR),
				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		// The popup checks use today's evening weight when it is non-zero, otherwise today's
		// morning weight, and 0 when today has no record.
		int _weight = 0;
		if (data != null) {
			_weight = data.getMorningWeight(this.getBaseContext());
			if (data.getEveningWeight(this.getBaseContext()) != 0) {
				// 朝記録と夕記録があるときは、夕記録を使う
				_weight = data.getEveningWeight(this.getBaseContext());
			}
		}

		// 目標体重
		final int target = WeightDB.getTargetWeight(this);

		// 身長
		final int height = WeightDB.getHeight(this);

		// 性別
		int sex = 0;
		final ContentValues bInfo = WeightDB.getBasicInfo(this);
		if (bInfo != null) {
			// sex stays 0 when no basic info row exists.
			sex = bInfo.getAsInteger("SEX");
		}

		// 斜線の向き(true:下降(目標体重を下回る),falseは上昇(目標体重を上回る)))
		final boolean targetDirection = WeightPreference.getInstance(this.getBaseContext())
		.isTargetDirectionFlg();

		// ダイアログ表示の処理
		if (!this.doneShowDialog) {
			// お誕生日ダイアログ表示
			if (WeightDB.showBirthday(this)) {
				// The checks run in a fixed priority: birthday, goal reached, standard weight,
				// N-day streak, then yearly thanks. Only the first that applies is shown; it sets
				// doneShowDialog and calls its matching WeightDB update method.
				final Intent dialogIntent = new Intent(this, MyDialog.class);
				dialogIntent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_BIRTHDAY);

				this.startActivity(dialogIntent);
				// お誕生日ダイアログを表示したので誕生日ダイアログの表示フラグを更新する
				WeightDB.updateBirthday(this);
				this.doneShowDialog = true;

				// おめでとうポップアップ表示
			} else if (targetDirection && (_weight >= target) && WeightDB.showCongPopup(this)) {
				// The goal counts as reached when targetDirection is true and _weight >= target,
				// or, in the next branch, when it is false and a non-zero _weight <= target. For
				// example, target 6000 with weight 5950 qualifies only when targetDirection is
				// false.
				this.mCongratulationView.start();
				WeightDB.updateCongPopup(this);
				this.doneShowDialog = true;
				// おめでとうポップアップ表示
			} else if (!targetDirection && (_weight != 0) && (_weight <= target)
			&& WeightDB.showCongPopup(this)) {
				this.mCongratulationView.start();
				WeightDB.updateCongPopup(this);
				this.doneShowDialog = true;

				// 標準体重ダイアログ表示
			} else if (WeightDB.showStandard(this)
					&& (_weight != target)
					&& BMI.isStandardWeight(height, _weight, sex)) {
				// The standard-weight dialog needs its WeightDB flag, a weight different from the
				// target, and BMI.isStandardWeight to pass for the stored height, weight and sex.
				final Intent dialogIntent = new Intent(this, MyDialog.class);
				dialogIntent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_STANDARD);

				this.startActivity(dialogIntent);
				// 標準体重ダイアログを表示したので表示フラグを更新する
				WeightDB.updateStandard(this);
				this.doneShowDialog = true;

				// Nフメ ダイアログ表示
			} else if (WeightDB.showNdays(this)) {
				final Intent dialogIntent = new Intent(this, MyDialog.class);
				dialogIntent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_DAYS);
				// getRunningDays(this, -1) supplies the day count sent to the dialog as
				// EXTRA_DAYS.
				final int days = WeightDB.getRunningDays(this, -1);
				dialogIntent.putExtra("EXTRA_DAYS", days);

				this.startActivity(dialogIntent);
				// Nフメダイアログを表示したのでNフメダイアログの表示フラグを更新する
				WeightDB.updateNDays(this);
				this.doneShowDialog = true;

				// 前年比較ダイアログ表示（毎年）
			} else if (WeightDB.showNCong(this)) {
				final Intent dialogIntent = new Intent(this, MyDialog.class);
				dialogIntent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_THANKS);
				// The year count is sent to the dialog as a long extra, EXTRA_YEARS.
				final long nYears = WeightDB.getNYears(this);
				dialogIntent.putExtra("EXTRA_YEARS", nYears);

				this.startActivity(dialogIntent);
				// 前年比較ダイアログを表示したので前年比較ダイアログの表示フラグを更新する
				WeightDB.updateNCong(this);
				this.doneShowDialog = true;
			}

		}
	}

	/**
	 * 子要素からのコールバック。
	 * 
	 * 子で処理されないメッセージを処理する。
	 * 
	 * @param msg
	 *            メッセージ
	 */
	@Override
	public boolean handleMessage(final Message msg) {
		boolean handled = true;
		// The base handler gets the first chance; only messages it leaves unhandled reach the
		// switch.
		if (!this.myHandleMessage(msg)) {
			Intent intent = null;
			switch (msg.what) {
			case R.string.msg_onClick_help:
				intent = new Intent(this, HelpActivity.class);
				intent.putExtra("EXTRA_SETTING_CONFIRM", true);

				break;
			case R.string.msg_onClick_Back:
				this.finish();
				break;
			case R.string.msg_onClick_Information:
				intent = new Intent(this, InformationActivity.class);
				break;
			case R.string.msg_onClick_BasicSettings:
				intent = new Intent(this, BasicInfoActivity.class);
				break;
			case R.string.msg_onClick_Record:
				// CLEAR_TOP closes the screens stacked above an existing record screen instead of
				// piling another copy on top.
				intent = new Intent(this, RecordActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			default:
				break;
			}
			// Any case that starts no activity, including back and unknown ids, returns false.
			if (null != intent) {
				this.startActivity(intent);
			} else {
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Registers for push only when checkDevice passes. With no stored registration id it requests
	 * one from GCM. With an id the server has not yet recorded, it hands that id to
	 * GCMIntentService.RegisterId.
	 */
	private void registGCMServer(){
		// Both checks throw when the device or manifest cannot use GCM, so registration is never
		// attempted then. A device without GCM leaves the record screen running without push.
		try {
			GCMRegistrar.checkDevice(this);
		} catch (UnsupportedOperationException e) {
			return;
		}
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			if(!GCMRegistrar.isRegisteredOnServer(this)){
				GCMIntentService.RegisterId(this, regId);
			}
		}
	}
}
