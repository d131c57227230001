/*
 * Starts the app: it initializes the application object, stores screen size and font scale in
 * static fields, updates the stored app version, and runs InitAsyncTask in the background. The
 * next screen is record entry when basic info registration is complete, and basic info setup
 * otherwise. That choice is posted as a START_ACTIVITY message, which re-posts itself every
 * DURATION ms until INIT_DONE arrives, the back key is pressed, or TIME_OUT has elapsed since
 * creation. Only INIT_DONE leads to the next screen.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

/**
 * 初期化処理を行うアクティビティ。
 *
 * 初期化タスクを持って初期化を行う。
 * スプラッシュ画面を表示し、基本情報の登録状況に応じて記録画面または基本情報設定画面へ切り替える。
 * 終了条件はタイムアウトとアプリ終了とする。
 */
public class SplashActivity extends BaseActivity implements Handler.Callback{
	/**
	 * 画面の高さ。
	 */
	public static int SCREEN_HEIGHT;
	/**
	 * 画面の幅。
	 */
	public static int SCREEN_WIDTH;
	/**
	 * フォントサイズのスケール。
	 */
	public static float SCALE;
	/**
	 * 直ちにトップ画面を表示するためのメッセージ。
	 */
	private static final int START_ACTIVITY_RECORD = 1;
	/**
	 * 基本情報を設定するためのメッセージ。
	 */
	private static final int START_ACTIVITY_BASICINFO = 2;
	/**
	 * 基本は待って次の処理をおこなう。 待ち時間はDURATIONで設定した時間。
	 */
	private static final int START_ACTIVITY = 3;
	/**
	 * 待ってる途中でユーザの状態を表示するためのメッセージ。
	 */
	public static final int PROGRESS_UPDATE = 10;
	/**
	 * 初期化処理終了を告げるためのメッセージ。
	 */
	public static final int INIT_DONE = 20;
	/**
	 * 初期化処理が正常に成功しなくて時に送出されるメッセージ。
	 */
	public static final int INIT_ERROR = 21;
	/**
	 * 待ち時間のタイムアウト。
	 */
	private static final int TIME_OUT = 30000;
	/**
	 * When the installed version differs from the stored one, the new version is saved with the
	 * flag true if the stored version is below this code, and false otherwise. For example, going
	 * from stored 11 to 15 passes true, and from 12 to 15 passes false.
	 */
	private static final int VERSIONUP_DIALOG_DISPLAY_VERSION_CODE = 12;
	//--- スプラッシュから次の画面へ飛ぶ時間
	private static final int DURATION = 300;
	// ---初期化タスク
	private AsyncTask<Context, Integer, Boolean> mTask;
	// --- 初期化完了したかどうか
	private boolean isInitDone = false;
	// --- カウント開始時刻。タイムアウトチェック用
	private final long mStartTime = System.currentTimeMillis();
	/**
	 * Set in onStop so that a completed wait closes the splash without launching the next screen
	 * while the app is in the background.
	 */
	private boolean isStop = false;

	/**
	 * Set by the back key; the next START_ACTIVITY poll then closes the splash.
	 */
	private boolean onKeyDownBack = false;

	@Override
	public void onStop() {
		this.isStop = true;
		super.onStop();
	}

