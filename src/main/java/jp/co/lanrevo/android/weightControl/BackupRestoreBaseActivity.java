/*
 * Base for screens that back up or restore data: startProcessConfirm picks the first dialog from
 * the SD card state, and subclasses show the dialogs and run the work. dialogID records the dialog
 * on screen so onResume can rebuild it, with Integer.MIN_VALUE meaning none.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.Dialog;
import android.os.Environment;

import jp.co.lanrevo.android.weightControl.util.SDCardUtils;

/**
 * @category 他の端末に差し替えるためのバックアップ＆リストア画面
 *           ベースとなるクラス
 */
public abstract class BackupRestoreBaseActivity extends BaseActivity {
	protected Dialog dialog;
	// SDカードが存在しない
	protected final static int DIALOG_SD_EMPTY = 0;
	// SDカードを抜いていないかの確認
	protected final static int DIALOG_CHECK_DIALOG = 1;
	// データが存在しません
	protected final static int DIALOG_DATA_EMPTY = 2;
	// バックアップ、データのリストア失敗ダイアログ
	protected static final int DIALOG_PROCESS_ERROR = 3;
	// 処理が完了しました
	protected static final int DIALOG_PROCESS_END = 4;
	// ダイアログタイプ
	protected int dialogID = Integer.MIN_VALUE;


	// 一番最初にSDカードのダイアログの判定
	protected final void startProcessConfirm() {
		// The check dialog appears only when storage is not MEDIA_REMOVED and checkSDRemoved
		// returns true; every other case gets the SD-empty dialog.
		if (!Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_REMOVED)) {
			// SDカードが存在するか確認
			if (SDCardUtils.checkSDRemoved()) {
				// SDカードが抜き差しされずに存在している
				showProcessDialog(DIALOG_CHECK_DIALOG);
				return;
			}
		}

		// SDカードが抜き差しされている
		showProcessDialog(DIALOG_SD_EMPTY);
	}

	// ダイアログを表示する
	protected abstract void showProcessDialog(int dialogID);

	// ダイアログを消す
	public void dialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
			dialogID = Integer.MIN_VALUE;
		}
	}

	@Override
	public void onResume() {
		// ロックかかった時にダイアログの再生成を行う
		showProcessDialog(dialogID);
		super.onResume();
	}

	// 処理の実行スタート
	protected abstract void processStart();

	@Override
	protected void onDestroy() {
		dialogDismiss();
		super.onDestroy();
	}

	@Override
	public void finish() {
		dialogDismiss();
		super.finish();
	}

}
