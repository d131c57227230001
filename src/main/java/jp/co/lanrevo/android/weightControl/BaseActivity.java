/*
 * Common base for the app's screens. It creates mHandler with itself as callback, so header and
 * subclass messages reach handleMessage, which offers each one to myHandleMessage before its own
 * navigation cases. It finishes the screen on the FINISH_ACT broadcast and reports start and stop
 * to EasyTracker. On each resume it finishes when the application's finish flag is set, or
 * launches AuthenticationActivity when the passcode lock is on. Its startActivity,
 * startActivityForResult and finish overrides first mark the application authenticated, except on
 * the splash and passcode screens; finishAuthenticationFalse does not.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

/**
 * @category 共通クラス
 */
public class BaseActivity extends Activity implements Handler.Callback {

	/*定数*/
	// アプリ終了Broadcast用文字列
	protected static final String FINISH_ACT = "jp.co.lanrevo.android.weightControl";
	// 合否
	protected static final String COMMENT = "comment";
	protected static final boolean FLG_COMMENT = false;

	public static boolean appEnd = false;

	// バックアップ完了フラグ
	protected static volatile boolean endBackup=true;

	// リストア完了フラグ
	protected static volatile boolean endRestore = true;

	// ハンドラー
	protected Handler mHandler;
	private HeaderControler mHeaderControler;

