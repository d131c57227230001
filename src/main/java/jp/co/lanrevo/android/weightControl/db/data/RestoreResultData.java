package jp.co.lanrevo.android.weightControl.db.data;

/**
 * Immutable holder for a backup's date string and data version, both fixed at construction.
 */
public class RestoreResultData {

	private final String backupdaDate;
	private final float backupVersion;

	/**
	 * コンストラクタ
	 *
	 * @param resultFlg
	 * @param backupdaDate
	 * @param backupVersion
	 */
	public RestoreResultData(boolean resultFlg , String backupdaDate , float backupVersion){
		this.backupdaDate = backupdaDate;
		this.backupVersion = backupVersion;
	}

	/**
	 * 現在保持しているバックアップinfoのバックアップ日時の情報を取得します。
	 *
	 * @return バックアップinfoのバックアップ日時
	 */
	public String getBackupdaDate(){
		return this.backupdaDate;
	}

	/**
	 * 現在保持しているバックアップinfoのバックアップデータのバージョンを取得します。
	 *
	 * @return バックアップデータのバージョン
	 */
	public float getBackupVersion(){
		return this.backupVersion;
	}

}
