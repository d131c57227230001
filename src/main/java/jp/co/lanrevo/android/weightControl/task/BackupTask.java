/*
 * Backs up the app's settings and daily weight records on a background thread while a
 * non-cancelable dialog shows progress as a percentage. doInBackground runs four stages in order:
 * create the app directory, write the settings, build a tab-separated text of every daily row,
 * then write that text to a UTF-8 file. backupTaskID advances after each stage and drives the
 * progress display. The loop stops once a stage leaves a result other than NONE. recordBackupText
 * carries the built text from the third stage to the fourth, and onPostExecute reports success
 * only for the SUCCESS code.
 */
package jp.co.lanrevo.android.weightControl.task;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import jp.co.lanrevo.android.weightControl.BackupActivity;
import jp.co.lanrevo.android.weightControl.R;
import jp.co.lanrevo.android.weightControl.db.WeightContentProvider;
import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout;
import jp.co.lanrevo.android.weightControl.util.BackupAppSettingRestoreUtils;
import jp.co.lanrevo.android.weightControl.util.SDCardUtils;

public class BackupTask extends AsyncTask<Object, Integer, Integer> {

	/**
	 * Stage IDs are switched on in this order; SAVE_TASK_MAX equals the stage count and is the
	 * denominator for the percentage.
	 */
	private static final int SAVE_TASK_INIT = 0;
	private static final int SAVE_TASK_PREFERENCE = 1;
	private static final int SAVE_TASK_DB_DATA_CREATE = 2;
	private static final int SAVE_TASK_DB_SAVE = 3;
	private static final int SAVE_TASK_MAX = 4;
	/**
	 * NONE keeps the stage loop running; only SUCCESS is reported to the activity as a successful
	 * backup.
	 */
	private static final int SAVE_CSV_RESULT_NONE = 0;
	private static final int SAVE_CSV_RESULT_CODE_ERROR = 1;
	private static final int SAVE_CSV_RESULT_CODE_SUCCESS = 2;
	private static final String LOG_TAG = RestoreTask.class.getSimpleName();
	private final BackupActivity activity;
	private final Handler handler = new Handler();
	/**
	 * Holds the current stage, which is also the number of stages already finished, so it is read
	 * for progress.
	 */
	private int backupTaskID;
	private Dialog progressDialog;
	private ProgressBar progress;
	private TextView progressText;
	private String recordBackupText = "";

	public BackupTask(BackupActivity activity) {
		this.activity = activity;
	}

