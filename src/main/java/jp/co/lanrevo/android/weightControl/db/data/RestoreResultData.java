package jp.co.lanrevo.android.weightControl.db.data;

/**
 * Immutable holder for a backup's date string and data version, both fixed at construction.
 */
public class RestoreResultData {

	private final String backupDate;
	private final float backupVersion;

	/**
	 * コンストラクタ
	 *
	 * @param resultFlg
	 * @param backupDate
	 * @param backupVersion
	 */
	public RestoreResultData(boolean resultFlg , String backupDate , float backupVersion){
		this.backupDate = backupDate;
		this.backupVersion = backupVersion;
	}

	/**
	 * 現在保持しているバックアップinfoのバックアップ日時の情報を取得します。
	 *
	 * @return バックアップinfoのバックアップ日時
	 */
	public String getBackupDate(){
		return this.backupDate;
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
