/*
 * Saves the user's basic settings to a one-line text file named preferenceData.txt in the app's
 * base directory, and turns such a line back into settings. writeBackupSettingData recreates the
 * file through getAppSettingBackupFile and writes the line that getSaveStringBasicInfo builds from
 * WeightDB.getTempBasicInfo, using the key list from getBackupAppSettingData. On the way back,
 * readBackupSettingData parses a line against the same key list into ContentValues.
 * saveLocalPreference then stores those values with WeightDB.updateTempBasicInfo, but only when
 * the backup's version passes its check. createHashMap separately turns tab-separated lines into
 * maps and ends at an END_FLG marker.
 */
package jp.co.lanrevo.android.weightControl.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.lanrevo.android.weightControl.db.BackupAppSettingDataValue;
import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.data.RestoreResultData;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout;

/**
 * The backup file is a single line of tab-separated key/value pairs, written in the order of
 * getBackupAppSettingData.
 */
public class BackupAppSettingRestoreUtils {
    /**
     * Separates each key from its value and each pair from the next, so the file is one flat run
     * of fields: key, value, key, value.
     */
    private static final String KEY_VALUE_SEPARATOR = "\t";
	/**
	 * コンストラクタ
	 * 
	 * <p>コンストラクタ</p>
	 */
    private BackupAppSettingRestoreUtils() {
    }
    
    /**
     * 設定バックアップとリストア処理用フォルダの作成.
     * 
     * <p>設定バックアップとリストア処理の一時ファイルを置くフォルダの作成をする</p>
     * 
     * @return		成功:true 失敗:false
     */
    public static boolean createAppDirectory(Context mContext) {
		// The result rests only on whether SDCardUtils.getAppBaseDir returns a directory.
		if(SDCardUtils.getAppBaseDir(mContext) == null){
			return false;
		}
		return true;
	}
    
