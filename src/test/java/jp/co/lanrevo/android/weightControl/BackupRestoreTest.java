/*
 * Runs the backup and restore screens end to end under Robolectric. There are three targets: a
 * JSON file on the SD card, a Dropbox app folder and Google Drive, plus an older tab-separated
 * format in a hidden folder. All of them live under a per-test temporary folder. Each success test
 * seeds the database with register(), backs up, damages the data with spoil(), restores, and then
 * checks it with assertRestored(), so spoil must change values that assertRestored looks at.
 * Screen helpers open a child screen from a basic info row, tap buttons and pump the main looper
 * while background jobs run; confirm() presses OK on the question and waits for the dialog that
 * reports the outcome.
 */
package jp.co.lanrevo.android.weightControl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import jp.co.lanrevo.android.weightControl.db.WeightContentProvider;
import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.WeightPreference;
import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Backup and restore from the Backup and Restore rows of the basic info screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * A new folder for each test, deleted afterwards, so backup files written by one test never
     * reach the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root handed to the emulated external storage in setUp; every backup path the tests expect is
     * built from it.
     */
    File sd;
    /**
     * The application context the app code also uses, so rows and preferences written here are the
     * ones the screens read.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Taken when JUnit creates the instance for a test; spoil writes a day at this date and
     * assertRestored compares the restored start date with it.
     */
    Calendar today = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        // The SD card, and under it the Dropbox and Google Drive stand-in folders, per test.
        sd = tmp.newFolder("sd");
        // Points Environment's external storage at the temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        // Storage has to report mounted; oldFormatRestoreErrors switches it to MEDIA_REMOVED to
        // get the no-card message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WeightPreference.getInstance(ctx).close(); // the app's singleton outlives a test
    }

    @After
    public void tearDown() {
        // dropboxErrors points this property at a plain file to make the upload fail; clearing it
        // here keeps later tests from inheriting that failure.
        System.clearProperty("dropbox.dir");
        // Closed again so the next test's setUp does not find this test's preference state.
        WeightPreference.getInstance(ctx).close();
    }

    // ---- data ----

    void register() {
        // Seeds a registered user. Weights are in hundredths of a kilogram and body fat in tenths
        // of a percent, so 6550 becomes 65.5 and 223 becomes 22.3 in the JSON backup.
        ContentValues v = new ContentValues();
        v.put("SEX", 1);
        v.put("BIRTH_DATE", "1980-1-31");
        v.put("HEIGHT", 170);
        v.put("EARLY_WEIGHT", 6550);
        v.put("EARLY_BODY_FAT_PERCENTAGE", 223);
        v.put("TARGET_WEIGHT", 6000);
        // POPUP false is written to the JSON as IsHidePopUp true, so the flag is inverted between
        // the two.
        v.put("POPUP", false);
        v.put("KEY_50G_SETTING", true);
        // Values go to a temporary copy of the basic info and reach the stored copy only on
        // commit.
        WeightDB.updateTempBasicInfo(ctx, v);
        // Asserting the commit stops the test early, rather than letting later checks run against
        // unregistered data.
        assertTrue(WeightDB.commitTempBasicInfo(ctx));
        WeightDB.setBasicInfoConfirmPreference(ctx, "REGIST_ALL", true);
        // Months as the DB keeps them (Calendar.MONTH): 5 January, 31 March, 31 December.
        day(2024, 0, 5, "6485", "221", "Event0/Event9", "new year");
        // The empty body fat, icon and comment come back as 0 and empty strings, which gives "6400
        // 0  " with two trailing spaces in assertRestored.
        day(2024, 2, 31, "6400", "", "", "");
        day(2024, 11, 31, "6300", "200", "", "end");
    }

    /**
     * Writes one day's record; obtainContentValues takes the year, the 0-based month and the day
     * of that record.
     */
    void day(int y, int m, int d, String weight, String fat, String icon, String comment) {
        ContentValues v = WeightDB.obtainContentValues(y, m, d);
        v.put("WEIGHT", weight);
        v.put("BODYFAT", fat);
        v.put("ICON", icon);
        v.put("COMMENT", comment);
        WeightDB.updateDaily(ctx, v);
    }

    /**
     * Null when there is no record for the date; otherwise morning weight, morning body fat, icons
     * and comment joined by single spaces, so one string compares all four fields.
     */
    String row(int y, int m, int d) {
        WeightRecordData w = WeightDB.getDaily(ctx, y, m, d);
        return w == null ? null : w.getMorningWeightForBackUp() + " " + w.getMorningBodyFat() + " "
                + w.getEventIcons() + " " + w.getComment();
    }

    /** Changes what a restore must bring back, and adds a day the backup does not have. */
    void spoil() {
        // Overwrites the two earlier days with other weights and blank fields, then adds 1 June
        // (month 5) and today, neither of which is in the backup.
        day(2024, 0, 5, "7000", "", "", "");
        day(2024, 2, 31, "7100", "", "", "");
        day(2024, 5, 1, "7200", "", "", "");
        day(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), "7777", "", "", "");
        // Reads the stored basic info back so that only height and popup differ from the
        // registered values when it is committed again.
        ContentValues v = WeightDB.getBasicInfo(ctx);
        v.put("HEIGHT", 180);
        v.put("POPUP", true);
        WeightDB.updateTempBasicInfo(ctx, v);
        WeightDB.commitTempBasicInfo(ctx);
        // A start date of 0 cannot fall on today, so the start-date check in assertRestored passes
        // only if the restore sets it again.
        WeightDB.setStartDate(ctx, 0L);
    }

    void assertRestored() {
        assertEquals("6485 221 Event0/Event9 new year", row(2024, 0, 5));
        assertEquals("6400 0  ", row(2024, 2, 31));
        assertEquals("6300 200  end", row(2024, 11, 31));
        // The days spoil added must be gone, which shows a restore replaces the day table rather
        // than merging into it.
        assertNull(row(2024, 5, 1));
        assertNull(row(2023, 12, 5));
        ContentValues b = WeightDB.getBasicInfo(ctx);
        assertEquals("1980-1-31", b.getAsString("BIRTH_DATE"));
        assertEquals(170, (int) b.getAsInteger("HEIGHT"));
        assertEquals(6550, (int) b.getAsInteger("EARLY_WEIGHT"));
        assertEquals(223, (int) b.getAsInteger("EARLY_BODY_FAT_PERCENTAGE"));
        assertEquals(6000, (int) b.getAsInteger("TARGET_WEIGHT"));
        assertEquals(1, (int) b.getAsInteger("SEX"));
        // Expects false because spoil stored true.
        assertFalse(b.getAsBoolean("POPUP"));
        // Only year, month and day are compared, so the time of day the restore ran does not
        // matter.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        assertEquals(f.format(today.getTime()), f.format(WeightDB.getStartDate(ctx)));
    }

    // ---- screens ----

    static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of emulated time, so posted
        // clicks, dialogs and results take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls at most 300 times with a 20 ms real sleep each time, which gives background threads
     * time to work while idle() runs what they post to the main thread.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int n = 0; n < 300 && !done.getAsBoolean(); n++) {
            Thread.sleep(20);
            idle();
        }
        // Asserting after the loop turns a timeout into a failed test instead of a silent pass.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen behind a row of the basic info screen. */
    static <T extends Activity> ActivityController<T> open(int rowButton, Class<T> expected) {
        // Builds the basic info screen and clicks the given row, which starts the child screen for
        // a result.
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        basic.findViewById(rowButton).performClick();
        idle();
        Intent i = shadowOf(basic).getNextStartedActivityForResult().intent;
        // Checks that the row leads to the expected screen before building it.
        assertEquals(expected.getName(), i.getComponent().getClassName());
        // The child is built from the intent the row sent, so its extras reach it as they would in
        // the app.
        return Robolectric.buildActivity(expected, i).setup();
    }

    static void tap(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            idle();
        }
    }

    /**
     * Idles first so a dialog that was just posted is showing; returns null when no alert was
     * shown, which googleDriveErrors relies on.
     */
    static AlertDialog alert() {
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Presses OK on the confirmation and waits for the result alert after the progress. */
    static AlertDialog confirm(String question) throws Exception {
        // Keeps the question dialog so the wait below can tell it apart from the dialog that
        // follows it.
        final AlertDialog asked = alert();
        assertEquals(question, message(asked));
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // ProgressDialog is a subclass of AlertDialog, so without the instanceof check the wait
        // would stop at the progress dialog shown while the job runs.
        waitFor(() -> alert() != asked && !(alert() instanceof ProgressDialog));
        return alert();
    }

    /**
     * The exact confirmation texts; confirm fails if the question shown differs from these.
     */
    static final String BACKUP_Q = "既存のバックアップは上書きされますがよろしいですか。";
    static final String RESTORE_Q = "現在のデータに上書きされますがよろしいですか。";

    static int checkbox(Activity a, int id) {
        // Reads which drawable resource the button's image was made from, so a checked box can be
        // told from an unchecked one.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The account picker's answer, as the host's account chooser gives it. */
    void pickAccount(Activity a, int resultCode) {
        // The backup or restore screen has just asked for a Google account; this reads that
        // request.
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // Only components are compared: the chooser built here for "com.google" accounts and the
        // one the screen started must target the same activity.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, true, null, null,
                null, null).getComponent(), picker.intent.getComponent());
        // Feeds the account name and type back as the chooser's result; googleDriveErrors sends
        // RESULT_CANCELED with the same extras and expects no dialog.
        shadowOf(a).receiveResult(picker.intent, resultCode,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com")
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
    }

    /**
     * Backs up to the default target, which sdCardBackupWritesTheFile shows is the SD card, and
     * returns the result message.
     */
    String backupSdCard() throws Exception {
        Activity b = open(R.id.Button_Backup, BackupActivity.class).get();
        tap(b, R.id.btn_backup);
        return message(confirm(BACKUP_Q));
    }

    // ---- jobs ----

    @Test
    public void sdCardBackupWritesTheFile() throws Exception {
        register();
        Activity b = open(R.id.Button_Backup, BackupActivity.class).get();
        // The SD card box starts checked.
        assertEquals(R.drawable.btn_checkbox_on, checkbox(b, R.id.btn_sdcard));
        tap(b, R.id.btn_dropbox);
        // Checking Dropbox unchecks the SD card, so only one target is selected at a time.
        assertEquals(R.drawable.btn_checkbox_off, checkbox(b, R.id.btn_sdcard));
        assertEquals(R.drawable.btn_checkbox_on, checkbox(b, R.id.btn_dropbox));
        // Switches back to the SD card before backing up.
        tap(b, R.id.btn_sdcard, R.id.btn_backup);
        assertEquals("バックアップファイルの作成が完了しました。", message(confirm(BACKUP_Q)));

        File file = new File(sd, "backups/WeightControl/WeightControl.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(1, json.getInt("SexData"));
        // The BIRTH_DATE text "1980-1-31" becomes the number 19800131.
        assertEquals(19800131, json.getInt("DateOfBirth"));
        assertEquals(65.5, json.getDouble("StartWeight"), 0);
        assertEquals(22.3, json.getDouble("StartBodyFatPercentage"), 0);
        assertEquals(60.0, json.getDouble("TargetWeight"), 0);
        assertTrue(json.getBoolean("IsHidePopUp"));
        // Each day under its own date with a 1-based month; icons counted from 1.
        assertEquals(64.85, json.getDouble("WeightData20240105"), 0);
        assertEquals(22.1, json.getDouble("BodyFatPercentage20240105"), 0);
        // "Event0" gives 1 and "Event9" gives 10 in the second icon key.
        assertEquals(1, json.getInt("IconId20240105"));
        assertEquals(10, json.getInt("IconId2_20240105"));
        assertEquals("new year", json.getString("Comment20240105"));
        assertEquals(64.0, json.getDouble("WeightData20240331"), 0);
        assertEquals(63.0, json.getDouble("WeightData20241231"), 0);
        // No key is written for days that were never recorded.
        assertFalse(json.has("WeightData20240401") || json.has("WeightData20240229"));
        // The backup goes only to the storage folder; no copy is left in the app's private files.
        assertFalse(new File(ctx.getFilesDir(), "WeightControl.json").exists());
    }

    @Test
    public void sdCardRestoreBringsBackTheBackup() throws Exception {
        // Backs up, spoils, restores from the SD card, then follows the result dialog on to the
        // record screen.
        register();
        backupSdCard();
        spoil();
        Activity r = open(R.id.Button_Restore, RestoreActivity.class).get();
        tap(r, R.id.btn_restore);
        AlertDialog done = confirm(RESTORE_Q);
        assertEquals("データの復元が完了しました。", message(done));
        assertRestored();

        // OK on the result dialog starts the record screen; the test replays that intent to build
        // it.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        Activity record = Robolectric.buildActivity(RecordActivity.class, next).setup().get();
        // Expects 65.50 on the record screen after the restore, although spoil had written 7777
        // for today.
        assertEquals("65.50", ((TextView) record.findViewById(R.id.TextViewWeight)).getText().toString());
    }

    @Test
    public void sdCardRestoreWorksWhereACommaIsTheDecimalPoint() throws Exception {
        register();
        backupSdCard();
        spoil();
        Locale locale = Locale.getDefault();
        // Under the German locale a comma is the decimal separator, so the restore must read
        // numbers such as 64.85 from the file without locale-dependent parsing.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity r = open(R.id.Button_Restore, RestoreActivity.class).get();
            tap(r, R.id.btn_restore);
            assertEquals("データの復元が完了しました。", message(confirm(RESTORE_Q)));
        } finally {
            // Restoring the default locale in finally keeps it from leaking into later tests, even
            // when an assertion fails.
            Locale.setDefault(locale);
        }
        assertRestored();
    }

    @Test
    public void sdCardRestoreWithoutAFileChangesNothing() throws Exception {
        // No backup is written first, so the file is missing; the restore must report the read
        // failure and leave the registered days as they were.
        register();
        Activity r = open(R.id.Button_Restore, RestoreActivity.class).get();
        tap(r, R.id.btn_restore);
        assertEquals("ファイルの読み込みに失敗しました。", message(confirm(RESTORE_Q)));
        assertEquals("6485 221 Event0/Event9 new year", row(2024, 0, 5));
    }

    /**
     * Writes the older format into the hidden ".WeightControl" folder as tab-separated key and
     * value pairs, one database row per line, ending with END_FLG.
     */
    void writeOldBackup(boolean withSettings) throws Exception {
        File dir = new File(sd, ".WeightControl");
        dir.mkdirs();
        if (withSettings) {
            // The settings file carries BACKUP_DATE, which the finish text quotes;
            // oldFormatRestoreErrors leaves this file out to get the nothing-to-restore message.
            Files.write(new File(dir, "preferenceData.txt").toPath(), ("BACKUP_DATE\t2013/4/1\tstartDate\t1357000000000"
                    + "\tSEX\t-1\tBIRTH_DATE\t1975-12-31\tHEIGHT\t160\tEARLY_WEIGHT\t5500\tEARLY_BODY_FAT_PERCENTAGE\t280"
                    + "\tTARGET_WEIGHT\t5000\tPOPUP\tfalse\tRECORD_SETTING\ttrue\tAPP_VERSION\t2.9"
                    + "\tKEY_50G_SETTING\tfalse\tINFOMATION_MESSAGE\ttrue").getBytes("UTF-8"));
        }
        // DATE holds a 0-based month, so 20130005 is 5 January 2013 and 20130231 is 31 March; the
        // backspace inside COMMENT comes back as a line break.
        Files.write(new File(dir, "dataBaseData.txt").toPath(), ("_id\t1\tDATE\t20130005\tWEIGHT\t5480\tEVENING_WEIGHT\t5490"
                + "\tBODYFAT\t275\tEVENING_BODYFAT\t0\tCOMMENT\tline1\bline2\tICON\tEvent3\n"
                + "_id\t2\tDATE\t20130231\tWEIGHT\t5470\tEVENING_WEIGHT\t0\tBODYFAT\t0\tEVENING_BODYFAT\t0"
                + "\tCOMMENT\tnull\tICON\tNone\nEND_FLG\ttrue").getBytes("UTF-8"));
    }

    /** Runs the old-format restore and returns the text of the dialog it ends with. */
    static String oldFormatRestore() throws Exception {
        // This format uses a custom Dialog instead of an AlertDialog, so its yes button and finish
        // text are found by id.
        Activity r = open(R.id.Button_Restore, RestoreActivity.class).get();
        tap(r, R.id.btn_restore);
        Dialog check = ShadowDialog.getLatestDialog();
        check.findViewById(R.id.restore_check_yes).performClick();
        // Waits until the latest dialog is the finish dialog that holds RestoreEndText.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.RestoreEndText) != null);
        Dialog end = ShadowDialog.getLatestDialog();
        String text = ((TextView) end.findViewById(R.id.RestoreEndText)).getText().toString();
        end.findViewById(R.id.RestoreClose).performClick();
        // Closing the finish dialog also finishes the restore screen.
        assertTrue(r.isFinishing());
        return text;
    }

    @Test
    public void oldFormatRestoreBringsBackRowsAndSettings() throws Exception {
        register();
        writeOldBackup(true);
        assertEquals("データ復元が完了しました。\n(2013/4/1時点)", oldFormatRestore());
        // The record is read in full because row() leaves out the evening weight, which this
        // format also restores.
        WeightRecordData jan = WeightDB.getDaily(ctx, 2013, 0, 5);
        assertEquals(5480, jan.getMorningWeightForBackUp());
        assertEquals(5490, jan.getEveningWeightForBackUp());
        assertEquals(275, jan.getMorningBodyFat());
        assertEquals("Event3", jan.getEventIcons());
        assertEquals("line1\nline2", jan.getComment());
        // The literal text "null" for the comment and "None" for the icon are kept as they are,
        // not turned into empty values.
        assertEquals("5470 0 None null", row(2013, 2, 31));
        // The January 2024 day from register() is gone, so this restore also replaces the day
        // table.
        assertNull(row(2024, 0, 5));
        // Restored settings land in the temporary basic info, so they are read from there.
        ContentValues s = WeightDB.getTempBasicInfo(ctx);
        assertEquals(-1, (int) s.getAsInteger("SEX"));
        assertEquals("1975-12-31", s.getAsString("BIRTH_DATE"));
        assertEquals(160, (int) s.getAsInteger("HEIGHT"));
        assertEquals(5500, (int) s.getAsInteger("EARLY_WEIGHT"));
        // RECORD_SETTING true can only come from the file, because register never sets it.
        assertTrue(s.getAsBoolean("RECORD_SETTING"));
        assertFalse(s.getAsBoolean("POPUP"));
    }

    @Test
    public void oldFormatRestoreErrors() throws Exception {
        register();
        writeOldBackup(false);
        // With the card removed, the finish dialog carries the error right after the restore
        // button is pressed, with no confirmation step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity r = open(R.id.Button_Restore, RestoreActivity.class).get();
        tap(r, R.id.btn_restore);
        assertEquals("SDカードが挿入されていないため、データの復元を実行出来ません。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.RestoreEndText)).getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without preferenceData.txt the restore reports that there is nothing to restore.
        assertEquals("復元するデータがありません。\n再度ご確認下さい。", oldFormatRestore());
        assertEquals("6485 221 Event0/Event9 new year", row(2024, 0, 5));

        // a table left by a restore that was cut off keeps the next one from starting: the records stay
        new WeightContentProvider.WeightHelper(ctx, "weight.db", null, 4).getWritableDatabase()
                .execSQL("CREATE TABLE TABLE_DAIRY_TEMP (_id INTEGER PRIMARY KEY, DATE, WEIGHT)");
        // The backup is complete this time, so only the leftover table can cause the failure
        // message.
        writeOldBackup(true);
        assertEquals("データの復元に失敗した可能性があります。\n再度お試しください。", oldFormatRestore());
        assertEquals("6485 221 Event0/Event9 new year", row(2024, 0, 5));
    }

    @Test
    public void dropboxBackupAndRestore() throws Exception {
        register();
        // Drives the same two screens with Dropbox as the target.
        ActivityController<BackupActivity> b = open(R.id.Button_Backup, BackupActivity.class);
        tap(b.get(), R.id.btn_dropbox, R.id.btn_backup);
        b.pause().resume(); // back from the Dropbox sign-in
        assertEquals("バックアップの作成が完了しました。", message(confirm(BACKUP_Q)));
        // The upload lands in the app folder under the Dropbox root inside the storage folder.
        assertTrue(new File(sd, "Dropbox/Apps/weightcontrol-app-key/WeightControl.json").isFile());
        // Signed out after the upload: coming back asks nothing.
        AlertDialog last = alert();
        // assertSame checks by identity that the resume below shows no new dialog.
        b.pause().resume();
        assertSame(last, alert());

        spoil();
        ActivityController<RestoreActivity> r = open(R.id.Button_Restore, RestoreActivity.class);
        // Restore selects Dropbox and, after the same resume, reads back the uploaded file.
        tap(r.get(), R.id.btn_dropbox, R.id.btn_restore);
        r.pause().resume();
        assertEquals("データの復元が完了しました。", message(confirm(RESTORE_Q)));
        assertRestored();
    }

    @Test
    public void dropboxErrors() throws Exception {
        register();
        // Nothing in Dropbox yet.
        ActivityController<RestoreActivity> r = open(R.id.Button_Restore, RestoreActivity.class);
        // Nothing was uploaded in this test, so the restore fails and the seeded day stays.
        tap(r.get(), R.id.btn_dropbox, R.id.btn_restore);
        r.pause().resume();
        assertEquals("データの復元に失敗しました。", message(confirm(RESTORE_Q)));
        assertEquals("6485 221 Event0/Event9 new year", row(2024, 0, 5));

        // Cancelled at the confirmation: signed out, nothing uploaded.
        ActivityController<BackupActivity> b = open(R.id.Button_Backup, BackupActivity.class);
        tap(b.get(), R.id.btn_dropbox, R.id.btn_backup);
        b.pause().resume();
        AlertDialog asked = alert();
        // The negative button cancels the backup at the question.
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A later resume must show no new dialog.
        b.pause().resume();
        assertSame(asked, alert());

        // The upload fails when the Dropbox folder can't be written.
        System.setProperty("dropbox.dir", tmp.newFile("not-a-folder").getPath());
        // Reuses the same screen, with Dropbox still selected.
        tap(b.get(), R.id.btn_backup);
        b.pause().resume();
        assertEquals("バックアップファイルのアップロードに失敗しました。", message(confirm(BACKUP_Q)));
    }

    @Test
    public void googleDriveBackupAndRestore() throws Exception {
        register();
        // The device must hold the account the chooser returns; googleDriveErrors shows the backup
        // fails without it.
        shadowOf(AccountManager.get(ctx)).addAccount(new Account("user@example.com", "com.google"));
        Activity b = open(R.id.Button_Backup, BackupActivity.class).get();
        tap(b, R.id.btn_google_drive);
        // Two backups in a row, each one asking for the account again.
        for (int n = 0; n < 2; n++) {
            tap(b, R.id.btn_backup);
            pickAccount(b, Activity.RESULT_OK);
            assertEquals("バックアップが完了しました。", message(confirm(BACKUP_Q)));
        }
        // One WeightControl folder in the root; the first WeightControl.json in it is trashed.
        Properties index = new Properties();
        // The emulated Drive keeps its file index in a properties file: a comma-separated "ids"
        // list, then title, parents and trashed keys for each id.
        index.load(new FileInputStream(new File(sd, "GoogleDrive/index.properties")));
        String[] ids = index.getProperty("ids").split(",");
        // One folder and two files: the second backup reused the folder and trashed the first file
        // instead of deleting it.
        assertEquals(3, ids.length);
        assertEquals("WeightControl", index.getProperty(ids[0] + ".title"));
        assertEquals("root", index.getProperty(ids[0] + ".parents"));
        for (int n = 1; n < 3; n++) {
            assertEquals("WeightControl.json", index.getProperty(ids[n] + ".title"));
            assertEquals(ids[0], index.getProperty(ids[n] + ".parents"));
            assertEquals(n == 1 ? "true" : "false", index.getProperty(ids[n] + ".trashed"));
        }

        spoil();
        Activity r = open(R.id.Button_Restore, RestoreActivity.class).get();
        tap(r, R.id.btn_google_drive, R.id.btn_restore);
        pickAccount(r, Activity.RESULT_OK);
        // The restore must read the file left untrashed.
        assertEquals("データの復元に成功しました。", message(confirm(RESTORE_Q)));
        assertRestored();
    }

    @Test
    public void googleDriveErrors() throws Exception {
        register();
        Activity b = open(R.id.Button_Backup, BackupActivity.class).get();
        tap(b, R.id.btn_google_drive, R.id.btn_backup);
        // A cancelled chooser ends the job quietly, with no dialog.
        pickAccount(b, Activity.RESULT_CANCELED);
        assertNull(alert());

        // An account the device does not hold gets no token.
        tap(b, R.id.btn_backup);
        // No account has been added to the device yet.
        pickAccount(b, Activity.RESULT_OK);
        assertEquals("バックアップに失敗しました。", message(confirm(BACKUP_Q)));

        // Signed in, but nothing in Drive to restore.
        shadowOf(AccountManager.get(ctx)).addAccount(new Account("user@example.com", "com.google"));
        // The account now exists, but nothing has been uploaded to Drive.
        Activity r = open(R.id.Button_Restore, RestoreActivity.class).get();
        tap(r, R.id.btn_google_drive, R.id.btn_restore);
        pickAccount(r, Activity.RESULT_OK);
        assertEquals("データの復元に失敗しました。", message(confirm(RESTORE_Q)));
        assertEquals("6485 221 Event0/Event9 new year", row(2024, 0, 5));
    }
}
