/*
 * Restores app settings and the daily weight table from backup files on external storage, in a
 * background task that shows a percentage dialog. doInBackground runs four steps in a fixed order,
 * and each step stores its output in fields that the next step reads. The settings file is parsed
 * into appSettingData, then saved as preferences into prefRestoreData, then the record file is
 * read into dbStrAry, and finally its rows are written into a newly created daily table. Each step
 * returns a string resource id, and only msg_restore_non_end lets the loop continue. onPostExecute
 * hands the final id and prefRestoreData to the activity.
 */
package jp.co.lanrevo.android.weightControl.task;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.lanrevo.android.weightControl.R;
import jp.co.lanrevo.android.weightControl.RestoreActivity;
import jp.co.lanrevo.android.weightControl.db.WeightContentProvider;
import jp.co.lanrevo.android.weightControl.db.WeightContentProvider.DailyTBL;
import jp.co.lanrevo.android.weightControl.db.WeightContentProvider.WeightHelper;
import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.data.RestoreResultData;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout.Event;
import jp.co.lanrevo.android.weightControl.util.BackupAppSettingRestoreUtils;
import jp.co.lanrevo.android.weightControl.util.SDCardUtils;

public class RestoreTask extends AsyncTask<Object, Integer, Integer> {

	private static final String	LOG_TAG	= RestoreTask.class.getSimpleName();

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the task; the background thread touches the progress views only through it.
	 */
	private final Handler		handler	= new Handler();

	public interface OnRestoreFinishListener {
		public void restoreFinishListener(int result, RestoreResultData restoreResultData);
	}

	/**
	 * Holds the live daily table while the new one is filled; it is dropped on success or renamed
	 * back on failure.
	 */
	private static final String	TEMP_TABLE_NAME						= "TABLE_DAIRY_TEMP";

	private Dialog				progressDialog;
	private ProgressBar			progress;
	private TextView			progressText;

	private ContentValues		appSettingData;
	private RestoreResultData 	prefRestoreData;

	/**
	 * One entry per line of the record file, filled by weightRecordDataRead and parsed by
	 * saveWeightRecordData.
	 */
	private String[]			dbStrAry							= null;

	private static final int	RESTORE_TASK_INIT					= 0;
	private static final int	RESTORE_TASK_PREFERENCE_SAVE		= 1;
	private static final int	RESTORE_TASK_DB_SAVE_DATA_READ		= 2;
	private static final int	RESTORE_TASK_DB_SAVE				= 3;
	private static final int	RESTORE_TASK_END					= 4;

	/**
	 * Index of the next step; each step increments it, so after the fourth step it equals
	 * RESTORE_TASK_END.
	 */
	private int					restoreTask							= RESTORE_TASK_INIT;

	/**
	 * Written back through WeightDB.updateTempBasicInfo whenever a step fails.
	 */
	private final ContentValues tempBasic;
	private final RestoreActivity activity;
	
	public RestoreTask(RestoreActivity activity, ContentValues tempBasic) {
		this.activity = activity;
		this.tempBasic = tempBasic;
	}

	protected void onPreExecute() {
		progressDialog = new Dialog(activity, R.style.Theme_CustomDialog);
		progressDialog.setContentView(R.layout.restore_progress_dialog);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progress = (ProgressBar) progressDialog.findViewById(R.id.progressBar_restore);
		progressText = (TextView) progressDialog.findViewById(R.id.restore_parcent);
		progress.setMax(100);
		progressDialog.show();
	}

	private void reloadProgDialog() {
		// プログレスバー更新処理
		handler.post(new Runnable() {
			// Captured when the Runnable is built, so the posted update shows the step count at
			// that moment. Because restoreTask is incremented before this runs, the four updates
			// show 25%, 50%, 75% and 100%.
			final float	doneSteps	= restoreTask;
			final float	max		= RESTORE_TASK_END;

			public void run() {
				progress.setProgress((int) Math.ceil(doneSteps / max * 100));
				progressText.setText(String.valueOf((int) Math.ceil(doneSteps / max * 100)) + "%");
			}
		});
	}

