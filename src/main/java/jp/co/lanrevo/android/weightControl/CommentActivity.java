/*
 * Lets the user edit a free-text comment passed in through the "comment" intent extra, and returns
 * the edited text under the same key. A TextWatcher flags input over 110 characters while it is
 * typed. The OK message returns the text only when checkCount accepts its length. The back button
 * and any other exit leave the default RESULT_CANCELED.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;

public class CommentActivity extends BaseActivity {

	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.comment_activity);
		super.onCreate(savedInstanceState);
		
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView(getString(R.string.CommentActivity));
		
		// 既定のResultはキャンセルに設定する
		setResult(RESULT_CANCELED);
		
        // EditTextにTextWatcherを設定
		mEditText = (EditText)findViewById(R.id.EditTextComment);
		// The watcher is attached before setText below, so a passed-in comment that is already
		// over 110 characters shows the error at once.
		mEditText.addTextChangedListener(mTextWatcher);
        
        // 前の画面から渡されたコメントをEditTextに設定する
        Intent intent = getIntent();
		if (intent != null) {
	        String comment = intent.getStringExtra("comment");
			mEditText.setText(comment);
		}

		ImageButton backButton = (ImageButton) findViewById(R.id.info_button_return);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeKeyboard();
				finish();
			}
		});
	}

	@Override
	public boolean myHandleMessage(Message msg) {
		switch (msg.what) {
		case R.string.msg_onClick_Ok:
			if (checkCount()) {
				setResult(); // Result設定
			}
			// Returns true even when the length check fails, so the message counts as handled
			// while the screen stays open with the error showing.
			return true;
		}
		return false;
	}

	/**
	 * 入力文字数のチェックをおこなう
	 * @return true:入力文字数が正しい
	 */
	private boolean checkCount() {
		// 入力文字数のチェック
		CharSequence text = mEditText.getText();
		if (text != null) {
			// Exactly 110 characters passes and 111 fails, the same threshold the watcher uses.
			if (110 >= text.length()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 戻り値を設定する
	 */
	private void setResult() {
		// 入力されたコメントを取得する
		String comments = mEditText.getText().toString();

		// 戻り値をセットする
		Intent intent = new Intent();
		if (comments == null) {
			comments = ""; // Nullの場合には空文字を返す
		}
		intent.putExtra("comment", comments);
		setResult(RESULT_OK, intent);

		closeKeyboard();
		finish();
	}

	/**
	 * キーボードをクローズする
	 */
	private void closeKeyboard() {
		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * EditTextに設定するテキストの変化を監視するTextWatcher
	 */
	private final TextWatcher mTextWatcher = new TextWatcher() {
		// テキスト変更前
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		// テキスト変更中
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		// テキスト変更後
		@Override
		public void afterTextChanged(Editable s) {
			// Only marks the field with an error that counts the current characters, e.g.
			// "(111文字)". The text is not cut, so checkCount still decides whether OK returns it.
			if (110 < s.length()) {
				mEditText.setError(Html.fromHtml("<font color='black'>" + getString(R.string.error_comment_over) + " (" + s.length() + "文字)</font>"));
			} else {
				mEditText.setError(null);
			}
		}
	};
}
