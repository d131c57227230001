/*
 * Builds a JSON backup of the user's profile settings and daily weight records and saves it to
 * external storage, Dropbox or Google Drive. The three image buttons store one choice in
 * backupType, and the backup button dispatches on that choice. Every path first writes the JSON to
 * FILE_NAME in app-private storage through createBackupFile. It then copies or uploads that file
 * and deletes the private copy. Dropbox sign-in resumes in onResume, while Google account choice
 * and consent resume in onActivityResult. The Dropbox session lives in mApi, and the Google
 * credential and Drive client live in static fields that the upload tasks read.
 */
package jp.co.lanrevo.android.weightControl;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.WeightPreference;
import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;
import jp.co.lanrevo.android.weightControl.task.BackupTask;
import jp.co.lanrevo.android.weightControl.util.ExternalDirUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * バックアップ画面
 *
 */
public class BackupActivity extends BackupRestoreBaseActivity implements BackupTask.OnBackupFinishListener {
    // バックアップパス
    /** バックアップファイル名 */
    public static final String FILE_NAME = "WeightControl.json";
    /** フォルダ名 */
    public static final String FOLDER_NAME = "WeightControl";

    // ===========================================================================
    // DropBox用定数変数
    // アプリごとに入力必要
    // ===========================================================================
    // アプリに設定していたAccess Type
    private final static Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

    /** DropboxAPI */
    private DropboxAPI<AndroidAuthSession> mApi;
    // ===========================================================================
    // GooleDrive用定数変数
    // ===========================================================================
    /** Account選択ID */
    private static final int REQUEST_ACCOUNT_PICKER = 1;
    /** 権限承認ID */
    private static final int REQUEST_AUTHORIZATION = 2;
    /** GoogleAPI */
    private static GoogleAccountCredential credential;
    /** Drive */
    private static Drive service;
    // ===========================================================================

    /** 保存種別：SD カード */
    private static final int SDCARD = 0;
    /** 保存種別：DropBox */
    private static final int DROPBOX = 1;
    /** 保存種別：GoogleDrive */
    private static final int GOOGLE_DRIVE = 2;

    /**
     * Holds SDCARD, DROPBOX or GOOGLE_DRIVE. Only changeCheckbox writes it, and doBackup reads it.
     * It is 0 (SDCARD) until onCreate makes its last call.
     */
    private int backupType;
    /**
     * The content view is set before super.onCreate, so the layout is in place before the base
     * class and the findViewById calls below run. The method then builds the Dropbox session and
     * Google credential, wires the buttons, and starts with the SD card target selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.backup_activity);
        super.onCreate(savedInstanceState);

        // Records a screen view for analytics, labelled with this screen's string resource.
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().trackView(getString(R.string.BackupActivity));

        // ===========================================================================
        // DropBox
        // ===========================================================================
        AppKeyPair appKeyPair = new AppKeyPair(
                getString(R.string.db_app_key), getString(R.string.db_secret_key));
        // APP_FOLDER access limits the session to the app's own Dropbox folder, so the "/" +
        // FILE_NAME upload path lands at that folder's root.
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
        // The same mApi instance carries the whole Dropbox flow: saveDropbox starts
        // authentication, onResume finishes it, and UploadFileTask uploads and then unlinks.
        mApi = new DropboxAPI<AndroidAuthSession>(session);
        // ===========================================================================

        // GoogleAccountCredentialオブジェクトを生成
        credential = GoogleAccountCredential.usingOAuth2(
                BackupActivity.this,
                DriveScopes.DRIVE);

        // Each of the three target buttons only changes the selection. Nothing is saved until the
        // backup button is pressed.
        ImageButton sdcardBtn = (ImageButton)this.findViewById(R.id.btn_sdcard);
        sdcardBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeCheckbox(BackupActivity.SDCARD);
            }
        });

        ImageButton dropboxBtn = (ImageButton)this.findViewById(R.id.btn_dropbox);
        dropboxBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeCheckbox(BackupActivity.DROPBOX);
            }
        });

        ImageButton googleDriveBtn = (ImageButton)this.findViewById(R.id.btn_google_drive);
        googleDriveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeCheckbox(BackupActivity.GOOGLE_DRIVE);
            }
        });

        // Runs the backup for whichever target is selected when the button is pressed.
        ImageButton backupBtn = (ImageButton)this.findViewById(R.id.btn_backup);
        backupBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackup();
            }
        });

        Button createDBAccount = (Button)this.findViewById(R.id.btn_dropbox_account_create);
        createDBAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account-creation address from resources in an external viewer. The
                // Google Drive button below does the same with its own resource.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.create_db_url)));
                startActivity(intent);
            }
        });

        Button createGDAccount = (Button)this.findViewById(R.id.btn_google_drive_account_create);
        createGDAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.create_gd_url)));
                startActivity(intent);
            }
        });

        // Starting with SDCARD makes the check images match backupType from the first frame.
        this.changeCheckbox(BackupActivity.SDCARD);
    }

    /**
     * Runs on every resume, but the Dropbox branch acts only when returning from a successful
     * startAuthentication. On an ordinary resume authenticationSuccessful is false and nothing
     * happens.
     */
    public void onResume() {
        super.onResume();

        // =========================================================================
        // DropBox
        // =========================================================================
        AndroidAuthSession session = mApi.getSession();
        if (session.authenticationSuccessful()) {
            try {
                // finishAuthentication must run before any API call on the session. Only after it
                // succeeds does the overwrite confirmation appear.
                session.finishAuthentication();
                this.uploadDropbox();
            } catch (IllegalStateException e) {
                // A failed completion is only logged (with an empty tag). No upload is offered and
                // the user must press backup again.
                Log.i("", "Error authenticating", e);
            }
        }
        // =========================================================================
    }

