/*
 * Runs a weight-record screen whose layout depends on orientation: portrait shows the daily record
 * (calendar, weight and fat panels, comment, event icons) and landscape shows a graph. Taps,
 * calendar changes and the comment, event and information callbacks are turned into message codes
 * sent through mHandler; myHandleMessage dispatches them, either starting another activity or
 * saving to WeightDB. Results come back in onActivityResult, which updates initDate and calls
 * refreshContents. initDate (the selected date), todayDate and eveningInputFlg are shared by all
 * of these paths, and subclasses supply refreshContents and showPopup.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import java.util.Calendar;

import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.record.CalendarLayout;
import jp.co.lanrevo.android.weightControl.record.CalendarLayout.OnCalendarDateChangedListener;
import jp.co.lanrevo.android.weightControl.record.CommentLayout;
import jp.co.lanrevo.android.weightControl.record.CommentLayout.OnCommentClickListener;
import jp.co.lanrevo.android.weightControl.record.CongratulationsView;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout.Event;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout.OnEventClickListener;
import jp.co.lanrevo.android.weightControl.record.InformationLayout;
import jp.co.lanrevo.android.weightControl.record.InformationLayout.GetInformation;
import jp.co.lanrevo.android.weightControl.record.WeightComparedLayout;
import jp.co.lanrevo.android.weightControl.record.WeightRecordSelectLayout;
import jp.co.lanrevo.android.weightControl.view.graph.GraphDataView;

/**
 * Abstract base: a subclass must implement refreshContents, which is called after every date or
 * input-type change, and showPopup; the class itself is the listener passed to the comment,
 * event-icon and information layouts.
 */