	private void reloadProgressDialog() {
		// Views are updated through the handler created with the task rather than directly from
		// the background thread.
		handler.post(new Runnable() {
			// Captures the stage count when the update is posted, so later increments do not
			// change it. Float division avoids integer truncation; for example, a value of 2 gives
			// ceil(2 / 4 * 100) = 50%.
			float doneSteps = backupTaskID;
			float max = SAVE_TASK_MAX;

			@Override
			public void run() {
				progress.setProgress((int) Math.ceil(doneSteps / max * 100));
				progressText.setText(Integer.toString((int) Math.ceil(doneSteps / max * 100))
						+ "%");
			}

		});
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new Dialog(activity, R.style.Theme_CustomDialog);
		progressDialog.setContentView(R.layout.backup_progress_dialog);
		progressDialog.setCancelable(false);

		progress = (ProgressBar) progressDialog.findViewById(R.id.progressBar_backup);
		progressText = (TextView) progressDialog.findViewById(R.id.backup_parcent);
		progress.setMax(100);

		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(Object... params) {
		int result = SAVE_CSV_RESULT_NONE;
		// Stages 0 and 1 leave the result as NONE on success, and stage 2 resets it to NONE after
		// building the text. Only a failure or the final save ends the loop.
		while (result == SAVE_CSV_RESULT_NONE) {
			switch (backupTaskID) {
				//保存先のディレクトリを作成する。
				case SAVE_TASK_INIT:
					if (!BackupAppSettingRestoreUtils.createAppDirectory(activity)) {
						result = SAVE_CSV_RESULT_CODE_ERROR;
					}
					// The stage advances even when it fails, so the progress shown after an error
					// counts that stage as passed.
					backupTaskID++;
					break;
				//バックアップ対象のSP設定値の保存処理
				case SAVE_TASK_PREFERENCE:
					if (!BackupAppSettingRestoreUtils.writeBackupSettingData(activity)) {
						result = SAVE_CSV_RESULT_CODE_ERROR;
					}
					backupTaskID++;
					break;
				//バックアップ対象のDB（体重データ）を出力処理
				case SAVE_TASK_DB_DATA_CREATE:
					result = createBackupWeightRecordData();
					backupTaskID++;
					break;
				//バックアップ対象のDB（体重データ）を保存処理
				case SAVE_TASK_DB_SAVE:
					// The last stage always returns SUCCESS or ERROR, so the loop ends after it.
					result = savebackupWeightRecord(recordBackupText);
					backupTaskID++;
					break;
				//バックアップ処理完了
				default:
					break;
			}
			// Progress is posted after every stage, including a failed one. The 300 ms sleep
			// spaces the updates out.
			reloadProgressDialog();
			try {
				Thread.sleep(300L);
			} catch (Exception e) {
				Log.e(LOG_TAG, "スリープでエラーが発生しました。", e);
			}

		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// ERROR, or any other code, is reported as a failed backup.
		if (result == SAVE_CSV_RESULT_CODE_SUCCESS) {
			activity.backupFinishListener(true);
		} else {
			activity.backupFinishListener(false);
		}
	}

	public interface OnBackupFinishListener {
		void backupFinishListener(boolean success);
	}

	/**
	 * SDカードへバックアップレコードデータを保存する。
	 * @param dbData 保存するテキスト
	 * @return 2:正常終了
	 *         1:ファイルの作成・書き込み・クローズ時にエラーが発生した。
	 */
	private int savebackupWeightRecord(String dbData) {
		// Every early return, whether from a write failure or a close failure, yields ERROR.
		int resultCode = SAVE_CSV_RESULT_CODE_ERROR;
		File backupDir = SDCardUtils.getAppBaseDir(activity);

		//バックアップするDBデータのためのファイルを作成する。
		File saveFile = new File(backupDir, "dataBaseData.txt");
		// The old file is removed, and the stream is also opened without append, so each backup
		// replaces the earlier content completely.
		if (saveFile.exists()) {
			saveFile.delete();
		}
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;

		try {
			saveFile.createNewFile();
			osw = new OutputStreamWriter(new FileOutputStream(saveFile, false), "UTF-8");
			bw = new BufferedWriter(osw);
			bw.write(dbData);
		} catch (Throwable e) {
			return resultCode;
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
				if (osw != null) {
					osw.close();
				}
			} catch (Throwable e1) {
				// A return inside finally overrides the success path, so a failure while closing
				// reports ERROR even after a good write.
				return resultCode;
			}
		}
		return SAVE_CSV_RESULT_CODE_SUCCESS;
	}

	/**
	 * バックアップ対象の体重記録データを取得する。
	 */
	public static List<WeightRecordData> getRecordData(Context context) {
		List<WeightRecordData> recordList = new ArrayList<WeightRecordData>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			WeightContentProvider.WeightHelper helper = new WeightContentProvider.WeightHelper(context);
			// In the finally block, the database is closed before the cursor.
			db = helper.getWritableDatabase();

			// Column indices are looked up by name once, before iterating the rows.
			cursor = db.rawQuery("SELECT * FROM " + WeightContentProvider.DailyTBL.TBL_DAILY, null);
			final int recordIDIndex = cursor.getColumnIndex(WeightContentProvider.DailyTBL.ID);
			final int eventIconsIndex = cursor.getColumnIndex("ICON");
			final int commentIndex = cursor.getColumnIndex("COMMENT");
			final int weightIndex = cursor.getColumnIndex("WEIGHT");
			final int dateIndex = cursor.getColumnIndex("DATE");
			final int fatIndex = cursor.getColumnIndex("BODYFAT");
			final int eveningWeightIndex = cursor.getColumnIndex("EVENING_WEIGHT");
			final int eveningFatIndex = cursor.getColumnIndex("EVENING_BODYFAT");
			// An empty table yields an empty list rather than null.
			if (cursor.moveToFirst()) {
				do {
					WeightRecordData data = new WeightRecordData(cursor.getInt(recordIDIndex),
							cursor.getInt(dateIndex),
							cursor.getInt(weightIndex),
							cursor.getInt(fatIndex),
							cursor.getInt(eveningWeightIndex),
							cursor.getInt(eveningFatIndex),
							cursor.getString(eventIconsIndex),
							cursor.getString(commentIndex));
					recordList.add(data);
				} while (cursor.moveToNext());
			}
		} finally {
			try {
				if (db != null) {
					db.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e1) {
			}
		}
		return recordList;
	}

	/**
	 * バックアップ対象の体重群のデータからバックアップ用テキストを作成する。
	 * @return 0:正常終了
	 *         1:バックアップ対象の体重群のレコードが取得出来ない。
	 */
	private int createBackupWeightRecordData() {
		// Starts as ERROR and becomes NONE only after the whole text, including the end marker, is
		// built; any throwable leaves ERROR.
		int resultCode = SAVE_CSV_RESULT_CODE_ERROR;
		try {
			List<WeightRecordData> recordList = getRecordData(activity);
			for (WeightRecordData data : recordList) {
				if (data != null) {
					String comment;
					// A null or empty comment is written as the literal text "null". Newlines
					// become backspace characters, so each record stays on one line.
					if (data.getComment() == null || data.getComment().equals("")) {
						comment = "null";
					} else {
						comment = data.getComment();
					}
					comment = comment.replace("\n", "\b");

					// Each record is one line of alternating column-name and value pairs separated
					// by tabs, such as "DATE\t<date>\t". Missing icons are written as Event.None.
					recordBackupText += WeightContentProvider.DailyTBL.ID + "\t" + data.getRecordID() + "\t" + "DATE" + "\t" + data.getRecordDate() + "\t" +
										"WEIGHT" + "\t" + data.getMorningWeightForBackUp() + "\t" +
										"EVENING_WEIGHT" + "\t" + data.getEveningWeightForBackUp() + "\t" +
										"BODYFAT" + "\t" + data.getMorningBodyFat() + "\t" +
										"EVENING_BODYFAT" + "\t" + data.getEveningBodyFat() + "\t" +
										"COMMENT" + "\t" + comment + "\t" +
										"ICON" + "\t" + ((data.getEventIcons() != null && !"".equals(data.getEventIcons())) ? data.getEventIcons() : EventIconsLayout.Event.None.toString()) + "\n";

				}
			}
			// The end marker is appended without a trailing newline, even when there are no
			// records.
			recordBackupText += "END_FLG" + "\t" + "true";
			resultCode = SAVE_CSV_RESULT_NONE;
		} catch (Throwable e) {
		}
		return resultCode;
	}
}
