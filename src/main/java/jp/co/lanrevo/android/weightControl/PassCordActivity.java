/*
 * Collects a four-character passcode entered twice, drawing four box images as dots for typed
 * characters. The TextWatcher posts messages to mHandler, and myHandleMessage updates the boxes
 * and, at four characters, either stores the first entry and flips to the confirm page or compares
 * it with the second. A mismatch resets the stored code and shows the error page; a match opens
 * MyDialog with TYPE_PASSCORD_SETTING and returns the code as EXTRA_PASSCORD with RESULT_OK. The
 * Back key is held until the endBackup and endRestore flags are both true.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;

public class PassCordActivity extends SettingsActivity {
	public static final String EXTRA_PASSCORD = "EXTRA_PASSCORD";

	// EditText
	private EditText mPassCordEditText;

	// ViewFlipper
	private ViewFlipper mFlipper;

	// ImageView 1
	private ImageView mPass1ImageView;
	// ImageView 2
	private ImageView mPass2ImageView;
	// ImageView 3
	private ImageView mPass3ImageView;
	// ImageView 4
	private ImageView mPass4ImageView;

	/**
	 * Every change queues a box refresh; reaching exactly four characters also queues the check
	 * after the refresh, so the fourth box fills first.
	 */
	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mHandler.obtainMessage(R.string.msg_onTextChanged, before, count, s).sendToTarget();
			if(s != null && s.length() == 4){
				mHandler.obtainMessage(R.string.msg_onTextChanged_4char, before, count, s).sendToTarget();
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/** パスコード確認用フィールド */
	private String mInputPass = "";

	/**
	 * Set while the wait after Back runs, so repeated Back presses start no second dialog or
	 * thread.
	 */
	private boolean isPushBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 先に設定されたContentViewを表示する
		setContentView(R.layout.passcord_activity);
		super.onCreate(savedInstanceState);

		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView(getString(R.string.PassCordActivity));
		
		// エディットテキストを取得
		mPassCordEditText = (EditText)findViewById(R.id.EditTextPassCord);

		mFlipper = (ViewFlipper)findViewById(R.id.ViewFlipper);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));

		// Page 0 is entry, 1 the confirm page and 2 the error page; each has its own four boxes,
		// so init rebinds them whenever the page changes.
		View root = mFlipper.getChildAt(0);
		init(root);

		mPassCordEditText.addTextChangedListener(mTextWatcher);

		// EditTextをリセット
		mPassCordEditText.setText("");
	}

	private void init(View root){
		mPass1ImageView = (ImageView)root.findViewById(R.id.ImageViewPass1);
		mPass2ImageView = (ImageView)root.findViewById(R.id.ImageViewPass2);
		mPass3ImageView = (ImageView)root.findViewById(R.id.ImageViewPass3);
		mPass4ImageView = (ImageView)root.findViewById(R.id.ImageViewPass4);
	}

	@Override
	public boolean myHandleMessage(Message msg) {
		if(msg.what == R.string.msg_onTextChanged){
			if(msg.obj instanceof CharSequence){
				// パスワード入力ボックスを更新
				refreshPassBox((CharSequence)msg.obj);
			}
		} else if(msg.what == R.string.msg_onTextChanged_4char) {
			// 4文字入力時の確認処理

			if(mInputPass != null && mInputPass.length() != 0){

				// A non-empty mInputPass means this is the second entry; e.g. 1234 then 1243
				// fails, clears mInputPass and shows the error page, where the next entry counts
				// as a first one again.
				boolean matched = check(mPassCordEditText.getText());

				if(!matched){
					mInputPass = "";
					// NG
					showErrorPage();
					// エディットテキストをクリア
					mPassCordEditText.setText("");
				} else {
					// OK
					checkTrue();
				}
			} else {
				mInputPass = mPassCordEditText.getText().toString();
				showCheckPage();
				// エディットテキストをクリア
				mPassCordEditText.setText("");
			}
		} else {
			// 処理しない
			return false;
		}
		return true;
	}

	private void refreshPassBox(CharSequence s){

		if(s != null){
			// Box n is filled when at least n characters are typed, e.g. two characters fill boxes
			// 1 and 2.
			setImage(mPass1ImageView, 1 <= s.length());
			setImage(mPass2ImageView, 2 <= s.length());
			setImage(mPass3ImageView, 3 <= s.length());
			setImage(mPass4ImageView, 4 <= s.length());

		} else {
			setImage(mPass1ImageView, false);
			setImage(mPass2ImageView, false);
			setImage(mPass3ImageView, false);
			setImage(mPass4ImageView, false);
		}
	}

	private void setImage(ImageView view, boolean filled){
		if(view != null){
			view.setImageResource(filled ? R.drawable.pass_box_dot : R.drawable.pass_box);
		}
	}

	/**
	 * Viewフリッパーを、再確認ページに変更
	 */
	private void showCheckPage(){
		showPage(1);
	}

	/**
	 * Viewフリッパーを、エラーページに変更
	 */
	private void showErrorPage(){
		showPage(2);
	}

	private void showPage(int page){
		View root = mFlipper.getChildAt(page);
		init(root);
		refreshPassBox(null);
		mFlipper.setDisplayedChild(page);
	}

	/**
	 * パスコードの一致を確認する
	 * @param s 入力文字列
	 * @return 一致していればtrue
	 */
	private boolean check(CharSequence s){
		// Both strings must be exactly four characters; anything else is a mismatch.
		if(mInputPass != null && 4 == mInputPass.length() && s != null && 4 == s.length()){
			return mInputPass.equals(s.toString());
		} else {
			return false;
		}
	}

	/**
	 * 正解時に呼ばれる
	 */
	private void checkTrue(){

		// 認証成功ダイアログを表示
		Intent dialogIntent = new Intent(this, MyDialog.class);
		// The confirmation dialog starts as its own activity, then this screen returns the code
		// and finishes.
		dialogIntent.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_PASSCORD_SETTING);
		this.startActivity(dialogIntent);

		Intent data = new Intent();
		data.putExtra(PassCordActivity.EXTRA_PASSCORD, mInputPass);
		this.setResult(RESULT_OK, data);
		this.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any touch on the screen reopens the soft keyboard for the passcode field and consumes
        // the event.
        inputMethodManager.showSoftInput(mPassCordEditText, 0);
		return true;
	}

	//押したキーのイベントを取得するメソッド
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean result = false;
		// Back is never passed to the superclass and returns false; only the polling thread below
		// finishes the screen.
		if(e.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			if(isPushBack==false)
			{
				isPushBack=true;
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setTitle("データ復元中");
				dialog.setMessage("しばらくお待ちください.");
				// Not cancelable, so the dialog stays until the loop sees both endBackup and
				// endRestore true.
				dialog.setCancelable(false);
				dialog.setIndeterminate(false);

				dialog.show();
				
				// The wait runs on its own thread, so the dialog draws while backup or restore
				// ends; the screen closes on the UI thread afterwards.
				new Thread(new Runnable() {
					@Override
					public void run() {
						while(endBackup!=true||endRestore!=true)
						{
							System.out.print("処理チューーーーーーーーーーーーーーーーーーー");
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								finish();
								isPushBack=false;
							}
						});
					}
				}).start();
			}
		}
		else
		{
			result = super.dispatchKeyEvent(e);
		}
		return result;
	}
}