	protected Integer doInBackground(Object... arg0) {

		int result = R.string.msg_restore_non_end;

		// msg_restore_non_end works as the signal to continue; any other id, whether an error or
		// msg_restore_end, ends the loop and becomes the task result. saveWeightRecordData returns
		// either an error or msg_restore_end, so the loop stops after the fourth step at the
		// latest.
		while (R.string.msg_restore_non_end == result) {

			// タスク実行
			switch (restoreTask) {
			case RESTORE_TASK_INIT:
				// エラーチェック
				result = backupFileEmptyCheck();
				restoreTask++;
				break;
			case RESTORE_TASK_PREFERENCE_SAVE:
				// プリファランス保存
				result = saveLocalPrefarenceData();
				restoreTask++;
				break;
			case RESTORE_TASK_DB_SAVE_DATA_READ:
				// 体重記録読み出し
				result = weightRecordDataRead();
				restoreTask++;
				break;
			case RESTORE_TASK_DB_SAVE:
				// 体重記録保存
				result = saveWeightRecordData();
				restoreTask++;
				break;
			}

			reloadProgDialog();

			try {
				// Pauses 300 ms after each step so each progress value stays visible for a moment.
				Thread.sleep(300);
			} catch (Exception e) {
				Log.e(LOG_TAG, "スリープでエラーが発生", e);
			}
		}

		return result;
	}

	protected void onPostExecute(Integer result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// prefRestoreData is still null if the preference step failed or was never reached.
		activity.restoreFinishListener(result, prefRestoreData);
	}

	/**
	 * バックアップファイル存在チェック
	 */
	private int backupFileEmptyCheck() {
		// Stays msg_restore_non_end on success, so doInBackground moves on to the preference step.
		int errStatus = R.string.msg_restore_non_end;
		boolean errFlg = false;
		BufferedReader br = null;

		try {
			File inputFile = BackupAppSettingRestoreUtils.getAppSettingBackupFile2(activity);
			br = new BufferedReader(new FileReader(inputFile));
			// Only the first line of the settings backup file is passed to the parser; a null
			// result is reported the same way as a missing file.
			appSettingData = BackupAppSettingRestoreUtils.readBackupSettingData(activity,
					br.readLine());

			if (appSettingData == null) {
				errStatus = R.string.msg_restore_data_empty;
				errFlg = true;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			errStatus = R.string.msg_restore_data_empty;
			errFlg = true;
		} catch (IOException e) {
			e.printStackTrace();
			errStatus = R.string.msg_restore_error;
			errFlg = true;
		} catch (Throwable e) {
			e.printStackTrace();
			errStatus = R.string.msg_restore_error;
			errFlg = true;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				// A failure while closing sets an error status but leaves errFlg unset, so in that
				// case updateTempBasicInfo is not called.
				errStatus = R.string.msg_restore_error;
			}
		}

		// After any caught failure, tempBasic is written back through WeightDB before the error id
		// is returned.
		if (errFlg) {
			WeightDB.updateTempBasicInfo(activity, tempBasic);
		}

		return errStatus;
	}

	/**
	 * プリファランスデータ保存
	 */
	private int saveLocalPrefarenceData() {
		// Starts as an error and becomes non_end only if saving returned data; any Throwable
		// leaves the error in place.
		int errStatus = R.string.msg_restore_error;

		try {
			prefRestoreData = BackupAppSettingRestoreUtils.saveLocalPreference(
					appSettingData, activity);
			if (prefRestoreData != null) {
				errStatus = R.string.msg_restore_non_end;
			}
		} catch (Throwable e) {

		}

		return errStatus;
	}

