/*
 * Shows a four-digit passcode screen and closes it once the stored code is typed. Each text change
 * is posted to mHandler, and BaseActivity routes it to myHandleMessage on the main thread. There
 * the four dot images are redrawn, and at four characters the text is compared with the code read
 * from WeightDB. A match calls checkTrue; each miss is counted and clears the field, and ten
 * misses open a limit dialog. When that dialog returns or back is pressed while a backup or
 * restore is running (the static flags shared through BaseActivity), a fixed progress dialog is
 * shown. A worker thread then waits for both flags and hands the ending to finishHandler.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

/**
 * @category 認証画面クラス
 */
public class AuthenticationActivity extends BaseActivity  {
	//入力できる回数
	private static final int ERROR_COUNT = 10;
	// バックアップ・リストア終了待ちスレッド
	private Thread finishThread;
	// MAXまで入力された回数
	private int mErrorCount;
	// 入力回数のテキストビュー
	private TextView mErrorCountTextView;

	private ImageView mPass1ImageView;

	private ImageView mPass2ImageView;

	private ImageView mPass3ImageView;

	private ImageView mPass4ImageView;

	protected EditText mPassCordEditText;

	private Dialog progressDialog;


	/**
	 * Each text change posts msg_onTextChanged with the text as obj. Reaching exactly four
	 * characters also posts msg_onTextChanged_4char, so both go through mHandler to
	 * myHandleMessage on the main thread.
	 */
	protected final TextWatcher mTextWatcher = new TextWatcher() {
		/**
		 * テキストが変更された時の処理を行う
		 */
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {

			mHandler.obtainMessage(R.string.msg_onTextChanged, before, count, s).sendToTarget();

			if (s != null && s.length() == 4) {
				mHandler.obtainMessage(R.string.msg_onTextChanged_4char, before, count, s).sendToTarget();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Holds the stored passcode loaded in init(), not the typed text; when it is null or empty, no
	 * comparison is made.
	 */
	protected String mInputPass = "";


	/**
	 * 初期化を実行する
	 */
	protected void init() {
		WeightApplication app =((WeightApplication) getApplication());
		// Until checkTrue clears this flag, any other BaseActivity that resumes finishes itself in
		// BaseActivity.onResume, so leaving without a match closes the screens beneath.
		app.setFinish(true);

		mInputPass = WeightDB.getPassCord(this);
		// With no stored code, or one shorter than four characters, the screen dismisses itself at
		// once without input.
		if (mInputPass == null || mInputPass.length() < 4) {
			checkTrue();
		}
	}

	@Override
	protected void onResume() {
		// The miss counter starts over on every resume.
		mErrorCount = 0;
		super.onResume();
	}


	/**
	 * 初期表示設定
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Content is set before super.onCreate because BaseActivity.onCreate looks up headerLayout
		// in it. The watcher is attached only after super.onCreate, which creates mHandler.
		setContentView(R.layout.authentication_activity);
		super.onCreate(savedInstanceState);

		mPassCordEditText = (EditText) findViewById(R.id.EditTextPassCord);

		View root = findViewById(R.id.LinearLayoutPassRoot);
		init(root);

		mPassCordEditText.addTextChangedListener(mTextWatcher);
		mPassCordEditText.setText("");

		mErrorCountTextView = (TextView) findViewById(R.id.TextViewErrorCount);

		init();
	}

	protected void init(View root) {
		mPass1ImageView = (ImageView) root.findViewById(R.id.ImageViewPass1);
		mPass2ImageView = (ImageView) root.findViewById(R.id.ImageViewPass2);
		mPass3ImageView = (ImageView) root.findViewById(R.id.ImageViewPass3);
		mPass4ImageView = (ImageView) root.findViewById(R.id.ImageViewPass4);

	}

	/**
	 * 押された時の処理を実行する
	 * @param msg
	 */
	public boolean myHandleMessage(Message msg) {
		if (msg.what == R.string.msg_onTextChanged) {
			if (msg.obj instanceof CharSequence) {
				refreshPassBox((CharSequence) msg.obj);
			}

		} else if (msg.what == R.string.msg_onTextChanged_4char) {
			// パスワード入力後
			// 入力値が異なる
			if (mInputPass != null && mInputPass.length() != 0) {
				// Reads the field again rather than using msg.obj.
				boolean matched = check(mPassCordEditText.getText());
				if (!matched) {
					mErrorCount++;
					// On the tenth miss the limit dialog opens; the count text and the clearing
					// below still run.
					if (ERROR_COUNT <= mErrorCount) {
						// 最大入力回数
						error10();
					}
					// エラー回数表示
					mErrorCountTextView.setVisibility(View.VISIBLE);
					// For example, after the third miss the format receives 3.
					String text = String.format(getString(R.string.error_count), mErrorCount);
					mErrorCountTextView.setText(text);
					// ボックスを空にする
					mHandler.post(new Runnable() {
						public void run() {
							mPassCordEditText.setText("");
						}
					});
			    }
				else {
					checkTrue();
			    }
			}
		} else {
			// Unhandled codes return false so BaseActivity.handleMessage tries its own cases.
			return false;
		}

		return true;
	}

	private void refreshPassBox(CharSequence s) {
		if (s != null) {
			// Box n is filled when at least n characters are typed; for example, "12" fills boxes
			// 1 and 2 and leaves 3 and 4 empty.
			setImage(mPass1ImageView, 1 <= s.length());
			setImage(mPass2ImageView, 2 <= s.length());
			setImage(mPass3ImageView, 3 <= s.length());
			setImage(mPass4ImageView, 4 <= s.length());
		}
		else {
			setImage(mPass1ImageView, false);
			setImage(mPass2ImageView, false);
			setImage(mPass3ImageView, false);
			setImage(mPass4ImageView, false);
		}
	}

	/**
	 * @param imageView
	 * @param filled
	 */
	private void setImage(ImageView imageView, boolean filled) {
		if (imageView != null) {
			imageView.setImageResource(filled ? R.drawable.pass_box_dot : R.drawable.pass_box);
		}
	}

	/**
	 * パスワードチェック
	 * @param s
	 * @return
	 */
	private boolean check(CharSequence s) {
		// 入力値と一致するか確認
		if (mInputPass != null && 4 == mInputPass.length() && s != null && 4 == s.length()) {
			// Both sides must be exactly four characters, so a stored code longer than four never
			// matches.
			return mInputPass.equals(s.toString());
		}
		return false;
	}

	/**
	 * 認証の実行
	 *
	 * 押された時の処理（認証）
	 */
	protected void checkTrue() {
		WeightApplication app =((WeightApplication) getApplication());
		// Clearing the finish flag lets the screens beneath stay open when they resume.
		app.setFinish(false);
		app.setAuthentication(true);
		finish();
	}

	/**
	 * 最大入力回数エラー
	 */
	private void error10() {
		Intent intent = new Intent(this, MyDialog.class);
		intent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_PASSCORD_ERROR);
		// The result comes back to onActivityResult below, which handles every request code the
		// same way.
		startActivityForResult(intent, R.string.req_dialog_passcord_error);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Either flag being false means a backup or restore is still running. The flags are static
		// and volatile in BaseActivity, so writes from other threads are seen here.
		if(!endBackup || !endRestore) {


			progressDialog = new Dialog(this, R.style.Theme_CustomDialog);
			progressDialog.setContentView(R.layout.app_end_dialog);
			progressDialog.setCancelable(false);
            ProgressBar progress =(ProgressBar)progressDialog.findViewById(R.id.EndProgress);
            TextView	smallText = (TextView)progressDialog.findViewById(R.id.BackupOrRestorText);
            //バックアップ中かリストア中かのTextViewの変換
            if(!endBackup){
            	smallText.setText("バックアップ中です。\nバックアップが終了するまでお待ち下さい。");
            }else if(!endRestore){
            	smallText.setText("データの復元中です。\nデータの復元が終了するまでお待ち下さい。");
            }



            progress.setIndeterminate(false);
            progressDialog.show();

			// The thread loops until both flags are true, then sends 0 to finishHandler so the
			// dialog is dismissed on the main thread.
			finishThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while(!endBackup || !endRestore){

					}

					finishHandler.sendEmptyMessage(0);

				}
			});
			finishThread.start();

		}
		else{
			// Every BaseActivity registers for this broadcast and finishes on it, so all open
			// screens close.
			this.sendBroadcast(new Intent(FINISH_ACT));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Code 0 comes from onActivityResult and ends all screens by broadcast; code 1 comes from the
	 * back key and ends only this screen.
	 */
	private final Handler finishHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				if(finishThread != null){
					finishThread = null;
				}


				progressDialog.dismiss();
				endBackup = true;
				endRestore = true;
				sendBroadcast(new Intent(FINISH_ACT));
				break;
			case 1:
				if(finishThread != null){
					finishThread = null;

				}

				progressDialog.dismiss();
				endBackup = true;
				endRestore = true;

				finish();
			}

		}
	};



	/**
	 * タッチされたときに呼ばれます
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ソフトキーボードを表示させる
        InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any touch not taken by a child view brings up the soft keyboard for the passcode field
        // and is consumed.
        inputMethodManager.showSoftInput(mPassCordEditText, 0);

		return true;
	}

	/* (非 Javadoc)
	 * バックボタンを押したときの処理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.KEYCODE_BACK){

			// Same wait as in onActivityResult, but it ends with code 1 so only this screen
			// finishes.
			if(!endBackup || !endRestore) {

				progressDialog = new Dialog(this, R.style.Theme_CustomDialog);
				progressDialog.setContentView(R.layout.app_end_dialog);
				progressDialog.setCancelable(false);
				ProgressBar progress =(ProgressBar)progressDialog.findViewById(R.id.EndProgress);
				TextView	smallText = (TextView)progressDialog.findViewById(R.id.BackupOrRestorText);
				//バックアップ中かリストア中かのTextViewの変換
				if(!endBackup){
					smallText.setText("バックアップ中です。\nバックアップが終了するまでお待ち下さい。");
				}else if(!endRestore){
					smallText.setText("データの復元中です。\nデータの復元が終了するまでお待ち下さい。");
				}

				progress.setIndeterminate(false);
				progressDialog.show();


				finishThread = new Thread(new Runnable() {

					@Override
					public void run() {
						while(!endBackup || !endRestore){

						}

						finishHandler.sendEmptyMessage(1);

					}
				});
				finishThread.start();
			}
			else{
				// Leaving here keeps the finish flag that init() set, so the screens beneath
				// finish as they resume.
				finish();
			}

			// Returning false keeps the back key from reaching the default handling.
			return false;
		}
		return super.dispatchKeyEvent(e);
	}

}