    /**
     * 設定バックアップファイルの置き場所を取得.
     * 
     * <p>設定データバックアップファイルの置き場所を取得する(ファイル名も含めるて)</p>
     * 
     * @return		ファイルパス
     */
	public static File getAppSettingBackupFile(Context mContext) throws IOException {
        final String BACKUP_FILE_NAME = "preferenceData.txt";
		
		File appBaseDir = null;
        File backupFile = null;
        appBaseDir = SDCardUtils.getAppBaseDir(mContext);
		// A missing base directory gives null rather than an exception, so callers must check for
		// null before using the file.
		if(appBaseDir == null){
			return null;
		}else{
			backupFile = new File(appBaseDir, BACKUP_FILE_NAME);
			try{
				// Deleting and then recreating leaves an empty file on every call, so any earlier
				// backup is gone once this returns.
				if(backupFile.exists()){
					// 存在する場合は、一度消す
					backupFile.delete();
				}
				// ファイルを作成する
				backupFile.createNewFile();
			}catch(Throwable e){
				// Any failure while deleting or creating is rethrown unchecked with the path, not
				// as the declared IOException.
				throw new IllegalStateException("Failed to create " + backupFile.toString());
			}
		}
		return backupFile;
	}
	/**
	 * Resolves the same path as getAppSettingBackupFile but leaves the disk untouched, so an
	 * existing backup stays readable; returns null when there is no base directory.
	 */
	public static File getAppSettingBackupFile2(Context mContext) throws IOException {
        final String BACKUP_FILE_NAME = "preferenceData.txt";
		
		File appBaseDir = null;
        File backupFile = null;
        appBaseDir = SDCardUtils.getAppBaseDir(mContext);
		if(appBaseDir == null){
			return null;
		}else{
			backupFile = new File(appBaseDir, BACKUP_FILE_NAME);
		}
		return backupFile;
	}
	/**
	 * バックアップ対象の設定情報名を取得.
	 * 
	 * <p>バックアップ対象の設定情報名を取得する</p>
	 * 
	 * @return		バックアップ対象の設定情報リスト
	 */
    private static List<BackupAppSettingDataValue> getBackupAppSettingData(){
    	// Each entry's type code says how it is read and written below. A new
    	// list is built on every call, so values set during one restore never carry into the next.
    	List<BackupAppSettingDataValue>backupDataList = new ArrayList<BackupAppSettingDataValue>(); 
    	// The list order is the order of pairs in the written line; reading matches by key, so
    	// order matters only when writing.
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_STRING, "BACKUP_DATE")); 
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_LONG, "startDate"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_INTEGER, "SEX"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_STRING, "BIRTH_DATE"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_INTEGER, "HEIGHT"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_INTEGER, "EARLY_WEIGHT"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_INTEGER, "EARLY_BODY_FAT_PERCENTAGE"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_INTEGER, "TARGET_WEIGHT"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_BOOLEAN, "POPUP", "true")); 
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_BOOLEAN, "RECORD_SETTING", "false"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_STRING, "APP_VERSION"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_BOOLEAN, "KEY_50G_SETTING", "true"));
    	backupDataList.add(new BackupAppSettingDataValue(BackupAppSettingDataValue.VALUE_TYPE_BOOLEAN, "INFOMATION_MESSAGE", "true")); // boolean
    	return backupDataList;
    }
	
	/**
	 * DBから設定情報を取得して、取得した値をString型で返す.
	 * 
	 * <p>バックアップファイルに書き込む文字列を作成する</p>
	 * 
	 * @return		設定情報値（キーと値をタブ区切りで連結した文字列）
	 */
	private static String getSaveStringBasicInfo(Context mContext) {
		// 基本情報を取得する
		ContentValues values = WeightDB.getTempBasicInfo(mContext);
		// バックアップ時間を設定
		Calendar cal = Calendar.getInstance();
    	// Calendar.MONTH counts from zero, hence the +1; month and day are not zero-padded, so
    	// month index 2 and day 5 end the text as /3/5.
    	String calStr = new StringBuilder(String.valueOf(cal.get(Calendar.YEAR))).append("/").append(cal.get(Calendar.MONTH)+1).append("/").append(
				cal.get(Calendar.DAY_OF_MONTH)).toString();
    	// Stays empty if the package lookup fails, so APP_VERSION is then written with nothing
    	// after its tab.
    	String versionName = "";
		try {
			versionName =  mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// 文字列のバッファ
    	StringBuffer saveDataBuf = new StringBuffer();
    	List<BackupAppSettingDataValue> backupDataList = getBackupAppSettingData();
    	for(int i = 0 ; i < backupDataList.size() ; i++){
    		// A tab goes before every pair except the first, so the line has no leading or
    		// trailing tab: 13 pairs give 26 fields joined by 25 tabs.
    		if (i > 0) saveDataBuf.append(KEY_VALUE_SEPARATOR);
    		BackupAppSettingDataValue data = backupDataList.get(i);
    		int type = data.getBackupDataType();
    		String key = data.getBackupDataKey();

    		saveDataBuf.append(key); // key
    		saveDataBuf.append(KEY_VALUE_SEPARATOR);
    		// value と typeをチェック
    		if(type == BackupAppSettingDataValue.VALUE_TYPE_STRING){
    			// BACKUP_DATE and APP_VERSION come from the clock and the package info, not from
    			// the stored settings.
    			if(key.equals("BACKUP_DATE")){
    				saveDataBuf.append(calStr);
    			}else if(key.equals("APP_VERSION")){
    				saveDataBuf.append(versionName);
    			}else{
	    			// nullの場合もあります
	    			saveDataBuf.append(values.getAsString(key));
    			}
    		}else if(type == BackupAppSettingDataValue.VALUE_TYPE_LONG){
    			// long型の場合
    			if(key.equals("startDate")){
    				// startDate is read through WeightDB.getStartDate, not from the basic-info
    				// values.
    				saveDataBuf.append(WeightDB.getStartDate(mContext));
    			}else {
	    			saveDataBuf.append(values.getAsLong(key));
    			}
    		}else if(type == BackupAppSettingDataValue.VALUE_TYPE_INTEGER){
    			// int型の場合
    			saveDataBuf.append(values.getAsInteger(key));
    		}else if(type == BackupAppSettingDataValue.VALUE_TYPE_BOOLEAN){
    			// For each getAs call here, a missing value comes back null and StringBuffer
    			// writes it as the text "null".
    			saveDataBuf.append(values.getAsBoolean(key));
    		}
    	}
		return saveDataBuf.toString();
	}
	
	
	/**
	 * 設定情報をバックアップファイルに書き込む.
	 * 
	 * <p>設定情報をバックアップファイルに書き込む</p>
	 * 
	 * @return		成功:true 失敗:false
	 */
	public static boolean writeBackupSettingData(Context mContext) {
    	// Returns false when there is no base directory or the file cannot be recreated, and also
    	// when writing or closing fails.
    	BufferedWriter preWriter = null;
		// バックアップファイルを取得し、Writerを開く
		File outFile = null;
		boolean result = false;
		try {
			outFile = BackupAppSettingRestoreUtils.getAppSettingBackupFile(mContext);
			if(outFile == null){
				return result;
			}
		} catch (Throwable e) {
			return result;
		}
		Log.e("[SDCardUtils.writeBackupSettingData]"," outFile->" +outFile.getAbsolutePath());
		try {
			// Opens with append set to false and encodes as UTF-8; the whole backup is one write
			// with no line ending.
			preWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile, false), "UTF-8"));
			preWriter.write(BackupAppSettingRestoreUtils.getSaveStringBasicInfo(mContext));
			// Set before the close; a failure while closing in the finally block turns it back to
			// false, because buffered text may not have reached the file.
			result = true;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (preWriter != null) {
				try {
					preWriter.close();
				} catch (Throwable tp) {
					result = false;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * リストア用のプリファレンスデータの読込
	 * 
	 * <p>バックアップデータの各値を設定情報に詰める</p>
	 * 
	 * @param mContext			Context
	 * @param restoreDataLine	バックアップデータの行
	 * @return					設定情報
	 */
	public static ContentValues readBackupSettingData(Context mContext, String restoreDataLine) throws Throwable {
		String[] array = null;
    	List<BackupAppSettingDataValue> backupDataList = getBackupAppSettingData();
		array = restoreDataLine.split(KEY_VALUE_SEPARATOR);
		// A line with two or fewer fields is ignored, and every entry keeps the value it was
		// created with.
		if(array != null && array.length > 2){
			// key valueセットでパースした情報をbbackupDataListに詰めていく
			for(int i = 0 ; i < array.length ; i++){
				// Fields are taken two at a time, with the key at i and the value at the
				// pre-incremented index, so the loop steps by two; an odd field count makes
				// array[++i] run past the end and throw ArrayIndexOutOfBoundsException to the
				// caller.
				String key = array[i];
				String value = array[++i];
				
				// Keys that are not in the list are skipped; a repeated key overwrites the value
				// set earlier.
				for(BackupAppSettingDataValue datavalue : backupDataList){
					if(datavalue.getBackupDataKey().equals(key)){
						datavalue.setValue(value);
						break;
					}
				}
			}
		}
		// Starts from the current settings, so keys outside the list keep their current values
		// while each listed key is replaced.
		ContentValues values = WeightDB.getTempBasicInfo(mContext);
		for(BackupAppSettingDataValue datavalue : backupDataList){
			String key = datavalue.getBackupDataKey();
			String value = datavalue.getBackupDataValue();
			int valueType = datavalue.getBackupDataType();
			// ContentValuesに型を合わせて登録していく
			if(valueType == BackupAppSettingDataValue.VALUE_TYPE_STRING){
				// 文字列の場合
				values.put(key, value);
			}else if(valueType == BackupAppSettingDataValue.VALUE_TYPE_LONG){
				// Long.parseLong and Integer.parseInt throw NumberFormatException on text such as
				// "null", which ends the whole read.
				values.put(key, Long.parseLong(value));
			}else if(valueType == BackupAppSettingDataValue.VALUE_TYPE_INTEGER){
				values.put(key, Integer.parseInt(value));
			}else if(valueType == BackupAppSettingDataValue.VALUE_TYPE_BOOLEAN){
				// Boolean.parseBoolean gives true only for "true" in any letter case, and false
				// for anything else, including null.
				values.put(key, Boolean.parseBoolean(value));
    		}
		}
		return values;
	}
	
	
	/**
	 * プリファレンスに復元した情報を格納
	 * 
	 * @param appSettingData	プリファレンス復元情報
	 * @param activity			Activity
	 * @return					バックアップの結果（復元しなかった場合はnull）
	 * @throws Throwable		バージョン文字列の解析エラーなど
	 */
	public static RestoreResultData saveLocalPreference(ContentValues appSettingData, Activity activity) throws Throwable {
        // バックアップしたときのアプリのバージョンを取得
        String backVer = appSettingData.getAsString("APP_VERSION");
        // The version name must parse as a float: "2.3" works, while a name with two dots, such as
        // "2.4.1", throws NumberFormatException to the caller.
        float backupVersion = Float.parseFloat(backVer);
        // バックアップした日付を取得
        String backDate = appSettingData.getAsString("BACKUP_DATE");
        // 現在のアプリバージョンを取得
		PackageManager pm = activity.getPackageManager();
		PackageInfo pi = null;
		// Stays empty if the lookup fails; in that case only the version threshold can allow a
		// restore.
		String nowVer = "";
		try {
			pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
	        nowVer = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // Stays null, and nothing is written, when neither check below passes.
        RestoreResultData data = null;

    	// The float is compared with the double 2.4: "2.4" parses to about 2.4000001 as a float,
    	// so it passes, while "2.3" passes only when the installed version name is exactly "2.3".
    	if(backupVersion >= 2.4 || backVer.equals(nowVer)  ){
    		// バージョン2.4以上、または現在と同じバージョンの場合はリストアを実行
			WeightDB.updateTempBasicInfo(activity, appSettingData);
			data = new RestoreResultData(true, backDate, backupVersion);
    	}
    	return data;
	}
	
	/**
	 * リストア用データの一時格納方地を作る
	 * 
	 * @param elm	保存リスト
	 * @return		保存リスト（終了フラグがない場合はnull）
	 */
	public static ArrayList<HashMap<String, String>> createHashMap(String[] elm) throws Throwable {
		// Each element is one line of tab-separated key/value pairs, and each line becomes one
		// map, in order.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String PARSE_SEPARATOR = KEY_VALUE_SEPARATOR;
        HashMap<String, String> map;
        boolean isEnd = false;
        
        for (int i = 0; i < elm.length; ++i){
            // Only an element exactly equal to END_FLG, a tab and true counts as the end; elements
            // after it are not read.
            if (elm[i].equals("END_FLG" + PARSE_SEPARATOR + "true")) {
                isEnd = true;
                break;
            }

            map = new HashMap<String, String>();
            String[] subElm = elm[i].split(PARSE_SEPARATOR);
            // An empty element splits to a single empty field and stops parsing; because the end
            // marker was not reached, the method then returns null.
            if(subElm[0].equals("")){
            	break;
            }else{
	            for (int c = 0; c < subElm.length; c += 2) {
	            	// A trailing ICON key with no value gets the text of
	            	// EventIconsLayout.Event.None: the three fields A, 1, ICON give A=1 and ICON
	            	// set to None's string. Any other trailing key without a value throws
	            	// ArrayIndexOutOfBoundsException.
	            	if(subElm[c] != null && "ICON".equals(subElm[c]) && c == subElm.length -1){
	            		// ICONで最終のバリューがない場合は、EventIconsLayout.Event.None.toStringを入れます。
	                    map.put(subElm[c], EventIconsLayout.Event.None.toString());
	            	}else{
	            		map.put(subElm[c], subElm[c+1]);
	            	}
	            }
	            list.add(map);
            }
        }
        
        // Without the end marker the partial list is discarded, so a null result means the marker
        // was never reached.
        if(!isEnd)   list = null;
        return list;
	}
	
}