public abstract class AbstractRecordActivity extends BaseActivity implements OnCommentClickListener,
		OnEventClickListener, OnClickListener, GetInformation {
	protected Button btnGraphBefore;
	protected Button btnGraphNext;
	protected Button btnGraphWeek;
	protected Button btnGraphMonth;
	protected Button btnGraphThreeMonth;
	protected Button btnGraphSixMonth;
	protected CalendarLayout mCalendarLayout;
	protected WeightRecordSelectLayout mWeightRecordSelectLayout;
	protected CommentLayout mCommentLayout;
	protected EventIconsLayout mEventIconsLayout;
	protected WeightComparedLayout mWeightComparedLayout;
	protected InformationLayout mInformationLayout;
	protected GraphDataView mGraphDataView;
	/**
	 * The Configuration orientation value that picks the graph layout (landscape) or the record
	 * layout (portrait); onConfigurationChanged updates it.
	 */
	protected int mOrientation;
	protected CongratulationsView mCongratulationView;
	/**
	 * Extra key put on MeasureActivity intents only when the record setting is on and evening
	 * input is chosen.
	 */
	public static final String KEY_EVENING_FLG = "KEY_EVENING_FLG";
	/**
	 * True when evening input is selected; the morning/evening buttons and setDefaultInputType set
	 * it, and it is forced false when the record setting is off.
	 */
	protected boolean eveningInputFlg;
	protected boolean autoInputTypeSelectFlg;

	/**
	 * The bundle from onCreate, passed again to onCreateLand or onCreatePort when the orientation
	 * changes.
	 */
	private Bundle saveIn;
	protected ViewAnimator switcherGraphChange;

	/**
	 * Selected date as {year, month, day}, or null before any selection; the calendar callback,
	 * myHandleMessage and activity results write it, and the graph reads it.
	 */
	protected int[] initDate = null;
	protected boolean doneShowDialog = false;
	/**
	 * The device date read at the last onResume or changeDate check, with Calendar's month.
	 */
	protected int[] mobileDate = null;

	/** グラフ変更ボタン系 初期は重量 */
	private boolean weightGraphFlg = true;
	/** 今日の日付 */
	protected int[] todayDate = null;
	/** 指定時間を朝とする */
	private static final int START_TIME = 3;
	/** 指定時間を夜とする */
	private static final int END_TIME = 15;

	/** カレンダー関連 */
	private final OnCalendarDateChangedListener mCalendarDateChangedListener = new OnCalendarDateChangedListener() {
		@Override
		public void onDateChanged(final CalendarLayout layout, final int year,
				final int month, final int day) {
			// Stored before posting, but myHandleMessage reloads initDate from mCalendarLayout
			// whenever that layout exists, so in practice the calendar's own date is used.
			initDate = new int[] { year, month, day };
			mHandler.sendEmptyMessage(R.string.msg_onDateChanged);
		}

		@Override
		public void onClickListButton() {
			mHandler.sendEmptyMessage(R.string.msg_onClick_List);
		}
	};

	/**
	 * BaseActivity's onCreate is not called here; onCreateLand and onCreatePort each call it after
	 * setting their content view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		saveIn = savedInstanceState;
		mOrientation = getResources().getConfiguration().orientation;
		// todayDate is set after onCreateLand, so settingGraphView runs while initDate is still
		// null and graphs today.
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			onCreateLand(savedInstanceState);
			final Calendar cal = Calendar.getInstance();
			todayDate = new int[] { cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) };
		} else {
			onCreatePort(saveIn);
			// On first creation initDate is null, so changeDate inside onCreatePort just moves the
			// calendar to today; todayDate is then read back from the calendar.
			todayDate = mCalendarLayout.getDate();
			refreshContents();
		}
	}

	/** 横向きの画面生成 グラフを表示 */
	private void onCreateLand(Bundle savedInstanceState) {
		// Android only accepts window features before content is added, so when this runs again
		// from onConfigurationChanged the call throws; the exception is only logged.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (AndroidRuntimeException e) {
			e.printStackTrace();
		}
		// The graph layout must be set before settingGraphView looks up its views.
		setContentView(R.layout.graph_activity);
		settingGraphView();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	/** 縦向きの画面生成 入力画面を表示 向きを変えた時にも呼ばれる */
	protected void onCreatePort(Bundle savedInstanceState) {
		// Content is set first because every findViewById below depends on this layout.
		setContentView(R.layout.record_activity);
		super.onCreate(savedInstanceState);
		mCommentLayout = (CommentLayout) findViewById(R.id.Comment);
		mCommentLayout.setOnCommentClickListener(this);
		mEventIconsLayout = (EventIconsLayout) findViewById(R.id.EventIcons);
		mEventIconsLayout.setOnEventClickListener(this);
		mInformationLayout = (InformationLayout) findViewById(R.id.Information);
		mInformationLayout.setGetInfomation(this);
		mCalendarLayout = (CalendarLayout) findViewById(R.id.Calendar);
		mCalendarLayout
				.setOnCalendarDateChangedListener(mCalendarDateChangedListener);
		mWeightRecordSelectLayout = (WeightRecordSelectLayout) findViewById(R.id.RecordSelect);
		mWeightComparedLayout = (WeightComparedLayout) findViewById(R.id.WeightCompared);
		// The calendar date is fixed before the default input type is applied.
		changeDate();
		// 現在時間が3:00から15:00なら朝、それ以外の時間なら夜を入力タイプにする
		setDefaultInputType();

		// Morning choice: panels switch to the morning images, and the morning button is disabled
		// at full alpha (255) while evening is enabled at 100 of 255, so the active choice looks
		// solid.
		final View morningbutton = findViewById(R.id.weight_morning_button);
		morningbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View weightpanel = findViewById(R.id.weightPanel);
				weightpanel.setBackgroundResource(R.drawable.my_weight_morning);
				final View fatpanel = findViewById(R.id.fatPanel);
				fatpanel.setBackgroundResource(R.drawable.fat_per_morning);
				findViewById(R.id.weight_morning_button).setEnabled(false);
				findViewById(R.id.weight_morning_button).getBackground()
						.setAlpha(255);
				findViewById(R.id.weight_evening_button).setEnabled(true);
				findViewById(R.id.weight_evening_button).getBackground()
						.setAlpha(100);
				eveningInputFlg = false;
				refreshContents();
			}
		});
		// Mirror of the morning handler: evening images, evening button disabled and opaque, flag
		// set to true.
		final View nightbutton = findViewById(R.id.weight_evening_button);
		nightbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View weightPanel = findViewById(R.id.weightPanel);
				weightPanel.setBackgroundResource(R.drawable.my_weight_night);
				final View fatPanel = findViewById(R.id.fatPanel);
				fatPanel.setBackgroundResource(R.drawable.fat_per_night);
				findViewById(R.id.weight_morning_button).setEnabled(true);
				findViewById(R.id.weight_morning_button).getBackground()
						.setAlpha(100);
				findViewById(R.id.weight_evening_button).setEnabled(false);
				findViewById(R.id.weight_evening_button).getBackground()
						.setAlpha(255);
				eveningInputFlg = true;
				refreshContents();
			}
		});

		// Panel taps go through the handler and open the weight or body-fat entry screen.
		final View bt_WeightPanel = findViewById(R.id.weightPanel);
		bt_WeightPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(R.string.msg_onClick_RegisterWeight);
			}
		});
		final View bt_FatPanel = findViewById(R.id.fatPanel);
		bt_FatPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(R.string.msg_onClickRegisterFat);
			}
		});
		// A new overlay is created every time onCreatePort runs and is added above the record
		// layout, filling the window.
		mCongratulationView = new CongratulationsView(this);
		addContentView(mCongratulationView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * If the device date still matches todayDate, the calendar is set back to initDate; if the day
	 * has changed, the selection resets to today and both dates are updated. The
	 * NullPointerException is swallowed, for example when the activity starts in landscape and
	 * mCalendarLayout was never assigned.
	 */
	@Override
	protected void onResume() {
		doneShowDialog = false;
		try {
			if (initDate != null) {
				final Calendar cal = Calendar.getInstance();
				mobileDate = new int[] { cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) };
				if (mobileDate[0] == todayDate[0]
						&& mobileDate[1] == todayDate[1]
						&& mobileDate[2] == todayDate[2]) {
					mCalendarLayout.setDate(initDate);
				} else {
					mCalendarLayout.setToday();
					initDate = mCalendarLayout.getDate();
					todayDate = mobileDate;
				}
			} else {
				mCalendarLayout.setToday();
			}
		} catch (NullPointerException e) {

		}
		// The refresh runs before the measure message is posted.
		refreshContents();
		mHandler.sendEmptyMessage(R.string.msg_refresh_measure);
		super.onResume();
	}

	@Override
	public void onCommentClicked(View v) {
		// The view id is used as the message code; R.id.ButtonComment is the case that opens the
		// comment editor.
		mHandler.sendEmptyMessage(v.getId());
	}

	@Override
	public void onEventClick(final EventIconsLayout layout, final Event position) {
		// The handler saves the chosen icon through updateDB and then requests a measure refresh.
		mHandler.sendEmptyMessage(R.string.msg_onClick_EventIcon);
	}

	/** ハンドラからの操作 */
	@Override
	public boolean myHandleMessage(Message msg) {
		if (mCalendarLayout != null) {
			// Runs before every case, so each case sees the calendar's current date; without a
			// calendar layout, initDate keeps its previous value.
			initDate = mCalendarLayout.getDate();
		}
		switch (msg.what) {
		case R.id.ButtonComment:
			startCommentActivityForResult(R.string.req_edit_comment);
			break;
		case R.string.msg_onActivityResultOK_Comment:
			mHandler.sendEmptyMessage(R.string.msg_refresh_measure);
			break;
		case R.string.msg_onClick_EventIcon:
			updateDB();
			mHandler.sendEmptyMessage(R.string.msg_refresh_measure);
			break;
		case R.string.msg_onClick_today:
			mCalendarLayout.setToday();
			setDefaultInputType();
			break;
		case R.string.msg_onDateChanged:
			// Only when the newly selected date equals todayDate does the morning/evening choice
			// reset by the clock; other dates keep the current choice.
			if (initDate != null) {
				if (initDate[0] == todayDate[0] && initDate[1] == todayDate[1]
						&& initDate[2] == todayDate[2]) {
					setDefaultInputType();
				}
			}
			refreshContents();
			mHandler.sendEmptyMessage(R.string.msg_refresh_measure);
			break;
		case R.string.req_version_up:
			showVersionUpDialog();
			break;
		case R.string.msg_onClick_List:
			startListActivity();
			break;
		case R.string.msg_show_popup:
			showPopup();
			break;
		case R.string.msg_onClick_RegisterWeight:
			// 体重登録画面へ
			startRegisterDailyWeightActivity();
			break;
		case R.string.msg_onClickRegisterFat:
			startRegisterDailyBodyFatPercentageActivity();
			break;
		case R.string.msg_refresh_measure:
			// Only drops queued copies of this code, so repeated refresh requests collapse into
			// one.
			mHandler.removeMessages(R.string.msg_refresh_measure);
			break;
		default:
			return false;
		}
		return true;
	}

	abstract protected void refreshContents();

	/** 設定ダイアログ等呼び起し */
	protected abstract void showPopup();

	/**
	 * バージョンダイアログ表示
	 */
	private void showVersionUpDialog() {
		final Intent intent = new Intent(this, MyDialog.class);
		intent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_INFO);
		startActivity(intent);
	}

	/**
	 * リストへ遷移
	 */
	private void startListActivity() {
		// The date is formatted as a zero-padded "yyyy/mm/dd" string, using the month exactly as
		// getMonth returns it.
		final int y = mCalendarLayout.getYear();
		final int m = mCalendarLayout.getMonth();
		final int d = mCalendarLayout.getDayOfMonth();

		final String date = String.format("%04d/%02d/%02d", y, m, d);

		final Intent i = new Intent(this, ListActivity.class);
		i.putExtra("EXTRA_DATE", date);
		// The request code R.string.msg_onClick_List is the one matched in onActivityResult.
		startActivityForResult(i, R.string.msg_onClick_List);
	}

	/**
	 * 体重登録画面へ遷移
	 */
	private void startRegisterDailyWeightActivity() {
		final int y = mCalendarLayout.getYear();
		final int m = mCalendarLayout.getMonth();
		final int d = mCalendarLayout.getDayOfMonth();
		// The date is sent as a "date" query parameter, and onActivityResult reads that parameter
		// back from the result's data URI.
		final String param = "date="
				+ String.format("%04d/%02d/%02d", y, m, d);
		final Uri uri = Uri
				.parse("weightControl://jp.co.lanrevo/Register/DailyWeight/?"
						+ param);
		final Intent intent = new Intent(this, MeasureActivity.class);
		intent.setData(uri);
		// 朝夜設定時のみ朝夜区別フラグをセット
		if (WeightDB.getRecordSetting(getBaseContext()) && eveningInputFlg) {
			intent.putExtra(KEY_EVENING_FLG, eveningInputFlg);
		}
		intent.putExtra("EXTRA_SETTING_CONFIRM", false);
		// Tells the entry screen which weight precision setting WeightDB holds.
		intent.putExtra("EXTRA_WEIGHT_INPUTTYPE",
				WeightDB.isWeightInputPrecise(getBaseContext()));
		startActivityForResult(intent, R.string.req_input_weight);
	}

	/**
	 * 体脂肪率登録画面へ遷移
	 */
	private void startRegisterDailyBodyFatPercentageActivity() {
		final int y = mCalendarLayout.getYear();
		final int m = mCalendarLayout.getMonth();
		final int d = mCalendarLayout.getDayOfMonth();
		final String param = "date="
				+ String.format("%04d/%02d/%02d", y, m, d);
		final Uri uri = Uri
				.parse("weightControl://jp.co.lanrevo/Register/DailyBodyFatPercentage/?"
						+ param);
		// Same URI scheme as the weight entry, but with the body-fat path and no precision extra.
		final Intent intent = new Intent(this, MeasureActivity.class);
		intent.setData(uri);
		// 朝夜設定時のみ朝夜区別フラグをセット
		if (WeightDB.getRecordSetting(getBaseContext()) && eveningInputFlg) {
			intent.putExtra(KEY_EVENING_FLG, eveningInputFlg);
		}
		intent.putExtra("EXTRA_SETTING_CONFIRM", false);
		startActivityForResult(intent, R.string.req_input_fat);
	}

	/**
	 * コメント編集画面へ遷移
	 */
	private void startCommentActivityForResult(int requestCode) {
		final Intent intent = new Intent(this, CommentActivity.class);
		CharSequence comment = mCommentLayout.getComment();
		// A null comment becomes an empty string, so the editor always gets a "comment" extra.
		if (comment == null) {
			comment = "";
		}
		intent.putExtra("comment", comment);
		startActivityForResult(intent, requestCode);
	}

	/** 各アクティビティからの戻り処理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results change state; super is called in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.string.req_input_weight: {
				// The returned data URI must carry "date" as "y/m/d"; its three parts become the
				// new initDate before the refresh.
				String dateParts[] = data.getData().getQueryParameter("date")
						.split("/");
				initDate = new int[] { Integer.valueOf(dateParts[0]),
						Integer.valueOf(dateParts[1]), Integer.valueOf(dateParts[2]) };
				refreshContents();
				break;
			}
			case R.string.req_input_fat: {
				String dateParts[] = data.getData().getQueryParameter("date")
						.split("/");
				initDate = new int[] { Integer.valueOf(dateParts[0]),
						Integer.valueOf(dateParts[1]), Integer.valueOf(dateParts[2]) };
				refreshContents();
				break;
			}
			case R.string.req_edit_comment: {
				// The edited text is shown, saved with the current icon through updateDB, and
				// followed by a handler message whose obj is the text.
				final CharSequence text = data.getStringExtra("comment");
				mCommentLayout.setText(text);
				updateDB();
				initDate = mCalendarLayout.getDate();
				mHandler.obtainMessage(R.string.msg_onActivityResultOK_Comment,
						text).sendToTarget();
				break;
			}
			// initDate changes only when the date splits into exactly three parts; onResume, which
			// runs after this, then applies it to the calendar.
			case R.string.msg_onClick_List: {
				final String date = data
						.getStringExtra("EXTRA_DATE");
				if (date != null) {
					final String[] dateParts = date.split("/");
					if (dateParts != null && dateParts.length == 3) {
						initDate = new int[] { Integer.valueOf(dateParts[0]),
								Integer.valueOf(dateParts[1]),
								Integer.valueOf(dateParts[2]) };
					}

				}
				break;
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * コメントの戻り値
	 * 
	 * @return コメント戻り値
	 */
	private CharSequence getResultComment(Intent data) {
		// Returns the "comment" query parameter of the data URI, or null when there is no intent
		// or no URI.
		if (data != null) {
			final android.net.Uri uri = data.getData();
			if (uri != null) {
				return uri.getQueryParameter("comment");
			}
		}
		return null;
	}

	/**
	 * Weightテーブルに登録処理
	 */
	private void updateDB() {
		// Builds one daily row for the calendar's date. COMMENT falls back to an empty string, and
		// ICON falls back to Event.None's string when no event is selected or the selection is
		// empty.
		final int year = mCalendarLayout.getYear();
		final int month = mCalendarLayout.getMonth();
		final int day = mCalendarLayout.getDayOfMonth();
		final ContentValues values = WeightDB.obtainContentValues(year, month,
				day);

		final CharSequence commentSeq = mCommentLayout.getComment();
		String comment = "";
		if (commentSeq != null) {
			comment = commentSeq.toString();
		}
		values.put("COMMENT", comment);
		values.put(
				"ICON",
				mEventIconsLayout.getSelectedEvent() == null
						|| "".equals(mEventIconsLayout.getSelectedEvent()) ? Event.None
						.toString() : mEventIconsLayout.getSelectedEvent());
		WeightDB.updateDaily(this, values);
	}

	/**
	 * Enables or disables the view with id Button03.
	 */
	protected final void refreshTodayButton(final boolean isEnabled) {
		final View todayButton = findViewById(R.id.Button03);
		todayButton.setEnabled(isEnabled);
	}

	@Override
	public void onClick(View v) {
		// Only a WeightComparedLayout click is handled, and it opens weight entry; all other views
		// are ignored.
		if (v instanceof WeightComparedLayout) {
			mHandler.sendEmptyMessage(R.string.msg_onClick_RegisterWeight);
		}
	}

	/**
	 * グラフの説明用の文字列取得
	 */
	@Override
	public String getInformationString(final int type,
			final boolean eveningInputFlg) {
		// Uses the calendar's shown date, not initDate.
		final int[] date = mCalendarLayout.getDate();
		final int y = date[0];
		final int m = date[1];
		final int d = date[2];
		return WeightDB.getInformationString(this, type, y, m, d,
				eveningInputFlg);
	}

	/**
	 * Destroys and nulls each record and graph layout before the portrait screen is rebuilt;
	 * mCalendarLayout is not touched, and the congratulations view is only dropped.
	 */
	private void allRelease() {
		if (mCommentLayout != null) {
			mCommentLayout.destroy();
			mCommentLayout = null;
		}
		if (mEventIconsLayout != null) {
			mEventIconsLayout.destroy();
			mEventIconsLayout = null;
		}
		if (mWeightComparedLayout != null) {
			mWeightComparedLayout.destroy();
			mWeightComparedLayout = null;
		}
		if (mInformationLayout != null) {
			mInformationLayout.destroy();
			mInformationLayout = null;
		}
		if (mWeightRecordSelectLayout != null) {
			mWeightRecordSelectLayout.destroy();
			mWeightRecordSelectLayout = null;
		}
		if (mGraphDataView != null) {
			mGraphDataView.destroy();
			mGraphDataView = null;
		}
		if (mCongratulationView != null) {
			// 達成画面のフリーは何もしない
			mCongratulationView = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** グラフにデータを入れる */
	private void settingGraphView() {
		mGraphDataView = (GraphDataView) findViewById(R.id.graph);
		// Passes a copy of initDate, or today from Calendar with a 0-based month, in week mode.
		if (initDate != null && initDate.length == 3) {
			mGraphDataView.setGraphDate(new int[] { initDate[0], initDate[1],
					initDate[2] }, GraphDataView.MODE_WEEK);
		} else {
			final Calendar calendarInstance = Calendar.getInstance();
			mGraphDataView.setGraphDate(new int[] {
					calendarInstance.get(Calendar.YEAR),
					calendarInstance.get(Calendar.MONTH),
					calendarInstance.get(Calendar.DAY_OF_MONTH) },
					GraphDataView.MODE_WEEK);
		}

		final ImageView etc = (ImageView) findViewById(R.id.ImageViewGraphEtc);
		// With the record setting on, the wider legend is used and scaled by SplashActivity.SCALE:
		// for example, a SCALE of 1.5 gives 300 by 70, because 47 × 1.5 = 70.5 is truncated by the
		// int cast.
		if (WeightDB.getRecordSetting(getBaseContext())) {
			etc.setImageResource(R.drawable.graph_window_2);
			etc.getLayoutParams().width = (int) (200f * SplashActivity.SCALE);
			etc.getLayoutParams().height = (int) (47f * SplashActivity.SCALE);
		} else {
			etc.setImageResource(R.drawable.graph_window);
		}

		btnGraphWeek = (Button) findViewById(R.id.graph_btn_week);
		btnGraphWeek.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each range button follows the same steps: redraw in its mode around initDate,
				// refresh the axis text for the current source, disable itself and enable the
				// other three, show both arrows, then hide the arrow at whichever edge
				// isWithinRange reports (false for before, true for next).
				mGraphDataView.refresh(GraphDataView.MODE_WEEK, initDate);
				if (weightGraphFlg) {
					refreshWeightRangeText();
					ImageView etc = (ImageView) findViewById(R.id.ImageViewGraphEtc);
					if (WeightDB.getRecordSetting(getBaseContext())) {
						etc.setImageResource(R.drawable.graph_window_2);
						etc.getLayoutParams().width = (int) (200f * SplashActivity.SCALE);
						etc.getLayoutParams().height = (int) (47f * SplashActivity.SCALE);
					} else {
						etc.setImageResource(R.drawable.graph_window);
					}
				} else {
					refreshFatRangeText();
				}
				btnGraphWeek.setEnabled(false);
				btnGraphMonth.setEnabled(true);
				btnGraphThreeMonth.setEnabled(true);
				btnGraphSixMonth.setEnabled(true);
				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
			}
		});
		btnGraphMonth = (Button) findViewById(R.id.graph_btn_month);
		btnGraphMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGraphDataView
						.refresh(GraphDataView.MODE_MONTH, initDate);
				if (weightGraphFlg) {
					// Outside week mode the plain legend is always used, whatever the setting.
					refreshWeightRangeText();
					((ImageView) findViewById(R.id.ImageViewGraphEtc))
							.setImageResource(R.drawable.graph_window);
				} else {
					refreshFatRangeText();
				}
				btnGraphWeek.setEnabled(true);
				btnGraphMonth.setEnabled(false);
				btnGraphThreeMonth.setEnabled(true);
				btnGraphSixMonth.setEnabled(true);
				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
			}
		});
		btnGraphThreeMonth = (Button) findViewById(R.id.graph_btn_three_month);
		btnGraphThreeMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGraphDataView.refresh(GraphDataView.MODE_THREE_MONTH,
						initDate);
				if (weightGraphFlg) {
					refreshWeightRangeText();
					((ImageView) findViewById(R.id.ImageViewGraphEtc))
							.setImageResource(R.drawable.graph_window);
				} else {
					refreshFatRangeText();
				}
				btnGraphWeek.setEnabled(true);
				btnGraphMonth.setEnabled(true);
				btnGraphThreeMonth.setEnabled(false);
				btnGraphSixMonth.setEnabled(true);
				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
			}
		});
		btnGraphSixMonth = (Button) findViewById(R.id.graph_btn_six_month);
		btnGraphSixMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGraphDataView.refresh(GraphDataView.MODE_SIX_MONTH,
						initDate);
				if (weightGraphFlg) {
					refreshWeightRangeText();
					((ImageView) findViewById(R.id.ImageViewGraphEtc))
							.setImageResource(R.drawable.graph_window);
				} else {
					refreshFatRangeText();
				}
				btnGraphWeek.setEnabled(true);
				btnGraphMonth.setEnabled(true);
				btnGraphThreeMonth.setEnabled(true);
				btnGraphSixMonth.setEnabled(false);
				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
			}
		});
		btnGraphBefore = (Button) findViewById(R.id.graph_btn_before);
		btnGraphBefore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After moving back, next is shown again unless isWithinRange(true) still holds;
				// before is hidden once the earlier edge is reached.
				mGraphDataView.before();
				if (weightGraphFlg) {
					refreshWeightRangeText();
				} else {
					refreshFatRangeText();
				}
				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (mGraphDataView.isWithinRange(true) == false) {
					btnGraphNext.setVisibility(View.VISIBLE);
				}
			}
		});
		btnGraphNext = (Button) findViewById(R.id.graph_btn_next);
		btnGraphNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forward move: before becomes visible again, and next hides at the later edge.
				mGraphDataView.next();
				if (weightGraphFlg) {
					refreshWeightRangeText();
				} else {
					refreshFatRangeText();
				}
				if (mGraphDataView.isWithinRange(false) == false) {
					btnGraphBefore.setVisibility(View.VISIBLE);
				}
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
			}
		});

		// The ViewSwitcher is kept in a ViewAnimator field; the fat and weight buttons flip
		// between its two children.
		switcherGraphChange = (ViewSwitcher) findViewById(R.id.ViewSwitcherGraphChange);
		final View fatPerButton = findViewById(R.id.ButtonGraphFatPer);
		fatPerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to fat sets weightGraphFlg to false, so later range and arrow taps
				// refresh the fat axis text.
				switcherGraphChange.showNext();
				((ImageView) findViewById(R.id.ImageViewGraphEtc))
						.setImageResource(R.drawable.graph_window_fat_per);
				((ImageView) findViewById(R.id.ImageViewGraphTitle))
						.setImageResource(R.drawable.headline_fat_per);
				mGraphDataView
						.changeGraphSource(GraphDataView.INDEX_BODY_FAT_PERCENTAGE);
				refreshFatRangeText();
				weightGraphFlg = false;
			}
		});
		final View weightButton = findViewById(R.id.ButtonGraphWeight);
		weightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The legend choice follows the current graph mode, since the range buttons may
				// have left a non-week mode.
				switcherGraphChange.showPrevious();
				final ImageView etc = (ImageView) findViewById(R.id.ImageViewGraphEtc);
				// The wide legend is used only in week mode with the setting on.
				if (WeightDB.getRecordSetting(getBaseContext())
						&& mGraphDataView.getMode() == GraphDataView.MODE_WEEK) {
					etc.setImageResource(R.drawable.graph_window_2);
					etc.getLayoutParams().width = (int) (200f * SplashActivity.SCALE);
					etc.getLayoutParams().height = (int) (47f * SplashActivity.SCALE);
				} else {
					etc.setImageResource(R.drawable.graph_window);
				}
				((ImageView) findViewById(R.id.ImageViewGraphTitle))
						.setImageResource(R.drawable.headline_weight);
				mGraphDataView.changeGraphSource(GraphDataView.INDEX_WEIGHT);
				refreshWeightRangeText();
				weightGraphFlg = true;
			}
		});

		// The starting state matches a week-button click: week mode with the week button disabled.
		mGraphDataView.refresh(GraphDataView.MODE_WEEK, initDate);
		// setRecord runs after the first refresh, and the weight axis text is written last.
		btnGraphWeek.setEnabled(false);
		if (mGraphDataView.isWithinRange(false)) {
			btnGraphBefore.setVisibility(View.INVISIBLE);
		}
		if (mGraphDataView.isWithinRange(true)) {
			btnGraphNext.setVisibility(View.INVISIBLE);
		}
		mGraphDataView.setRecord();
		refreshWeightRangeText();
	}

	/** 体重部分のグラフ文字列更新 */
	private void refreshWeightRangeText() {
		// Integer division by 10 first, then a float division by 10 and truncation: 6543 gives
		// 654, then 65.4, then "65".
		final int[] divList = mGraphDataView.getGraphRange();
		if (divList != null) {
			final String[] strDivList = new String[divList.length];
			for (int i = 0; i < divList.length; i++) {
				float tmp = divList[i] / 10;
				strDivList[i] = String.format("%d", (int) (tmp / 10f));
			}
			mGraphDataView.updateYMemoryValue(
					GraphDataView.VIEW_TYPE_WEIGHT, strDivList);
		}
	}

	/** 脂肪部分のグラフ文字列更新 */
	private void refreshFatRangeText() {
		// One integer division by 10: 253 gives "25".
		final int[] divList = mGraphDataView.getGraphRange();
		if (divList != null) {
			final String[] strDivList = new String[divList.length];
			for (int i = 0; i < divList.length; i++) {
				strDivList[i] = String.format("%s", divList[i] / 10);
			}
			mGraphDataView.updateYMemoryValue(
					GraphDataView.VIEW_TYPE_FAT, strDivList);
		}
	}

	/** 日付が指定されていれば指定日を、無ければ現在の日付を設定 */
	protected void changeDate() {
		// Same rule as onResume: initDate is kept only while the device date still equals
		// todayDate; otherwise the calendar goes to today and both fields are reset. A
		// NullPointerException, for example when todayDate is still null, is swallowed.
		try {
			if (initDate != null) {
				final Calendar cal = Calendar.getInstance();
				mobileDate = new int[] { cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) };
				if (mobileDate[0] == todayDate[0]
						&& mobileDate[1] == todayDate[1]
						&& mobileDate[2] == todayDate[2]) {
					mCalendarLayout.setDate(initDate);
				} else {
					mCalendarLayout.setToday();
					initDate = mCalendarLayout.getDate();
					todayDate = mobileDate;
				}
			} else {
				mCalendarLayout.setToday();
			}
		} catch (NullPointerException e) {

		}
	}

	/**
	 * Picks morning or evening by the local hour: 3 ≤ hour < 15 is morning, so 14 gives morning
	 * while 15 and 2 give evening. Nothing changes unless all four views exist, as in the record
	 * layout.
	 */
	protected void setDefaultInputType() {
		if (WeightDB.getRecordSetting(getBaseContext())) {
			if (findViewById(R.id.weightPanel) != null
					&& findViewById(R.id.fatPanel) != null
					&& findViewById(R.id.weight_morning_button) != null
					&& findViewById(R.id.weight_evening_button) != null) {
				final Calendar cal = Calendar.getInstance();
				final int nowhour = cal.getTime().getHours();
				if (nowhour >= START_TIME && nowhour < END_TIME) {
					// 朝
					findViewById(R.id.weightPanel).setBackgroundResource(
							R.drawable.my_weight_morning);
					findViewById(R.id.fatPanel).setBackgroundResource(
							R.drawable.fat_per_morning);
					findViewById(R.id.weight_morning_button).setEnabled(false);
					findViewById(R.id.weight_morning_button).getBackground()
							.setAlpha(255);
					findViewById(R.id.weight_evening_button).setEnabled(true);
					findViewById(R.id.weight_evening_button).getBackground()
							.setAlpha(100);
					findViewById(R.id.weight_morning_button).setSelected(true);
					eveningInputFlg = false;
				} else {
					// 夜
					findViewById(R.id.weightPanel).setBackgroundResource(
							R.drawable.my_weight_night);
					findViewById(R.id.fatPanel).setBackgroundResource(
							R.drawable.fat_per_night);
					findViewById(R.id.weight_morning_button).setEnabled(true);
					findViewById(R.id.weight_morning_button).getBackground()
							.setAlpha(100);
					findViewById(R.id.weight_evening_button).setEnabled(false);
					findViewById(R.id.weight_evening_button).getBackground()
							.setAlpha(255);
					findViewById(R.id.weight_evening_button).setSelected(true);
					eveningInputFlg = true;
				}
			}
		} else {
			// With the setting off, the panels get the plain images and the flag is cleared; the
			// morning and evening buttons are left as they are.
			if (findViewById(R.id.weightPanel) != null
					&& findViewById(R.id.fatPanel) != null) {
				findViewById(R.id.weightPanel).setBackgroundResource(
						R.drawable.my_weight);
				findViewById(R.id.fatPanel).setBackgroundResource(
						R.drawable.fat_per);
				eveningInputFlg = false;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape rebuilds the graph from the saved bundle. Portrait resets the graph to weight,
		// releases the old layouts, rebuilds the record screen and refreshes it; both paths call
		// BaseActivity's onCreate again.
		super.onConfigurationChanged(newConfig);
			mOrientation = newConfig.orientation;
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				onCreateLand(saveIn);
			} else {
				weightGraphFlg = true;
				allRelease();
				onCreatePort(saveIn);
				refreshContents();
			}
	}

	private void resetGraphRangeButtonVisible() {
		// Both arrows are made visible here; callers then hide the one at the current edge.
		btnGraphBefore.setVisibility(View.VISIBLE);
		btnGraphNext.setVisibility(View.VISIBLE);
	}
}
