/*
 * Restores the user's weight records and basic settings from a JSON backup taken from external
 * storage, Dropbox or Google Drive. The user picks a source (changeCheckbox stores it in
 * backupType) and doRestore sends control to that source's flow. Each flow puts the backup into
 * the app's private file FILE_NAME. restoreJson then parses it, and inputUserData writes the
 * settings, replaces the daily table and sets the start date; afterwards the private copy is
 * deleted and a result dialog leads to RecordActivity. An older-format backup on external storage
 * goes through startProcessConfirm, RestoreTask and restoreFinishListener instead. Dropbox
 * authentication completes in onResume, and the Drive service must be built from a picked account
 * in onActivityResult before DownloadGoogleDriveTask runs.
 */
package jp.co.lanrevo.android.weightControl;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import jp.co.lanrevo.android.weightControl.db.WeightContentProvider;
import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.WeightPreference;
import jp.co.lanrevo.android.weightControl.db.data.RestoreResultData;
import jp.co.lanrevo.android.weightControl.task.RestoreTask;
import jp.co.lanrevo.android.weightControl.util.ExternalDirUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RestoreTask's finish callback so that the older-format restore reports its outcome
 * here, where it is turned into one of the end dialogs.
 */
public class RestoreActivity extends BackupRestoreBaseActivity implements RestoreTask.OnRestoreFinishListener {

	/**
	 * Null until restoreFinishListener runs; the DIALOG_PROCESS_END case of showProcessDialog
	 * reads its backup date, so that case needs it set first.
	 */
	private RestoreResultData prefRestoreData;
	/**
	 * One name serves four places: the staging file in the app's private files directory, the
	 * Dropbox path under the app folder, the Drive file title, and the file name in the external
	 * backups folder.
	 */
	public static final String FILE_NAME = "WeightControl.json";
	/**
	 * Names both the subfolder under the external backups directory and the folder searched for in
	 * the Drive root.
	 */
	public static final String FOLDER_NAME = "WeightControl";

	/**
	 * Source ids kept in backupType; changeCheckbox and doRestore both switch on these three
	 * values.
	 */
	private static final int SDCARD		 	= 0;
	private static final int DROPBOX 		= 1;
	private static final int GOOGLE_DRIVE 	= 2;

	// For Dropbox
	final private static Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

	// For Google Drive
	private static Drive service;

	// For Google Drive account
	private static GoogleAccountCredential credential;

	/**
	 * Request codes that onActivityResult uses to tell the account picker result apart from the
	 * Drive consent screen result.
	 */
	private static final int REQUEST_ACCOUNT_PICKER = 1;

	private static final int REQUEST_AUTHORIZATION = 2;

	/**
	 * Built in onCreate. Its session starts authentication in restoreDropbox, finishes it in
	 * onResume, and is unlinked after a download or a cancel.
	 */
	private DropboxAPI<AndroidAuthSession> mApi;

	/**
	 * Set only by changeCheckbox, which onCreate calls with SDCARD, so external storage is the
	 * starting choice.
	 */
	private int backupType;