	/**
	 * スプラッシュ画面の表示や諸設定。
	 * @param savedInstanceState
	 *            未使用
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final WeightApplication app = (WeightApplication) this.getApplication();
		// The application object is initialized before super.onCreate runs.
		app.init();

		super.onCreate(savedInstanceState);
		appEnd = false;
		this.setContentView(R.layout.splash_activity);

		// 画面のサイズを取得する
		final DisplayMetrics metrics = new DisplayMetrics();
		Display	display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		// Width and height come from the default display, and SCALE comes from scaledDensity, the
		// font scaling factor.
		SplashActivity.SCREEN_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		SplashActivity.SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		SplashActivity.SCALE = metrics.scaledDensity;

		boolean regist = WeightDB.isBasicInfoConfirmPreference(this.getBaseContext(), "REGIST_ALL");

		try {
			final int nowVersionCode = this
					.getPackageManager()
					.getPackageInfo(this.getPackageName(),
							PackageManager.GET_META_DATA).versionCode;
			// Version handling runs only when the installed versionCode differs from the stored
			// one; a failed package lookup is only logged.
			if(WeightDB.getAppVersion(getBaseContext())!= nowVersionCode) {
				if (WeightDB.getAppVersion(getBaseContext()) >= VERSIONUP_DIALOG_DISPLAY_VERSION_CODE) {
					WeightDB.setAppVersion(getBaseContext(), nowVersionCode, false);
				}else{
					WeightDB.setAppVersion(getBaseContext(), nowVersionCode, true);
				}
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			if (regist == true) {
				// This first message only picks the destination; handleMessage wraps it in a
				// delayed START_ACTIVITY message.
				this.mHandler.sendEmptyMessage(SplashActivity.START_ACTIVITY_RECORD);
			} else {
				this.mHandler.sendEmptyMessage(SplashActivity.START_ACTIVITY_BASICINFO);
			}
		} catch (final Exception e) {
			// 正常に動作しない場合は、基本情報登録を表示させる
			this.mHandler.sendEmptyMessage(SplashActivity.START_ACTIVITY_BASICINFO);
		}

		// 初期処理用スレッドの切り出し
		this.mTask = new InitAsyncTask(this.mHandler)
		.execute(this.getBaseContext());
	}

	/**
	 * 各種メッセージに対する処理。
	 *
	 * @param msg
	 *            メッセージ。
	 * @return TRUE 処理完了のこと。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean handleMessage(final Message msg) {
		Intent intent = null;
		Message m;
		switch (msg.what) {
		case PROGRESS_UPDATE:
			// An Integer payload is ignored. An Integer[] payload shows a toast only when its
			// first element is a multiple of 100: 100 shows "100%", while 50 shows nothing.
			if ((msg.obj != null) && (msg.obj instanceof Integer)) {
			} else if ((((Integer[]) msg.obj)[0] % 100) == 0) {
				Toast.makeText(this, ((Integer[]) msg.obj)[0] + "%", Toast.LENGTH_SHORT).show();
			}
			break;
		case INIT_DONE:
			this.isInitDone = true;
			return true;
		case INIT_ERROR:
			//--- 初期化処理で異常があった場合、終了させる
			this.mTask.cancel(true);
			Toast.makeText(this, "初期化処理でエラーが発生しました", Toast.LENGTH_LONG)
			.show();
			intent = null;
			this.finish();
			break;
		case START_ACTIVITY_BASICINFO:
			intent = new Intent(this, BasicInfoActivity.class);
			break;
		case START_ACTIVITY_RECORD:
			intent = new Intent(this, RecordActivity.class);
			break;
		case START_ACTIVITY:

			// A back key press ends the wait at the next poll: the splash closes and pending
			// START_ACTIVITY messages are dropped.
			if (this.onKeyDownBack) {
				finish();
				this.mHandler.removeMessages(SplashActivity.START_ACTIVITY);

				return true;
			}

			// Clearing queued copies first leaves only the single message re-posted below in the
			// loop.
			this.mHandler.removeMessages(SplashActivity.START_ACTIVITY);
			if (this.isInitDone) {
				//--- 停止中は次の画面を起動しない
				if (!this.isStop) {
					this.startActivity((Intent) msg.obj);
				}
				this.finish();
			} else if (this.mStartTime < (System.currentTimeMillis()
			- SplashActivity.TIME_OUT)) {
				// After TIME_OUT ms (30 s) without INIT_DONE, the task is cancelled and the splash
				// closes; with DURATION at 300 ms this is roughly 100 polls.
				this.mTask.cancel(true);
				Toast.makeText(this, "起動処理でタイムアウトしました", Toast.LENGTH_LONG).show();
				this.finish();
			} else {
				// Init is not finished yet, so the same intent is re-posted and checked again
				// after DURATION ms.
				m = this.mHandler.obtainMessage(msg.what, msg.obj);
				this.mHandler.sendMessageDelayed(m, SplashActivity.DURATION);
			}
			break;
		default:

			// Any unexpected what value throws instead of being ignored.
			throw new RuntimeException("msg " + msg.what + " is not ready!");
		}
		if (null != intent) {
			// Both destination messages end here, turning the chosen intent into the first poll
			// DURATION ms later.
			m = this.mHandler.obtainMessage(START_ACTIVITY, intent);
			this.mHandler.sendMessageDelayed(m, SplashActivity.DURATION);
		}
		return true;
	}

	/**
	 * スプラッシュ待ちでのバックキー処理
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onKeyDownBack = true;
		}
		// The key is still passed to the base class, so back keeps its default handling as well.
		return super.onKeyDown(keyCode, event);
	}
}