    /**
     * Handles the two Google Drive request codes. Any other request code falls through untouched.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // GoogleDrive用 アカウント選択用
        switch ( requestCode ) {
          case REQUEST_ACCOUNT_PICKER:
              // A cancelled picker, or one with no extras, ends the flow silently. No Drive client
              // is built and no dialog appears.
              if( resultCode == RESULT_OK && data != null && data.getExtras() != null ) {
                String accountName =
                      data.getStringExtra( AccountManager.KEY_ACCOUNT_NAME );
                if( accountName != null ) {
                  credential.setSelectedAccountName( accountName );
                  // The client goes into the static service field, which UploadGoogleDriveTask
                  // reads on its background thread. So the account must be chosen here before any
                  // upload starts.
                  service = getDriveService( credential );
                  this.uploadGoogleDrive();
                }
              }
              break;
          case REQUEST_AUTHORIZATION:
              // Returning from the consent screen reopens the overwrite confirmation whatever
              // resultCode is. The upload itself then calls getToken again.
              this.uploadGoogleDrive();
              break;
        }
      }

    /**
     * 保存先切替の処理
     * (同時に1つのみのチェックになります)
     * @param type
     */
    private void changeCheckbox(int type) {
        // Every image is reset to off before one is set on, so at most one shows as checked. A
        // type outside the three cases still becomes backupType but leaves all three off.
        this.backupType = type;

        ImageButton sdcardBtn = (ImageButton)this.findViewById(R.id.btn_sdcard);
        ImageButton dropboxBtn = (ImageButton)this.findViewById(R.id.btn_dropbox);
        ImageButton googleDriveBtn = (ImageButton)this.findViewById(R.id.btn_google_drive);

        sdcardBtn.setImageResource(R.drawable.btn_checkbox_off);
        dropboxBtn.setImageResource(R.drawable.btn_checkbox_off);
        googleDriveBtn.setImageResource(R.drawable.btn_checkbox_off);

        switch (type) {
        case SDCARD:
            sdcardBtn.setImageResource(R.drawable.btn_checkbox_on);
            break;

        case DROPBOX:
            dropboxBtn.setImageResource(R.drawable.btn_checkbox_on);
            break;

        case GOOGLE_DRIVE:
            googleDriveBtn.setImageResource(R.drawable.btn_checkbox_on);
            break;
        }
    }

    /**
     * バックアップの実処理を行う
     */
    private void doBackup() {
        // Only the three known types lead anywhere. Any other value makes the backup button do
        // nothing.
        switch (this.backupType) {
        case SDCARD:
            this.saveSdcard();
            break;

        case DROPBOX:
            this.saveDropbox();
            break;

        case GOOGLE_DRIVE:
            this.saveGoogleDrive();
            break;
        }
    }