	/**
	 * 体重記録読み取り
	 */
	private int weightRecordDataRead() {
		int errStatus = R.string.msg_restore_non_end;
		boolean errFlg = false;
		BufferedReader dbBr = null;
		try {
			File appBaseDir = SDCardUtils.getAppBaseDir(activity);
			final File recordFile = new File(appBaseDir, "dataBaseData.txt");
			dbBr = new BufferedReader(new FileReader(recordFile));

			ArrayList<String> oneDayLineStr = new ArrayList<String>();
			String txt = "";
			// ready() serves as the end test, so lines are read only while the reader reports that
			// input is available.
			while (dbBr.ready()) {
				txt = dbBr.readLine();
				oneDayLineStr.add(txt);
			}
			String[] tempArray = new String[oneDayLineStr.size()];
			dbStrAry = oneDayLineStr.toArray(tempArray);
			dbBr.close();
		} catch (FileNotFoundException e) {
			errStatus = R.string.msg_restore_data_empty;
			errFlg = true;
			e.printStackTrace();
		} catch (IOException e) {
			errStatus = R.string.msg_restore_error;
			errFlg = true;
			e.printStackTrace();
		} catch (Throwable e) {
			errStatus = R.string.msg_restore_error;
			errFlg = true;
			e.printStackTrace();
		}

		if (errFlg) {
			WeightDB.updateTempBasicInfo(activity, tempBasic);
		}

		return errStatus;
	}