	/**
	 * Passed to RestoreTask when the older-format restore runs.
	 */
	private ContentValues tempBasic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.restore_activity);
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView(getString(R.string.RestoreActivity));

		// Read once at creation, before any restore in this activity can change the stored basic
		// info.
		tempBasic = WeightDB.getBasicInfo(this);
		
		// Dropbox api
		AppKeyPair appKeyPair = new AppKeyPair(getString(R.string.db_app_key), getString(R.string.db_secret_key));
        // APP_FOLDER access means the later getFile path "/" + FILE_NAME is resolved inside the
        // app's own Dropbox folder.
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
        mApi = new DropboxAPI<AndroidAuthSession>(session);

        // Google Drive api
        credential = GoogleAccountCredential.usingOAuth2(this, DriveScopes.DRIVE);

        ImageButton sdcardBtn = (ImageButton) findViewById(R.id.btn_sdcard);
        sdcardBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheckbox(SDCARD);
			}
        });

        ImageButton dropboxBtn = (ImageButton) findViewById(R.id.btn_dropbox);
        dropboxBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheckbox(DROPBOX);
			}
        });

        ImageButton googleDriveBtn = (ImageButton) findViewById(R.id.btn_google_drive);
        googleDriveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheckbox(GOOGLE_DRIVE);
			}
        });

        ImageButton restoreBtn = (ImageButton) findViewById(R.id.btn_restore);
        restoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doRestore();
			}
        });

        // Marks external storage as chosen so that doRestore always has a valid source, even if
        // the user taps restore straight away.
        changeCheckbox(SDCARD);
	}

    @Override
    public void onResume() {
        super.onResume();

        AndroidAuthSession session = mApi.getSession();
        // The flag is true only after the Dropbox auth screen opened by restoreDropbox has
        // succeeded; on an ordinary resume it is false and nothing happens.
        if (session.authenticationSuccessful()) {
            try {
                // finishAuthentication must run before any API call; downloadDropbox then only
                // asks for confirmation, and the download itself waits for OK.
                session.finishAuthentication();
                downloadDropbox();
            } catch (IllegalStateException e) {
                // A failed finish is only logged, so the user sees no dialog and can tap restore
                // again.
                Log.i("", "Error authenticating", e);
            }
        }
    }

	@Override
	protected void onActivityResult(
			int requestCode,
	        int resultCode,
	        Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_ACCOUNT_PICKER:
			{
				// A cancelled picker or one that returns no extras leaves service unchanged and
				// shows nothing.
				if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
					String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						credential.setSelectedAccountName(accountName);
						// service is rebuilt for the chosen account here, so
						// DownloadGoogleDriveTask must not run before this point in a flow.
						service = getDriveService(credential);
						downloadGoogleDrive();
					}
				}
				break;
			}
			case REQUEST_AUTHORIZATION:
			{
				// After the consent screen opened by DownloadGoogleDriveTask returns, the
				// confirmation is shown again so the user can rerun the download with the same
				// service.
				downloadGoogleDrive();
				break;
			}
	    }
	}

	/**
	 * Clears all three images and then turns on the one for type. A value outside the three ids is
	 * still stored but lights nothing, and doRestore then does nothing.
	 */
	private void changeCheckbox (int type) {
		backupType = type;

		ImageButton sdcardBtn = (ImageButton) findViewById(R.id.btn_sdcard);
		ImageButton dropboxBtn = (ImageButton) findViewById(R.id.btn_dropbox);
		ImageButton googleDriveBtn = (ImageButton) findViewById(R.id.btn_google_drive);
		sdcardBtn.setImageResource(R.drawable.btn_checkbox_off);
		dropboxBtn.setImageResource(R.drawable.btn_checkbox_off);
		googleDriveBtn.setImageResource(R.drawable.btn_checkbox_off);

		switch (type) {
			case SDCARD:
			{
				sdcardBtn.setImageResource(R.drawable.btn_checkbox_on);
				break;
			}
			case DROPBOX:
			{
				dropboxBtn.setImageResource(R.drawable.btn_checkbox_on);
				break;
			}
			case GOOGLE_DRIVE:
			{
				googleDriveBtn.setImageResource(R.drawable.btn_checkbox_on);
				break;
			}
		}
	}

	private void doRestore () {
		switch (backupType) {
			case SDCARD: {
				restoreSdcard();
				break;
			}
			case DROPBOX: {
				restoreDropbox();
				break;
			}
			case GOOGLE_DRIVE: {
				restoreGoogleDrive();
				break;
			}
		}
	}

	/**
	 * Reads the staged copy from the app's private files directory, so moveBackup or a download
	 * task must have written it first. An IO or JSON error gives false; otherwise the result of
	 * inputUserData is returned.
	 */
	private boolean restoreJson ()  {
		boolean result = true;
		try {
			FileInputStream in = openFileInput(FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String jsonText = "";
	        String line;
	        while ((line = reader.readLine()) != null) {
	        	// Lines are joined with no separator, so the line breaks in the file are dropped
	        	// before parsing.
	        	jsonText += line;
	        }
			JSONObject json = new JSONObject(jsonText);

			result = inputUserData(json);

			reader.close();

		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} catch(JSONException e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Works in two phases. The preferences are built and written first, and any JSON, SQLite or
	 * date error there returns false before the daily table is touched. After that, per-date and
	 * start-date errors are only printed, so result stays true.
	 */
	private boolean inputUserData (JSONObject json) {
		boolean result = true;
		try {
			JSONObject newPrefJson = new JSONObject();

			// 性別
			if (!json.isNull("SexData")) {
				int sexData = json.getInt("SexData");
				// Any positive value becomes 1 and anything else -1; for example 2 gives 1 and 0
				// gives -1.
				if (sexData > 0) {
					sexData = 1;
				} else {
					sexData = -1;
				}
				newPrefJson.put("SEX", sexData);
			}

			// 生年月日
			if (!json.isNull("DateOfBirth")) {
				String dateOfBirthStr = json.getString("DateOfBirth");
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				Date dateOfBirth = null;
				// A malformed date raises ParseException and aborts the whole settings phase with
				// false.
				dateOfBirth = format.parse(dateOfBirthStr);

				SimpleDateFormat format2 = new SimpleDateFormat("yyyy-M-d");
				// The date is rewritten without zero padding, so "20130405" becomes "2013-4-5".
				newPrefJson.put("BIRTH_DATE", format2.format(dateOfBirth));
			}

			// 身長
			if (!json.isNull("HeightData")) {
				int heightData = json.getInt("HeightData");
				newPrefJson.put("HEIGHT", heightData);
			}

			// 測定開始時の体重
			if (!json.isNull("StartWeight")) {
				// The value is scaled to an integer by formatting to two decimals and dropping the
				// point, so 65.5 becomes "65.50" and is stored as 6550. Locale.US keeps the point
				// a point in every locale.
				Double startWeight = json.getDouble("StartWeight");
				newPrefJson.put("EARLY_WEIGHT", Integer.valueOf(String.format(Locale.US, "%.2f", startWeight).replace(".", "")));
			}

			// 測定開始時体脂肪
			if (!json.isNull("StartBodyFatPercentage")) {
				Double startBodyFatPercentage = json.getDouble("StartBodyFatPercentage");
				// Body fat keeps one decimal, so 18.5 becomes "18.5" and is stored as 185.
				newPrefJson.put("EARLY_BODY_FAT_PERCENTAGE", Integer.valueOf(String.format(Locale.US, "%.1f", startBodyFatPercentage).replace(".", "")));
			}

			// 目標体重
			if (!json.isNull("TargetWeight")) {
				Double targetWeight = json.getDouble("TargetWeight");
				// Uses the same two-decimal scaling as the start weight, so 60 becomes "60.00" and
				// then 6000.
				newPrefJson.put("TARGET_WEIGHT", Integer.valueOf(String.format(Locale.US, "%.2f", targetWeight).replace(".", "")));
			}

			// 見た目ポップアップを出す
			if (!json.isNull("IsHidePopUp")) {
				// The file stores hide flags while the preferences store show flags, so the value
				// is negated: IsHidePopUp true gives POPUP false.
				newPrefJson.put("POPUP", !Boolean.valueOf(json.getBoolean("IsHidePopUp")));
			}

			// 記録・見た目インフォメーションを出す
			if (!json.isNull("IsHideInfoBar")) {
				newPrefJson.put("INFOMATION_MESSAGE", !Boolean.valueOf(json.getBoolean("IsHideInfoBar")));
			}

			// 記録情報の入力単位
			if (!json.isNull("IsOneInput")) {
				Boolean isOneInput = json.getBoolean("IsOneInput");
				newPrefJson.put("RECORD_SETTING", isOneInput);
			}

			// 50g単位の有効・無効
			if (!json.isNull("IsWeightSelect")) {
				Boolean isWeightSelect = json.getBoolean("IsWeightSelect");
				newPrefJson.put("KEY_50G_SETTING", isWeightSelect);
			}

			WeightPreference basicPref = WeightPreference.getInstance(this);
			// Only keys present in the file were put into newPrefJson, and they are all passed in
			// this single update.
			basicPref.update(newPrefJson.toString());

		} catch(JSONException e) {
			e.printStackTrace();
			return false;
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

		// The helper is opened directly with the provider's name and version rather than going
		// through the content provider.
		SQLiteDatabase db = new WeightContentProvider.WeightHelper(this, WeightContentProvider.DBNAME, null, WeightContentProvider.DBVERSION).getWritableDatabase();
		// Every daily row is deleted before the loop, so days that are not in the backup, or that
		// fail to insert below, are gone afterwards.
		db.execSQL("DELETE FROM " + WeightContentProvider.DailyTBL.TBL_DAILY);

		// Holds each date already handled. Every date appears under several keys, and without this
		// list the same row would be rebuilt once per key.
		ArrayList <String> dateList = new ArrayList<String>();

		// 日毎のデータ
		Iterator<?> it;
		for (it = json.keys(); it.hasNext();) {
			String key = it.next().toString();
			Log.d("DEBUG", key);
			if (key.startsWith("WeightData") || key.startsWith("BodyFatPercentage") 
					|| key.startsWith("NightWeightData") || key.startsWith("NightBodyFatPercentage")
					|| key.startsWith("IconId") || key.startsWith("Comment")) {
				try {
					// The last eight characters are the date for every accepted prefix.
					// "IconId2_20130415" also starts with "IconId" and yields "20130415".
					String date = key.substring(key.length() - 8);
					// 日付の重複チェック
					boolean breakFlag = false;
					for (String tempDate : dateList) {
						if (date.equals(tempDate)) {
							breakFlag = true;
						}
					}
					if (breakFlag)
						continue;

					// The date is recorded before its values are read, so if it fails in the catch
					// below it is not retried when another key for that date comes up.
					dateList.add(date);

					// 体重
					String weightDataStr = "";
					if (!json.isNull("WeightData" + date)) {
						Double weightData = json.getDouble("WeightData" + date);
						// Stored as a scaled string, not an int; 65.5 becomes "6550", and a
						// missing value is stored as the empty string.
						weightDataStr = String.format(Locale.US, "%.2f", weightData).replace(".", "");
					}
					// 体脂肪
					String bodyFatPercentageStr = "";
					if (!json.isNull("BodyFatPercentage" + date)) {
						Double bodyFatPercentage = json.getDouble("BodyFatPercentage" + date);
						bodyFatPercentageStr = String.format(Locale.US, "%.1f", bodyFatPercentage).replace(".", "");
					}
					// 夜の体重
					String nightWeightDataStr = "";
					if (!json.isNull("NightWeightData" + date)) {
						Double nightWeightData = json.getDouble("NightWeightData" + date);
						nightWeightDataStr = String.format(Locale.US, "%.2f", nightWeightData).replace(".", "");
					}
					// 夜の体脂肪
					String nightBodyFatPercentageStr = "";
					if (!json.isNull("NightBodyFatPercentage" + date)) {
						Double nightBodyFatPercentage = json.getDouble("NightBodyFatPercentage" + date);
						nightBodyFatPercentageStr = String.format(Locale.US, "%.1f", nightBodyFatPercentage).replace(".", "");
					}
					// アイコン
					String icon = "";
					// Up to three icons are joined with "/". For example IconId 3 and IconId3_ 5
					// give "Event2/Event4", and no icons give the empty string.
					if (!json.isNull("IconId" + date)) {
						int icon1 = json.getInt("IconId" + date);
						if (icon.length() > 0)
							icon += "/";
						icon += "Event" + convertIcon(icon1);
					}
					if (!json.isNull("IconId2_" + date)) {
						int icon2 = json.getInt("IconId2_" + date);
						if (icon.length() > 0)
							icon += "/";
						icon += "Event" + convertIcon(icon2);
					}
					if (!json.isNull("IconId3_" + date)) {
						int icon3 = json.getInt("IconId3_" + date);
						if (icon.length() > 0)
							icon += "/";
						icon += "Event" + convertIcon(icon3);
					}
					// コメント
					String comment = "";
					if (!json.isNull("Comment" + date)) {
						comment = json.getString("Comment" + date);
					}

					String sql = "";

					// The values go in as bound arguments, so quotes in a comment cannot change
					// the statement.
					sql +=	"REPLACE INTO " +
							WeightContentProvider.DailyTBL.TBL_DAILY + " " +
							"(" +
							"DATE" 				+ ", " +
							"WEIGHT" 			+ ", " +
							"BODYFAT" 			+ ", " +
							"EVENING_WEIGHT" 	+ ", " +
							"EVENING_BODYFAT" 	+ ", " +
							"ICON"				+ ", " +
							"COMMENT"			+ ")" +
							" VALUES " +
							"(?, ?, ?, ?, ?, ?, ?);";
					// The stored date has the 0-based month of the DB; convertMonth turns
					// "20130415" into "20130315".
					db.execSQL(sql, new Object[] {
							convertMonth(date),
							weightDataStr,
							bodyFatPercentageStr,
							nightWeightDataStr,
							nightBodyFatPercentageStr,
							icon,
							comment });
				} catch (Exception e) {
					// A failure for one date, including a NumberFormatException from convertMonth,
					// drops only that day and the loop continues.
					e.printStackTrace();
				}
			}
		}
		// The database is closed before the start date is stored through WeightDB.
		db.close();

		// 測定開始日
		try {
			if (!json.isNull("DateOfMeasurement")) {
				String startDateStr = json.getString("DateOfMeasurement");
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				// Stored as epoch milliseconds at local midnight of that date. Errors here are
				// printed and do not change the returned result.
				WeightDB.setStartDate(this, format.parse(startDateStr).getTime());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Shifts ids 1 to 10 down by one. Any other value, such as 0, 11 or a negative, is returned
	 * unchanged, so both 0 and 1 map to 0.
	 */
	private int convertIcon (int id) {
		int newId = id;
		switch (id) {
		case 1:
			newId = 0;
			break;
		case 2:
			newId = 1;
			break;
		case 3:
			newId = 2;
			break;
		case 4:
			newId = 3;
			break;
		case 5:
			newId = 4;
			break;
		case 6:
			newId = 5;
			break;
		case 7:
			newId = 6;
			break;
		case 8:
			newId = 7;
			break;
		case 9:
			newId = 8;
			break;
		case 10:
			newId = 9;
			break;
		}
		return newId;
	}

	/**
	 * Turns the file's yyyyMMdd (1-based month) into the DB's, whose month is 0-based like
	 * Calendar.MONTH: subtracting 100 shifts the month field alone, so "20130131" gives "20130031".
	 */
	private String convertMonth (String dateStr) {
		// A date that is not all digits throws NumberFormatException, which the per-date catch in
		// inputUserData absorbs.
		return String.valueOf(Integer.parseInt(dateStr) - 100);
	}

	/**
	 * backup先に昔のバックアップが存在するか調べる。
	 */
	public boolean checkOldBackup () {
		// 新形式のバックアップデータ
		String exDir = ExternalDirUtils.getPreferredStorageDir();
		// The same path that moveBackup copies from, so the two methods must agree on it.
		exDir += "/backups/" + FOLDER_NAME + "/";
		File newBackupFile = new File(exDir, FILE_NAME);

		// 旧形式のバックアップデータ
		File inDir = Environment.getExternalStorageDirectory();
		File oldBackupFile = new File(inDir.getAbsolutePath()+"/.WeightControl/dataBaseData.txt");

		// True only when the new-format file is absent and the old-format text file exists; if
		// both exist, the new format wins.
		return !newBackupFile.exists() && oldBackupFile.exists();
	}

	/**
	 * Maps RestoreTask status strings to the data-empty, error and end dialogs. Any other status shows nothing.
	 */
	@Override
	public void restoreFinishListener(int result, RestoreResultData data) {
		// This must be stored before the dialog, because the end dialog reads its backup date.
		prefRestoreData = data;
		switch (result) {
		case R.string.msg_restore_data_empty:
			showProcessDialog(DIALOG_DATA_EMPTY);
			break;
		case R.string.msg_restore_error:
			showProcessDialog(DIALOG_PROCESS_ERROR);
			break;
		case R.string.msg_restore_end:
			showProcessDialog(DIALOG_PROCESS_END);
			break;
		}
	}


	@Override
	protected void processStart() {
		// RestoreTask receives the basic info captured in onCreate and later reports back through
		// restoreFinishListener.
		RestoreTask task = new RestoreTask(this, tempBasic);
		task.execute(new Object());
	}

	@Override
	protected void showProcessDialog(int id) {
		
		// Integer.MIN_VALUE means no dialog; it returns before the current dialog is dismissed.
		if (id == Integer.MIN_VALUE) {
			return;
		}
		// close current dialog
		dialogDismiss();
		
		dialog = new Dialog(this, R.style.Theme_CustomDialog);
		dialogID = id;
		switch (dialogID) {
		case DIALOG_DATA_EMPTY: // 復元データなし
			// The three end cases set endRestore and close the whole activity from their button;
			// the DIALOG_SD_EMPTY case only dismisses its dialog.
			endRestore = true;
			dialog.setContentView(R.layout.restore_end_dialog);
			TextView message2 = (TextView) dialog.findViewById(R.id.RestoreEndText);
			message2.setText("復元するデータがありません。\n再度ご確認下さい。");
			Button closeBtn2 = (Button) dialog.findViewById(R.id.RestoreClose);
			closeBtn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		case DIALOG_PROCESS_ERROR: // 復元エラー
			endRestore = true;
			dialog.setContentView(R.layout.restore_end_dialog);
			TextView message3 = (TextView) dialog.findViewById(R.id.RestoreEndText);
			message3.setText("データの復元に失敗した可能性があります。\n再度お試しください。");
			Button closeBtn3 = (Button) dialog.findViewById(R.id.RestoreClose);
			closeBtn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		case DIALOG_PROCESS_END: // 復元完了
			endRestore = true;
			dialog.setContentView(R.layout.restore_end_dialog);
			TextView message4 = (TextView) dialog.findViewById(R.id.RestoreEndText);
			// Relies on prefRestoreData being set, which restoreFinishListener does before it
			// requests this case.
			message4.setText("データ復元が完了しました。\n(" + prefRestoreData.getBackupDate() + "時点)");
			Button closeBtn4 = (Button) dialog.findViewById(R.id.RestoreClose);
			closeBtn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		case DIALOG_CHECK_DIALOG: // 復元確認
			dialog.setContentView(R.layout.restore_check_dialog);

			Button okBtn = (Button) dialog.findViewById(R.id.restore_check_yes);
			Button cancelBtn = (Button) dialog.findViewById(R.id.restore_check_no);

			okBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDismiss();
					// The check dialog is closed before the task starts, so the task's later end
					// dialog is the only one on screen.
					processStart();
				}
			});

			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDismiss();
				}
			});
			break;
		case DIALOG_SD_EMPTY: // SDカード未挿入
			endRestore = true;
			dialog.setContentView(R.layout.restore_end_dialog);
			TextView message5 = (TextView) dialog.findViewById(R.id.RestoreEndText);
			message5.setText("SDカードが挿入されていないため、データの復元を実行出来ません。");
			Button closeBtn5 = (Button) dialog.findViewById(R.id.RestoreClose);
			closeBtn5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDismiss();
				}
			});
			break;
		default:
			// An unknown id returns before show, after the previous dialog has already been
			// dismissed.
			return;
		}

		/* set onKeyListener for back button */
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses on key down only. Returning true consumes every key event, so the
				// dialog's default back handling never runs.
				if ( (event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_BACK) ) {

					dialogDismiss();
				}
				return true;
			}
		});

		dialog.show();
	}

	private void restoreSdcard () {
		if (checkOldBackup()) {
			// Older-format backups take the base class confirmation path, which leads to
			// processStart and RestoreTask.
			startProcessConfirm();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("SDカードから復元");
			builder.setMessage("現在のデータに上書きされますがよろしいですか。");
			builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after the user accepts the overwrite warning; cancel leaves
						// all data untouched.
						runSdcardRestore();
					}
				}
			);
			builder.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
			);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private void runSdcardRestore () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("SDカードから復元");
		builder.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Restore完了時に記録一覧に遷移する。
					Intent intent = new Intent(RestoreActivity.this, RecordActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					
					// 基礎情報を登録済みにする。
					WeightDB.setBasicInfoConfirmPreference(getBaseContext(),
							"REGIST_ALL", true);
					WeightDB.clearTempBasicInfo(RestoreActivity.this);
				}
			}
		);

		// Short-circuits, so restoreJson runs only when the copy succeeded; either failure shows
		// the same message.
		if (moveBackup() && restoreJson()) {
			builder.setMessage("データの復元が完了しました。");
		} else {
			builder.setMessage("ファイルの読み込みに失敗しました。");
		}

		AlertDialog alert = builder.create();
		alert.show();

		// file削除
		try {
			// The private copy is removed right after the result dialog is shown, whatever the
			// outcome.
			deleteFile(FILE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the external backup into the app's private files directory under the same name, where
	 * openFileInput in restoreJson finds it. The source file is left in place, and a missing file
	 * gives false.
	 */
	private boolean moveBackup () {
		boolean result = true;

		String exDir = ExternalDirUtils.getPreferredStorageDir();
		exDir += "/backups/" + FOLDER_NAME + "/";
		File inputFile = new File(exDir, FILE_NAME);
		File outputFile = new File(getFilesDir(), FILE_NAME);

		FileInputStream iStream;
		FileChannel iChannel;
		FileOutputStream oStream;
		FileChannel oChannel;

		try {
			iStream = new FileInputStream(inputFile);
			iChannel = iStream.getChannel();
			oStream = new FileOutputStream(outputFile);
			oChannel = oStream.getChannel();
			iChannel.transferTo(0, iChannel.size(), oChannel);

			iStream.close();
			iChannel.close();
			oStream.close();
			oChannel.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	private void restoreDropbox () {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();

		if (nInfo != null && nInfo.isConnected()) {
			// The result of this authentication comes back through onResume, which then continues
			// with downloadDropbox.
			mApi.getSession().startAuthentication(this);

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("ネットワークエラー");
			builder.setMessage("通信状況をご確認の上、再度お試しください");
			builder.setPositiveButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private void downloadDropbox () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Dropboxから復元");
		builder.setMessage("現在のデータに上書きされますがよろしいですか。");
		builder.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DownloadFileTask().execute();
				}
			}
		);
		builder.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Unlinking on cancel means the next Dropbox restore has to authenticate
						// again.
						mApi.getSession().unlink();
					}
				}
			);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void restoreGoogleDrive () {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();

		if (nInfo != null && nInfo.isConnected()) {
			// The chosen account arrives in onActivityResult under REQUEST_ACCOUNT_PICKER, which
			// builds service and shows the confirmation.
			startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("ネットワークエラー");
			builder.setMessage("通信状況をご確認の上、再度お試しください");
			builder.setPositiveButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private Drive getDriveService(GoogleAccountCredential credential) {
	    return new Drive.Builder(
	        AndroidHttp.newCompatibleTransport(),
	        new GsonFactory(),
	        credential)
	        .build();
	}

	private void downloadGoogleDrive () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Google Driveから復元");
		builder.setMessage("現在のデータに上書きされますがよろしいですか。");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DownloadGoogleDriveTask().execute();
					}
				}
			);
		builder.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
			);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Downloads the backup from Dropbox into the private file and parses it on the background
	 * thread; status carries the outcome to onPostExecute.
	 */
	public class DownloadFileTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private boolean status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			status = true;

			progressDialog = new ProgressDialog(RestoreActivity.this);
			progressDialog.setMessage("データの復元中...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			OutputStream outputStream = null;
			try {
				File file = getFileStreamPath(FILE_NAME);
				outputStream = new FileOutputStream(file);
				// Writes into the stream opened on the private file that restoreJson reads next.
				mApi.getFile("/" + FILE_NAME, null, outputStream, null);

				if (!restoreJson()) {
					status = false;
				}

			} catch (DropboxUnlinkedException e) {
				// ユーザの連携が外れた場合
				status = false;
			} catch (DropboxException e) {
				status = false;
			} catch (FileNotFoundException e) {
				status = false;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e){
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(RestoreActivity.this);
			builder.setTitle("Dropbox");
			builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restore完了時に記録一覧に遷移する。
						Intent intent = new Intent(RestoreActivity.this, RecordActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						
						// 基礎情報を登録済みにする。
						WeightDB.setBasicInfoConfirmPreference(getBaseContext(),
								"REGIST_ALL", true);
						WeightDB.clearTempBasicInfo(RestoreActivity.this);
					}
				}
			);
			if (status) {
				builder.setMessage("データの復元が完了しました。");
			} else {
				builder.setMessage("データの復元に失敗しました。");
			}
			AlertDialog alert = builder.create();
			alert.show();

			// file削除
			try {
				deleteFile(FILE_NAME);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The session is unlinked after every attempt, success or failure, so each restore
			// starts with a fresh authentication.
			mApi.getSession().unlink();
		}
	}

	/**
	 * Finds the backup on Drive, downloads it and parses it off the main thread. retry marks the
	 * case where a consent screen was opened instead of finishing.
	 */
	public class DownloadGoogleDriveTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private boolean status;
		private boolean retry;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			status = true;
			retry = false;

			progressDialog = new ProgressDialog(RestoreActivity.this);
			progressDialog.setMessage("データの復元中...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// 認証状態の確認
				credential.getToken();
				// フォルダー検索
				FileList files = service.files().list()
						.setQ("mimeType = 'application/vnd.google-apps.folder' AND 'root' in parents AND title = '" + FOLDER_NAME + "' AND trashed = false")
						.execute();
				if (files.getItems().size() > 0) {
					// If several matching folders exist, only the first one returned is searched.
					com.google.api.services.drive.model.File g_Folder = files.getItems().get(0);
					// ファイル検索
					files = service.files().list()
							.setQ("'" + g_Folder.getId() + "' in parents AND title = '" + FILE_NAME + "' AND trashed = false")
							.execute();
					if (files.getItems().size() > 0) {
						com.google.api.services.drive.model.File gFile = files.getItems().get(0);

						GenericUrl url = new GenericUrl(gFile.getDownloadUrl());
						HttpResponse res = service.getRequestFactory()
				            .buildGetRequest(url)
				            .execute();
						if (res.getStatusCode() == HttpStatusCodes.STATUS_CODE_OK) {
							FileOutputStream outStream = openFileOutput(FILE_NAME, MODE_PRIVATE);
							int len;
							byte[] buf = new byte[1024];
							// Copies 1024 bytes at a time until the stream reports end of data.
							while ((len = res.getContent().read(buf)) >= 0) {
								outStream.write(buf, 0, len);
							}
							outStream.flush();
							outStream.close();

							if (!restoreJson()) {
								status = false;
							}

						} else {
							status = false;
						}
					} else {
						status = false;
					}
				} else {
					status = false;
				}
			} catch (UserRecoverableAuthException e) {
				// The consent screen returns through onActivityResult under REQUEST_AUTHORIZATION.
				// retry suppresses the failure dialog, since the flow continues there.
				startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				status = false;
				retry  = true;
			} catch (GoogleAuthException e) {
				e.printStackTrace();
				status = false;
			} catch (IOException e) {
				e.printStackTrace();
				status = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// When retry is set no result dialog is shown, but the cleanup below still runs.
			if (!retry) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RestoreActivity.this);
				builder.setTitle("Google Drive");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Restore完了時に記録一覧に遷移する。
								Intent intent = new Intent(RestoreActivity.this, RecordActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);

								// 基礎情報を登録済みにする。
								WeightDB.setBasicInfoConfirmPreference(getBaseContext(),
										"REGIST_ALL", true);
								WeightDB.clearTempBasicInfo(RestoreActivity.this);
							}
						}
					);
				if (status) {
					builder.setMessage("データの復元に成功しました。");
				} else {
					builder.setMessage("データの復元に失敗しました。");
				}
				AlertDialog alert = builder.create();
				alert.show();
			}

			// file削除
			try {
				// Runs even when nothing was downloaded; deleteFile then just reports that there
				// was no file.
				deleteFile(FILE_NAME);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(RestoreActivity.this, "file delete error", Toast.LENGTH_LONG).show();
			}
		}
	}
}