    /**
     * json情報作成
     * @return true:正常 false:異常
     */
    private boolean createBackupFile() {
        // Reads the basic-info JSON string from WeightPreference and renames and reformats its
        // fields into the output schema. It adds per-day record keys, then writes the result to
        // FILE_NAME. Only IO and JSON errors turn into a false return. Number parsing or index
        // errors from badly shaped stored values are not caught and reach the caller.
        boolean result = true;

        try {
            // 出力用のJsonObjectを構築
            JSONObject newBasicPrefJson = new JSONObject();

            WeightPreference pref = WeightPreference.getInstance(this);
            String basicPref = pref.getBasicInfo();
            JSONObject basicPrefJson = new JSONObject(basicPref);

            // 性別
            int sex = basicPrefJson.getInt("SEX");
            // Any positive SEX value becomes 1. Zero or negative becomes 0.
            if (sex > 0)
                sex = 1;
            else
                sex = 0;
            newBasicPrefJson.put("SexData", sex);

            // 生年月日
            String[] dateOfBirthList = basicPrefJson.getString("BIRTH_DATE").split("-");
            // BIRTH_DATE must split on "-" into at least three parts. Month and day are
            // zero-padded, so "1990-3-7" becomes 19900307. The year is used as it stands.
            if (dateOfBirthList[1].length() < 2) dateOfBirthList[1] = "0" + dateOfBirthList[1];
            if (dateOfBirthList[2].length() < 2) dateOfBirthList[2] = "0" + dateOfBirthList[2];
            newBasicPrefJson.put("DateOfBirth", Integer.valueOf(dateOfBirthList[0] + dateOfBirthList[1] + dateOfBirthList[2]));

            // 身長
            newBasicPrefJson.put("HeightData", Double.valueOf(basicPrefJson.getString("HEIGHT")));

            // 最初の体重・体脂肪率
            String startWeight = basicPrefJson.getString("EARLY_WEIGHT");
            StringBuffer startWeightBuffer = new StringBuffer(startWeight);
            // EARLY_WEIGHT is held as digits with two implied decimals. A dot goes before the last
            // two characters, so "6550" becomes "65.50", which is 65.5. A one-character value
            // gives a negative offset and throws.
            newBasicPrefJson.put("StartWeight", Double.valueOf(startWeightBuffer.insert(startWeight.length()-2, ".").toString()));

            String startBodyFatPercentage = basicPrefJson.getString("EARLY_BODY_FAT_PERCENTAGE");
            StringBuffer startBodyFatPercentageBuffer = new StringBuffer(startBodyFatPercentage);
            // Body fat has one implied decimal: "225" becomes "22.5". A single digit "5" becomes
            // ".5", which parses as 0.5.
            newBasicPrefJson.put("StartBodyFatPercentage", Double.valueOf(startBodyFatPercentageBuffer.insert(startBodyFatPercentage.length()-1, ".").toString()));

            // 目標体重
            String targetWeight = basicPrefJson.getString("TARGET_WEIGHT");
            StringBuffer targetWeightBuffer = new StringBuffer(targetWeight);
            // Same two-decimal rule as StartWeight, so "5800" gives 58.0.
            newBasicPrefJson.put("TargetWeight", Double.valueOf(targetWeightBuffer.insert(targetWeight.length()-2, ".").toString()));

            // 画面設定
            Boolean isHidePopup = !(basicPrefJson.getBoolean("POPUP"));
            // The stored flag means "show" and the output means "hide", so the value is inverted.
            // POPUP true is written as IsHidePopUp false. INFOMATION_MESSAGE is treated the same
            // way just below.
            newBasicPrefJson.put("IsHidePopUp", isHidePopup);
            Boolean isHideInfoBar = !(basicPrefJson.getBoolean("INFOMATION_MESSAGE"));
            newBasicPrefJson.put("IsHideInfoBar", isHideInfoBar);
            // RECORD_SETTING and KEY_50G_SETTING are copied without inversion.
            Boolean isOneInput = basicPrefJson.getBoolean("RECORD_SETTING");
            newBasicPrefJson.put("IsOneInput", isOneInput);
            Boolean isWeightSelect = basicPrefJson.getBoolean("KEY_50G_SETTING");
            newBasicPrefJson.put("IsWeightSelect", isWeightSelect);

            // ------- 記録情報 -------
            // 記録情報の取得
            List<WeightRecordData> recordDataList = BackupTask.getRecordData(this);
            // 記録情報の詳細
            for (WeightRecordData record : recordDataList) {
                // 朝体重
                if  (record.getMorningWeight(this) != 0) {
                    // A zero morning weight means nothing was entered, and no key is written for
                    // it. Otherwise the value's decimal string gets a dot before its last two
                    // characters, as StartWeight does.
                    String weightData = String.valueOf(record.getMorningWeight(this));
                    StringBuffer weightDataBuffer = new StringBuffer(weightData);
                    weightData = weightDataBuffer.insert(weightData.length()-2, ".").toString();
                    // Each day gets its own key, with the record date passed through convertMonth
                    // appended: a 20240015 record (15 January) is written as WeightData20240115.
                    // If two records share a date, only the later value remains.
                    newBasicPrefJson.put("WeightData" + convertMonth(Integer.valueOf(record.getRecordDate())), Double.valueOf(weightData));
                }
                // 朝体脂肪
                if  (record.getMorningBodyFat() != 0) {
                    // Body fat values take one implied decimal, like StartBodyFatPercentage. A
                    // zero value writes no key.
                    String bodyFat = String.valueOf(record.getMorningBodyFat());
                    StringBuffer bodyFatBuffer = new StringBuffer(bodyFat);
                    bodyFat = bodyFatBuffer.insert(bodyFat.length()-1, ".").toString();
                    newBasicPrefJson.put("BodyFatPercentage" + convertMonth(Integer.valueOf(record.getRecordDate())), Double.valueOf(bodyFat));
                }
                // 夜体重
                if  (record.getEveningWeight(this) != 0) {
                    String weightData = String.valueOf(record.getEveningWeight(this));
                    StringBuffer weightDataBuffer = new StringBuffer(weightData);
                    weightData = weightDataBuffer.insert(weightData.length()-2, ".").toString();
                    // Evening readings use the same scaling as the morning ones but are written
                    // under the Night-prefixed keys.
                    newBasicPrefJson.put("NightWeightData" + convertMonth(Integer.valueOf(record.getRecordDate())), Double.valueOf(weightData));
                }
                // 夜体脂肪
                if  (record.getEveningBodyFat() != 0) {
                    String bodyFat = String.valueOf(record.getEveningBodyFat());
                    StringBuffer bodyFatBuffer = new StringBuffer(bodyFat);
                    bodyFat = bodyFatBuffer.insert(bodyFat.length()-1, ".").toString();
                    newBasicPrefJson.put("NightBodyFatPercentage" + convertMonth(Integer.valueOf(record.getRecordDate())), Double.valueOf(bodyFat));
                }
                // コメント
                if  (record.getComment() != null && record.getComment().length() > 0) {
                    // Only a non-null, non-empty comment is written. An empty comment leaves no
                    // key for that day.
                    newBasicPrefJson.put("Comment" + convertMonth(Integer.valueOf(record.getRecordDate())), record.getComment());
                }
                // アイコン
                if  (record.getEventIcons() != null) {
                    // Icons are "/"-separated tokens of the form "Event<n>". If the first token is
                    // "None" or empty, none of the day's icons are written. "Event0/Event3" gives
                    // IconId 1 and IconId2_ 4.
                    String[] splitIcon = record.getEventIcons().split("/");
                    if  (!splitIcon[0].equals("None") && splitIcon[0].length() > 0)
                    {
                        // 1つ目アイコン
                        if  (splitIcon.length > 0) {
                            // What remains after removing "Event" must parse as an integer.
                            // Otherwise NumberFormatException escapes, because it is not among the
                            // caught exceptions.
                            Integer icon = Integer.valueOf(splitIcon[0].replace("Event", ""));
                            newBasicPrefJson.put("IconId" + convertMonth(Integer.valueOf(record.getRecordDate())), convertIcon(icon));
                        }
                        // 2つ目アイコン
                        if  (splitIcon.length > 1) {
                            // The second and third icons use the keys "IconId2_" and "IconId3_".
                            // Any tokens after the third are ignored.
                            Integer icon = Integer.valueOf(splitIcon[1].replace("Event", ""));
                            newBasicPrefJson.put("IconId2_" + convertMonth(Integer.valueOf(record.getRecordDate())), convertIcon(icon));
                        }
                        // 3つ目アイコン
                        if  (splitIcon.length > 2) {
                            Integer icon = Integer.valueOf(splitIcon[2].replace("Event", ""));
                            newBasicPrefJson.put("IconId3_" + convertMonth(Integer.valueOf(record.getRecordDate())), convertIcon(icon));
                        }
                    }
                }
            }

            // 記録始めた日付
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
            // The start date comes back in milliseconds and is formatted as yyyyMMdd in the
            // default time zone. SimpleDateFormat's MM is already 1-based, so this value is not
            // passed through convertMonth.
            long dateOfMeasurementLong = WeightDB.getStartDate(this);
            newBasicPrefJson.put("DateOfMeasurement", Integer.valueOf(format.format(new Date(dateOfMeasurementLong))));

            // MODE_PRIVATE replaces any earlier file of the same name in getFilesDir(). The SD
            // copy and both upload tasks read the file from there by FILE_NAME.
            FileOutputStream outStream = openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(outStream);
            // toString(4) pretty-prints with four-space indents. OutputStreamWriter uses the
            // platform default charset, which is UTF-8 on Android.
            writer.write(newBasicPrefJson.toString(4));
            writer.flush();
            // Closing the writer also closes outStream.
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    /**
     * アイコンIDの管理を1からにするためのメソッド
     * @param id
     * @return
     */
    private int convertIcon(int id)
    {
        // Shifts ids 0 to 9 up by one to make them 1-based, so 0 becomes 1 and 9 becomes 10. Ids
        // outside that range pass through unchanged, so 12 stays 12.
        int newId = id;

        switch(id)
        {
        case 0:
            newId = 1;
            break;
        case 1:
            newId = 2;
            break;
        case 2:
            newId = 3;
            break;
        case 3:
            newId = 4;
            break;
        case 4:
            newId = 5;
            break;
        case 5:
            newId = 6;
            break;
        case 6:
            newId = 7;
            break;
        case 7:
            newId = 8;
            break;
        case 8:
            newId = 9;
            break;
        case 9:
            newId = 10;
            break;
        }

        return newId;
    }
    /**
     * 月情報を+1月して取得するメソッド
     * @param dateInt
     * @return
     */
    private int convertMonth(Integer dateInt) {
        // The DB's yyyyMMdd has a 0-based month (WeightDB.getFormatedDate takes Calendar.MONTH);
        // adding 100 shifts the month field alone to the file's 1-based month, so 20240031 gives
        // 20240131 and every day keeps its own date.
        return dateInt + 100;
    }

    /* (非 Javadoc)
     * @see jp.co.lanrevo.android.weightControl.BackupRestoreBaseActivity#showProcessDialog(int)
     */
    @Override
    protected void showProcessDialog(final int id) {
        // Integer.MIN_VALUE is treated as "no dialog" and returns before touching the current one.
        if (id == Integer.MIN_VALUE) {
            return;
        }
        // The inherited dialog field is replaced, so the previous dialog is dismissed first.
        // dialogID records which one is now showing.
        this.dialogDismiss();
        dialog = new Dialog(this, R.style.Theme_CustomDialog);
        this.dialogID = id;
        switch(id)
        {
        case DIALOG_CHECK_DIALOG:
            dialog.setContentView(R.layout.backup_check_dialog);
            Button checkOk = (Button)dialog.findViewById(R.id.backup_check_yes);
            Button checkNo = (Button)dialog.findViewById(R.id.backup_check_no);
            checkOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Confirming here is what starts BackupTask through processStart. Declining
                    // only closes the dialog.
                    processStart();
                }
            });
            checkNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            break;
        case DIALOG_PROCESS_ERROR:
            dialog.setContentView(R.layout.backup_error_dialog);
            Button errorCloseBtn = (Button)dialog.findViewById(R.id.backupErrorClose);
            errorCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDismiss();
                }
            });
            break;
        case DIALOG_PROCESS_END:
            dialog.setContentView(R.layout.backup_end_dialog);
            Button close = (Button)dialog.findViewById(R.id.BackupClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDismiss();
                    // The completion dialog's close button also finishes the activity. The error
                    // and missing-SD dialogs only dismiss.
                    finish();
                }
            });
            break;
            // SDカード無し
        case DIALOG_SD_EMPTY:
            dialog.setContentView(R.layout.backup_sd_missing_dialog);
            Button sdClose = (Button)dialog.findViewById(R.id.BackupSdClose);
            sdClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDismiss();
                }
            });
            break;

        default:
            // An id with no case throws before show() is called.
            throw new IllegalArgumentException(
                    "サポート外のダイアログ種別です id->"+ id);
        }
        dialog.show();
    }

    @Override
    public void backupFinishListener(boolean success) {
        // Callback from BackupTask once its work is done. success picks the completion dialog or
        // the error dialog.
        if (success){
            showProcessDialog(DIALOG_PROCESS_END);
        } else {
            showProcessDialog(DIALOG_PROCESS_ERROR);
        }

    }

    @Override
    protected void processStart() {
        // The task receives this activity, which implements OnBackupFinishListener, so
        // backupFinishListener gets the result. The Object argument is only a placeholder
        // parameter.
        BackupTask task = new BackupTask(this);
        task.execute(new Object());

    }

    // ===========================================================================
    // SDカード対応処理
    // ===========================================================================
    private void saveSdcard()
    {
        // First step of the SD card path: confirm the overwrite, then run runSdcardBackup.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(BackupActivity.this);
        builder.setTitle("SDカードへバックアップ");
        builder.setMessage("既存のバックアップは上書きされますがよろしいですか。");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The backup runs right in this click handler on the UI thread, not in a
                // background task.
                runSdcardBackup();
            }
        });
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    private void runSdcardBackup()
    {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(BackupActivity.this);
        builder.setTitle("SDカードへバックアップ");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Short-circuit order matters. The copy is attempted only after the JSON was written, so
        // if createBackupFile fails, moveToSdcard, and its deleteFile call, do not run.
        if (this.createBackupFile() && this.moveToSdcard()) {
            builder.setMessage("バックアップファイルの作成が完了しました。");
        } else {
            builder.setMessage("バックアップファイルの作成に失敗しました。");
        }

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Copies the private file to <preferred storage dir>/backups/WeightControl/WeightControl.json,
     * overwriting any existing copy. The private file is deleted afterwards whether or not the
     * copy worked. A missing or unwritable card shows up as FileNotFoundException and gives false.
     */
    private boolean moveToSdcard() {
        boolean result = true;

        File inputFile = new File(getFilesDir(), BackupActivity.FILE_NAME);

        // バックアップ先
        String exDir = ExternalDirUtils.getPreferredStorageDir();
        exDir = exDir + "/backups/" + BackupActivity.FOLDER_NAME + "/";
        File outputFile = new File(exDir, BackupActivity.FILE_NAME);

        FileInputStream iStream;
        FileOutputStream oStream;
        FileChannel iChannel;
        FileChannel oChannel;
        // SDカードが無い時の対策
        try {
            // The mkdirs result is ignored. If the folder cannot be made, the failure surfaces
            // when the output stream is opened.
            new File(exDir).mkdirs();

            iStream = new FileInputStream(inputFile);
            iChannel = iStream.getChannel();
            oStream = new FileOutputStream(outputFile);
            oChannel = oStream.getChannel();

            // One transferTo call copies from offset 0 for the input's whole current size.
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

        try {
            // deleteFile returns false rather than throwing when the file is absent. The catch
            // only logs.
            deleteFile(FILE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // ===========================================================================
    // DropBox対応処理
    // ===========================================================================
    private void saveDropbox()
    {
        // Dropbox authentication needs the network, so it starts only when an active connection
        // reports connected. startAuthentication leaves for the Dropbox sign-in screen, and the
        // flow continues in onResume.
        final ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if(nInfo != null && nInfo.isConnected()){
            mApi.getSession().startAuthentication(BackupActivity.this);
        } else {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(BackupActivity.this);
            builder.setTitle("ネットワークエラー");
            builder.setMessage("通信状況をご確認の上、再度お試しください");
            // A null listener means OK just closes the alert, and nothing else is attempted.
            builder.setPositiveButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Shown after authentication completes. OK starts UploadFileTask. Cancel unlinks the session,
     * so the next attempt must sign in again.
     */
    private void uploadDropbox()
    {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(BackupActivity.this);
        builder.setTitle("Dropboxへバックアップ");
        builder.setMessage("既存のバックアップは上書きされますがよろしいですか。");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UploadFileTask task = new UploadFileTask();
                task.execute();
            }
        });
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mApi.getSession().unlink();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Shows a modal progress dialog while it builds and uploads the JSON. It then reports the
     * result, deletes the private file, and unlinks the session. Because of that last step, every
     * Dropbox backup starts with a fresh authentication.
     */
    public class UploadFileTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        /**
         * Starts true in onPreExecute. Any failed step sets it false, and onPostExecute picks its
         * message from it.
         */
        private boolean status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.status = true;

            this.progressDialog = new ProgressDialog(BackupActivity.this);
            this.progressDialog.setMessage("アップロード中...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Unlike the SD path, the JSON is built here on the background thread. A false result
            // skips the upload and counts as failure.
            if (createBackupFile()) {
                InputStream inputStream =null;
                try {
                    File file = getFileStreamPath(FILE_NAME);
                    inputStream = new FileInputStream(file);

                    String path = "/" + FILE_NAME;
                    // putFileOverwrite replaces any existing file at that path. The length comes
                    // from the local file, and no progress listener is passed.
                    mApi.putFileOverwrite(path, inputStream, file.length(), null);

                } catch (DropboxUnlinkedException e) {
                    // The Dropbox link has been removed.
                    this.status = false;
                    return null;
                } catch (DropboxException e) {
                    // Something else went wrong.
                    this.status = false;
                    return null;
                } catch (FileNotFoundException e) {
                    this.status = false;
                    return null;
                } finally {
                    // The finally block closes the stream even after the early returns. A failure
                    // to close is ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                this.status = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            this.progressDialog.dismiss();

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(BackupActivity.this);
            builder.setTitle("Dropbox");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            if (this.status) {
                builder.setMessage("バックアップの作成が完了しました。");
            } else {
                builder.setMessage("バックアップファイルのアップロードに失敗しました。");
            }
            AlertDialog alert = builder.create();
            alert.show();

            try {
                // The private JSON is removed on success and failure alike.
                deleteFile(FILE_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AndroidAuthSession session = mApi.getSession();
            // Unlinking clears the stored authorization, so onResume will not find a successful
            // authentication again until the user signs in anew.
            session.unlink();
        }
    }

    // ===========================================================================
    // Google Drive対応
    // ===========================================================================
    /**
     * Google Driveへの保存処理
     */
    private void saveGoogleDrive()
    {
        // The network check mirrors saveDropbox. With a connection the account picker opens, and
        // onActivityResult continues with REQUEST_ACCOUNT_PICKER.
        final ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if(nInfo != null && nInfo.isConnected()){
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        } else {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(BackupActivity.this);
            builder.setTitle("ネットワークエラー");
            builder.setMessage("通信状況をご確認の上、再度お試しください");
            builder.setPositiveButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Google Driveサービスの取得
     * @param credential
     * @return
     */
    private Drive getDriveService( GoogleAccountCredential credential ) {
        // The credential is passed as the request initializer, so every Drive call made through
        // the returned client is authorized for the selected account.
        return new Drive.Builder( AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
           .build();
    }
    /**
     * Google Driveへアップロード処理
     */
    private void uploadGoogleDrive()
    {
        // OK starts UploadGoogleDriveTask. Cancel only dismisses. Unlike Dropbox, the chosen
        // account stays set on the static credential.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(BackupActivity.this);
        builder.setTitle("Google Driveへバックアップ");
        builder.setMessage("既存のバックアップは上書きされますがよろしいですか。");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UploadGoogleDriveTask task = new UploadGoogleDriveTask();
                task.execute();
            }
        });
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Google Driveへバックアップ処理
     */
    public class UploadGoogleDriveTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private boolean status;
        /**
         * Set when the consent screen has been launched. That run is then neither reported as
         * success nor as failure, because onActivityResult restarts the flow.
         */
        private boolean retry;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.status = true;
            this.retry = false;

            this.progressDialog = new ProgressDialog(BackupActivity.this);
            this.progressDialog.setMessage("バックアップ中...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (createBackupFile()) {
                // getToken runs before any Drive request. A missing consent then raises
                // UserRecoverableAuthException before anything on Drive changes.
                try {
                // --------------------------------
                // Accessトークン取れるか？
                // --------------------------------
                credential.getToken();

                // --------------------------------
                // WeightControlフォルダある？
                // --------------------------------
                com.google.api.services.drive.model.File g_Folder;
                // Looks only in the root for a non-trashed folder titled WeightControl. If several
                // match, the first returned is used.
                FileList fileList = service.files().list()
                 .setQ("mimeType = 'application/vnd.google-apps.folder' AND 'root' in parents AND title = 'WeightControl' AND trashed = false")
                 .execute();
                if (fileList.getItems().size() > 0 ) {
                    // WeightControlフォルダ発見
                    g_Folder = fileList.getItems().get( 0 );
                } else {
                    // WeightControlフォルダどこにもない
                    // Google Driveにフォルダの作成
                    com.google.api.services.drive.model.File folder =
                      new com.google.api.services.drive.model.File();
                    folder.setTitle("WeightControl");
                    folder.setMimeType("application/vnd.google-apps.folder");
                    // No parent is set, so the new folder is created in the Drive root, where the
                    // query above will find it next time.
                    g_Folder = service.files().insert(folder).execute();
                }
                // --------------------------------
                // WeightControl.jsonファイルある？
                // --------------------------------
                FileList backupFileList = service.files().list()
                    .setQ("'" + g_Folder.getId() +
                       "' in parents AND title = 'WeightControl.json' AND trashed = false")
                       .execute();
                // An existing backup is moved to the trash, not deleted outright. The trashed =
                // false filter then skips it on later runs. Only the first match is trashed.
                if( backupFileList.getItems().size() > 0 ) {
                    // WeightControl.json削除
                    com.google.api.services.drive.model.File file = backupFileList.getItems().get( 0 );
                    service.files().trash( file.getId() ).execute();
                }

                // ---------------------------------
                // WeightControl.jsonファイルの登録
                // ---------------------------------
                ParentReference parent = new ParentReference();
                // Linking the new file to the folder's id places it inside WeightControl instead
                // of the root.
                parent.setId( g_Folder.getId() );
                List<ParentReference> parents = new ArrayList<ParentReference>();
                parents.add( parent );
                com.google.api.services.drive.model.File file =
                    new com.google.api.services.drive.model.File();
                file.setParents( parents );
                file.setTitle( "WeightControl.json" );
                file.setOriginalFilename( "WeightControl.json" );
                file.setMimeType( "application/json" );
                java.io.File fileContent = getFileStreamPath(FILE_NAME);
                // The upload body is the private file just written by createBackupFile, sent as
                // application/json.
                FileContent mediaContent = new FileContent( "application/json", fileContent );
                service.files().insert(file, mediaContent).execute();
                } catch ( UserRecoverableAuthException e ) {
                    // The consent intent is launched, the run is marked as failed, and retry is
                    // set. The result dialog is suppressed and REQUEST_AUTHORIZATION brings the
                    // user back to the confirmation.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    this.status = false;
                    this.retry = true;
                } catch ( GoogleAuthException e ) {
                    e.printStackTrace();
                    this.status = false;
                } catch ( IOException e ) {
                    e.printStackTrace();
                    this.status = false;
                }
            } else {
                this.status = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            this.progressDialog.dismiss();

            // On a retry no alert appears, because the consent screen is already taking over.
            if (!this.retry) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(BackupActivity.this);
                builder.setTitle("Google Drive");
                builder.setPositiveButton("OK", null);
                if (this.status) {
                    builder.setMessage("バックアップが完了しました。");
                } else {
                    builder.setMessage("バックアップに失敗しました。");
                }
                AlertDialog alert = builder.create();
                alert.show();
            }
            try {
                // The private file is deleted even on retry. The next upload rebuilds it through
                // createBackupFile.
                deleteFile(FILE_NAME);
            } catch (Exception e) {
                e.printStackTrace();
                // A delete failure is also shown briefly to the user as a toast.
                Toast.makeText(BackupActivity.this, "file delete error",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    // ===========================================================================
}
