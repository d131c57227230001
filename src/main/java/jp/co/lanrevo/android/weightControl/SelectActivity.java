/*
 * Shows one of five choice screens, chosen by the data URI of the launching intent, and returns
 * the pressed button to the caller as an activity result. onCreate sets the matching layout and
 * analytics view before handing over to the base class. Any other URI, or a missing intent,
 * finishes with RESULT_CANCELED. Button clicks are posted as their view ids through mHandler, and
 * myHandleMessage turns any of the eight known ids into RESULT_OK with the id in the result data.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * 各種選択ダイアログを表現するアクティビティ。
 *
 * 初期化の時に、与えられたURIにより決定して必要な選択画面を表示する。
 * すなわちクラス一つを利用して複数の画面を表示して同じボタンのコールバック
 * を享受させるために使う。
 */
public class SelectActivity extends SettingsActivity {
	/**
	 * 性別を選択させるときに利用するURI。
	 */
	public static final Uri SELECT_SEX = Uri.parse("weightControl://jp.co.lanrevo/Selector/Sex");

	/**
	 * ポップアップダイアログの処理。
	 */
	public static final Uri SELECT_POPUP = Uri.parse("weightControl://jp.co.lanrevo/Selector/Popup");
	/**
	 * インフォメーションダイアログの処理。
	 */
	public static final Uri SELECT_MESSAGE = Uri
			.parse("weightControl://jp.co.lanrevo/Selector/Message");
	/**
	 * １日２回、１日１回の選択処理。
	 */
	public static final Uri SELECT_RECORD_SETTING = Uri
			.parse("weightControl://jp.co.lanrevo/Selector/Record");
	/**
	 * 50g単位入力のＯＮ，ＯＦＦ設定。
	 */
	public static final Uri SELECT_50G_SETTING = Uri
			.parse("weightControl://jp.co.lanrevo/Selector/Input");

	/**
	 * URIに応じたレイアウトを設定してBaseクラスの処理に繋げる。
	 * @param savedInstanceState 未使用
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Uri uri = null;
		// RESULT_CANCELED is the default result, so leaving without pressing a choice button
		// reports cancellation.
		this.setResult(RESULT_CANCELED);
		final Intent intent = this.getIntent();
		if (null == intent) {
			this.setResult(RESULT_CANCELED);
			this.finish();
		} else {
			uri = intent.getData();
			// Uri.equals compares the whole string, so scheme, host and path must all match
			// exactly.
			if (SelectActivity.SELECT_SEX.equals(uri)) {
				this.setContentView(R.layout.select_activity_sex);
				//--- Google Analytics Session-start
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(getString(R.string.SelectActivity_sex));
			} else if (SelectActivity.SELECT_POPUP.equals(uri)) {
				this.setContentView(R.layout.select_activity_popup);
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(getString(R.string.SelectActivity_popup));
			} else if (SelectActivity.SELECT_MESSAGE.equals(uri)) {
				this.setContentView(R.layout.select_activity_message);
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(getString(R.string.SelectActivity_message));
			} else if (SelectActivity.SELECT_RECORD_SETTING.equals(uri)) {
				this.setContentView(R.layout.select_activity_recordsetting);
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(getString(R.string.SelectActivity_recordsetting));
			} else if (SelectActivity.SELECT_50G_SETTING.equals(uri)) {
				this.setContentView(R.layout.select_activity_50gsetting);
				EasyTracker.getInstance().setContext(this);
				EasyTracker.getTracker().trackView(getString(R.string.SelectActivity_50gsetting));
			} else {
				this.setResult(RESULT_CANCELED);
				this.finish();
				// Returns before super.onCreate, so the base class setup does not run for an
				// unknown URI.
				return;
			}
			// The chosen layout is already in place when the base class initializes.
			super.onCreate(savedInstanceState);
		}
	}

	/**
	 * ボタンに対する応答。メッセージと返却するintentを送り返して終了する。
	 * @param msg 送出されたメッセージ。
	 * @return 処理されたかどうか。
	 */
	@Override
	public boolean myHandleMessage(final Message msg) {
		Intent intent = null;
		switch (msg.what) {
		//--- 50g単位入力のＯＮ，ＯＦＦ設定
		case R.id.Button_Select_50g_ON:// 50g単位入力ON
		case R.id.Button_Select_50g_OFF:// 50g単位入力OFF
		//--- メッセージ関連設定
		case R.id.Button_Select_Visible:// メッセージ欄の表示Visible
		case R.id.Button_Select_InVisible:// メッセージ欄の表示non-Visible
		//--- 入力回数設定
		case R.id.Button_Select_Once:// 1日1回入力
		case R.id.Button_Select_Twice:// 1日2回入力
		//--- 性別設定
		case R.id.Button_Select_Female:// 女性
		case R.id.Button_Select_Male:// 男性
			intent = new Intent();
			// The pressed button's resource id becomes the select query value, as "/?select="
			// followed by the id number; the caller must compare it against the same R.id
			// constants.
			intent.setData(Uri.parse("/?select=" + msg.what));
			break;
		//--- その他の設定
		default:
			break;
		}
		final boolean bret;
		// Unrecognized ids return false and leave the activity open.
		if (null != intent) {
			this.setResult(RESULT_OK, intent);
			this.finish();
			bret = true;
		} else {
			bret = false;
		}
		return bret;
	}

	/**
	 * 押されたボタンのIDをメッセージとして送る。
	 */
	public void myClickHandler(final View v) {
		// Posts the clicked view's id as an empty message, so the ids matched in myHandleMessage
		// are the buttons' view ids.
		mHandler.sendEmptyMessage(v.getId());
	}

}