	/**
	 * 体重記録保存
	 */
	private int saveWeightRecordData() {
		int errStatus = R.string.msg_restore_non_end;
		boolean errFlg = false;
		DatabaseUtils.InsertHelper tbl = null;
		SQLiteDatabase dailyDb = null;
		// Set once the live table has moved to the temp name, so only then is it moved back.
		boolean renamed = false;
		ArrayList<HashMap<String, String>> dbList = null;
		try {
			// A Throwable from parsing leaves dbList null, which ends this step as an error before
			// the database is opened.
			dbList = BackupAppSettingRestoreUtils.createHashMap(dbStrAry);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if(dbList == null){
			errStatus = R.string.msg_restore_error;
		} else {
			try {
				WeightHelper wh;
				wh = new WeightHelper(activity, WeightContentProvider.DBNAME, null, WeightContentProvider.DBVERSION);
				dailyDb = wh.getWritableDatabase();

				// テーブル名変更
				final String dairyAlterTableSQL = "ALTER TABLE " + DailyTBL.TBL_DAILY
						+ " RENAME TO " + TEMP_TABLE_NAME;
				// The old table is kept under TEMP_TABLE_NAME rather than dropped, so its rows can
				// be put back if any insert fails.
				dailyDb.execSQL(dairyAlterTableSQL);
				renamed = true;

				// 新テーブル作成
				final StringBuilder dairyCreateSQLStb = new StringBuilder();
				// Only ID is declared INTEGER PRIMARY KEY. The other columns have no declared
				// type, so SQLite stores the bound strings as given.
				dairyCreateSQLStb.append("CREATE TABLE ");
				dairyCreateSQLStb.append(DailyTBL.TBL_DAILY);
				dairyCreateSQLStb.append(" (");
				dairyCreateSQLStb.append(DailyTBL.ID);
				dairyCreateSQLStb.append(" INTEGER PRIMARY KEY");
				dairyCreateSQLStb.append(",");
				dairyCreateSQLStb.append("DATE");
				dairyCreateSQLStb.append(",");
				dairyCreateSQLStb.append("WEIGHT");
				dairyCreateSQLStb.append(",");
				dairyCreateSQLStb.append("COMMENT");
				dairyCreateSQLStb.append(",");
				dairyCreateSQLStb.append("ICON");
				dairyCreateSQLStb.append(",");
				dairyCreateSQLStb.append("BODYFAT");
				dairyCreateSQLStb.append(",");
				dairyCreateSQLStb.append("EVENING_WEIGHT");
				dairyCreateSQLStb.append(",");
				dairyCreateSQLStb.append("EVENING_BODYFAT");
				dairyCreateSQLStb.append(");");
				dailyDb.execSQL(dairyCreateSQLStb.toString());

				// InsertHelper binds by column indexes looked up from this table, and
				// prepareForInsert clears the previous row's bindings before each new row.
				tbl = new DatabaseUtils.InsertHelper(dailyDb, DailyTBL.TBL_DAILY);

				for (HashMap<String, String> oneDayMap : dbList) {

					String weightStr = null;
					String bodyfatStr = null;
					tbl.prepareForInsert();

					String dateStr = oneDayMap.get("DATE");
					weightStr = oneDayMap.get("WEIGHT");
					String commentStr = "";
					// A comment saved as the text "null" becomes empty and is therefore left
					// unbound.
					if (oneDayMap.get("COMMENT").equals("null")) {
						commentStr = "";
					} else {
						commentStr = oneDayMap.get("COMMENT");
					}

					// Backups with version 2.9 or later store comment line breaks as backspace
					// characters, and older ones store them as "|"; both are turned back into
					// newlines here.
					if (prefRestoreData.getBackupVersion() >= 2.9f) {
						commentStr = commentStr.replace("\b", "\n");
					} else {
						commentStr = commentStr.replace("|", "\n");
					}

					String iconStr = "";
					// An icon saved as "null" is stored as Event.None.
					if (oneDayMap.get("ICON").equals("null")) {
						iconStr = Event.None.toString();
					} else {
						iconStr = oneDayMap.get("ICON");
					}
					
					// Empty or absent values are not bound, so that column is NULL in the new row.
					if (dateStr != null && !"".equals(dateStr)) {
						tbl.bind(tbl.getColumnIndex("DATE"), dateStr);
					}

					if (weightStr != null && !"".equals(weightStr)) {
						tbl.bind(tbl.getColumnIndex("WEIGHT"), weightStr);
					}

					if (commentStr != null && !"".equals(commentStr)) {
						tbl.bind(tbl.getColumnIndex("COMMENT"), commentStr);
					}

					if (iconStr != null && !"".equals(iconStr)) {
						tbl.bind(tbl.getColumnIndex("ICON"), iconStr);
					}

					bodyfatStr = oneDayMap.get("BODYFAT");
					if (bodyfatStr != null && !"".equals(bodyfatStr)) {
						tbl.bind(tbl.getColumnIndex("BODYFAT"), bodyfatStr);
					}

					bodyfatStr = oneDayMap.get("EVENING_WEIGHT");
					if (bodyfatStr != null && !"".equals(bodyfatStr)) {
						tbl.bind(tbl.getColumnIndex("EVENING_WEIGHT"), bodyfatStr);
					}

					bodyfatStr = oneDayMap.get("EVENING_BODYFAT");
					if (bodyfatStr != null && !"".equals(bodyfatStr)) {
						tbl.bind(tbl.getColumnIndex("EVENING_BODYFAT"), bodyfatStr);
					}

					// Rows are inserted one at a time. An exception here stops the loop, and the
					// finally block discards the rows inserted so far by dropping the new table
					// and renaming the old one back.
					tbl.execute();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				errFlg = true;
				errStatus = R.string.msg_restore_error;
			} finally {
				if (errFlg) {

					try {
						// Rollback runs only after the rename has succeeded. Otherwise the live
						// table was never moved, and dropping it would delete the existing
						// records.
						if (renamed) {
							dailyDb.execSQL("DROP TABLE IF EXISTS " + DailyTBL.TBL_DAILY);
							dailyDb.execSQL("ALTER TABLE " + TEMP_TABLE_NAME + " RENAME TO " + DailyTBL.TBL_DAILY);
						}
					} catch (Throwable err) {
						errFlg = true;
						errStatus = R.string.msg_restore_error;
					}

					if(WeightDB.updateTempBasicInfo(activity, tempBasic)){
						errFlg = true;
						errStatus = R.string.msg_restore_error;
					}
				} else {

					// On success the old rows kept under the temp name are no longer needed.
					dailyDb.execSQL("DROP TABLE " + TEMP_TABLE_NAME);

				}

				if (tbl != null) {
					try {
						tbl.close();
					} catch (Exception e) {

					}
				}

				if (dailyDb != null) {
					dailyDb.close();
				}
			}

			// Reached with errFlg unset only when every insert succeeded. msg_restore_end is then
			// the success id that ends doInBackground's loop.
			if(!errFlg) {
				errStatus = R.string.msg_restore_end;
			}
		}
		
		return errStatus;
	}

}