	BroadcastReceiver allFinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();

		}
	};

	protected boolean confirmStatusFlg = false;

	/**
	 * バンドル付でActivityが構築されたときに操作を実行する
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built on the main thread with this class as its callback, so messages sent to it run
		// handleMessage there.
		mHandler = new Handler(this);

		IntentFilter allFinish = new IntentFilter(FINISH_ACT);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(allFinishReceiver, allFinish);

		// Found only if the subclass called setContentView before calling this onCreate.
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
		if (headerLayout != null) {
			confirmStatusFlg = getIntent().getBooleanExtra("EXTRA_SETTING_CONFIRM", false);
			mHeaderControler = new HeaderControler(this, mHandler, confirmStatusFlg);
			headerLayout.addView(mHeaderControler.getView(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		WeightApplication app =((WeightApplication) getApplication());
		// checkToday fails when the clock reports a year before 2009, for example 1970 after a
		// reset. The application flag keeps another screen from opening a second dialog.
		if (outOfDateDialogCheck()) {
			// AuthenticationActivity以外のときだけ判定する

			if (!checkToday() && !app.isOutOfDateFlg()) {
				// 本日の日付がおかしい
				// フラグを立てて複数出て類を防ぐ
				app.setOutOfDateFlg(true);
				Intent intent = new Intent(this, MyDialog.class);
				intent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_OUT_OF_DATE);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, R.string.req_dialog_out_of_date);
			}
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Only false is stored here, so any restore from saved state marks the application
			// authenticated.
			outState.putBoolean("isLock", false);
		}
	};

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			boolean isLock = savedInstanceState.getBoolean("isLock");
			if (!isLock) {
				setAuthenticationTrue();
			}
		}
	}

	private boolean isAuthentication = false;
	/**
	 * True from launching AuthenticationActivity in onResume until its result arrives in
	 * onActivityResult.
	 */
	protected boolean isStartAuthentication() {
		return isAuthentication;
	}

	private void setStartAuthentication(boolean flg) {
		isAuthentication = flg;
	}

	/**
	 * アクティビティの開始
	 */
	@Override
	public void onStart(){
		  super.onStart();
		  EasyTracker.getInstance().setContext(this);
		  EasyTracker.getInstance().activityStart(this);

	}

	/**
	 * アクティビティの停止
	 */
	@Override
	public void onStop(){
	  super.onStop();
	  EasyTracker.getInstance().setContext(this);
	  EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume() {
		Log.d(getClass().getSimpleName(), "onResume");

		super.onResume();
		WeightApplication app =((WeightApplication) getApplication());
		boolean flgFinish = app.isFinish();
		// Set by AuthenticationActivity.init and by the out-of-date dialog result; while it is
		// set, every screen except the passcode one closes on resume.
		if (flgFinish && !(this instanceof AuthenticationActivity)) {
			finish();
		}
		else {
			if (isAuthenticationActivityLock()) {
				// AuthenticationActivity時には実行しない
				//パスコードのロックがオンかどうかチェック
				boolean locked = app.isLock();
				if (locked) {
					setStartAuthentication(true);
					app.setBrowserStartFlg(false);
					Intent intent = new Intent(this, AuthenticationActivity.class);
					startActivityForResult(intent, R.string.msg_authentication);
				}
				else {
					// The version-up and campaign notices run only when unlocked; when locked, the
					// version-up message waits for the authentication result.
					if (WeightDB.isVersionupNotice(getBaseContext())) {
						mHandler.sendEmptyMessage(R.string.req_version_up);
					}

					String url = WeightDB.getCampaignUrl(this);
					if (url != null && !url.equals("")) {
						Intent intent = new Intent(this, ShowNotificationActivity.class);
						startActivity(intent);
					}
				}
			}
			// Cleared on every resume, so the mark set by the overrides below lasts for only one
			// move between screens.
			app.setAuthentication(false);
		}
	}

	private boolean isAuthenticationActivityLock() {
		boolean lock = true;
		// UnRegisterPassCordActivity is tested first, so it keeps the lock check even if it
		// extends one of the other two classes.
		if (!(this instanceof UnRegisterPassCordActivity)) {
			if (this instanceof AuthenticationActivity) {
				lock = false;
			}
			else if (this instanceof SplashActivity) {
				lock = false;
			}
		}
		return lock;
	}

	private boolean outOfDateDialogCheck() {
		boolean check = true;
		if (this instanceof AuthenticationActivity) check = false;
		else if (this instanceof SplashActivity) check = false;
		return check;
	}

	private boolean checkToday() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int year = c.get(Calendar.YEAR);
		// Any year from 2009 on counts as a valid date.
		return 2009 <= year;
	}

	// サブクラス用のメソッド
	protected void interProc() {
		// 処理は無し
	}

	protected void setAuthenticationTrue() {
		// Because && binds tighter than ||, this reads as (neither the splash nor the passcode
		// screen) or UnRegisterPassCordActivity.
		if (!(this instanceof SplashActivity) && !(this instanceof AuthenticationActivity)
				|| this instanceof UnRegisterPassCordActivity) {
			((WeightApplication) getApplication()).setAuthentication(true);
		}
	}


	@Override
	public void startActivity(Intent intent) {
		setAuthenticationTrue();
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		setAuthenticationTrue();
		super.startActivityForResult(intent, requestCode);
	}

	// 標準のfinishメソッドのオーバーライド
	@Override
	public void finish() {
		setAuthenticationTrue();
		super.finish();
	}

	public void finishAuthenticationFalse() {
		// Skips setAuthenticationTrue, closing the screen without marking the application
		// authenticated.
		super.finish();
	}

	/**
	 * ActivityのonDestroyメソッドをオーバーライド
	 */
	@Override
	protected void onDestroy() {
		if (mHeaderControler != null) {
			mHeaderControler.onDestroy();
		}

		unregisterReceiver(allFinishReceiver);

		super.onDestroy();
	}

	/**
	 * ハンドラーへのイベント設定を行う
	 */
	public boolean handleMessage(Message msg) {
		// Subclasses get each message first; only codes they return false for reach this switch.
		if (!myHandleMessage(msg)) {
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
				// Back leaves intent null, so after finishing the method returns false.
				finish();
				break;
			case R.string.msg_onClick_Record:
				intent = new Intent(this, RecordActivity.class);
				// CLEAR_TOP brings an existing RecordActivity forward and closes the screens above
				// it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			default:
				return false;
			}

			if (intent != null) {
				startActivity(intent);
				return true;
			}
			return false;
		}

		return true;
	}

	public boolean myHandleMessage(Message msg) {
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the out-of-date dialog returns, the finish flag makes each other screen close as
		// it resumes.
		if (requestCode == R.string.req_dialog_out_of_date) {
			((WeightApplication) getApplication()).setFinish(true);
		}
		else if (requestCode == R.string.msg_authentication) {
			setStartAuthentication(false);
			if (WeightDB.isVersionupNotice(getBaseContext())) {
				mHandler.sendEmptyMessage(R.string.req_version_up);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
