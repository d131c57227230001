/*
 * Closes with RESULT_OK and an empty EXTRA_PASSCORD extra when checkTrue runs, and otherwise
 * leaves the result at RESULT_CANCELED. init stores the EXTRA_PASSCORD extra of the starting
 * intent in mInputPass. A second onResume cancels and closes the screen. The back key closes it
 * only after the endBackup and endRestore flags are both true.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;

public class UnRegisterPassCordActivity extends AuthenticationActivity {

	/**
	 * コンストラクタ
	 */
	public UnRegisterPassCordActivity() {
		super();
	}

	/**
	 * アクティビティ初期化
	 * 
	 */
	@Override
	protected void init() {
		// Preset so that any exit other than through checkTrue reports cancel to the caller.
		setResult(RESULT_CANCELED);

		// 画面初期化
		mInputPass = getIntent().getStringExtra("EXTRA_PASSCORD");
	}

	/**
	 * パスコード一致時の動作
	 * 
	 */
	@Override
	protected void checkTrue() {
		// 表示画面終了
		Intent data = new Intent();
		data.putExtra("EXTRA_PASSCORD", "");
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 各種イベントのON/OFF
	 * 
	 */
	private boolean isPushBack = false;

	private boolean isResume = false;

	/**
	 * 再開
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after creation only sets the flag; any later resume cancels and
		// closes the screen.
		if (isResume) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			isResume = true;
		}
	}

	/**
	 * キーイベント
	 * 
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Later back events, including the key-up of the same press, are swallowed while the
			// wait is running.
			if (isPushBack) return false;
			isPushBack = true;

			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("データ復元中");
			progressDialog.setMessage("しばらくお待ちください.");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();	
			// バックアップ・復元の完了を待つ
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						// This loop spins on its own thread until both endBackup and endRestore
						// are true, and only then closes the dialog and the screen on the UI
						// thread.
						if (!endBackup || !endRestore) {
							System.out.print("\u51e6\u7406\u30c1\u30e5\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc");
						} else {
							break;
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							finish();
							isPushBack = false;
						}
					});
				}
			}).start();
			// Returning false without calling super stops the default back handling from closing
			// the screen at once.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

}
