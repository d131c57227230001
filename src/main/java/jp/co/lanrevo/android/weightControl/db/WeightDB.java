/*
 * Static helpers over the app's stored state. They manage three stores: the basic profile as JSON
 * strings in WeightPreference, daily weight rows reached through a ContentResolver on the daily
 * table, and flags kept in plain SharedPreferences files. Profile edits are staged with
 * updateTempBasicInfo and committed with commitTempBasicInfo, which fills defaults through
 * checkValues and writes the committed JSON. A first commit, or a changed early or target weight,
 * resets the start date; that clears every popup history and writes the start day's daily row.
 * Daily rows are keyed by the DATE string from getFormatedDate. Each popup helper pairs a show
 * check with update and clear calls that record what was shown.
 */
package jp.co.lanrevo.android.weightControl.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.ixnevio.util.json.CJson;
import jp.co.lanrevo.android.weightControl.R;
import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;

import org.json.JSONException;

public class WeightDB
{
	/**
	 * Keys and file names for flags held in plain SharedPreferences rather than in
	 * WeightPreference. VERSION_CODE and VERSION_NOTICE_FLAG live in the UPDATE_DIALOG_PREFERENCE
	 * file alongside the dialog flag, and REGIST_KEY is used as a file name, not as a key.
	 */
	private static final String VERSION_CODE = "versionCode";
	private static final String VERSION_NOTICE_FLAG = "versionUpNotice";
	private static final String REGIST_KEY = "REGIST_KEY";
	private static final String UPDATE_DIALOG = "UPDATE_DIALOG";

	private static final String UPDATE_DIALOG_PREFERENCE = "UPDATE_DIALOG_PREFERENCE";
	private static final String SETTING_CONFIRM = "SETTING_CONFIRM";
	private static final String SETTING_CONFIRM_PREFERENCE = "SETTING_CONFIRM_PREFERENCE";
	public static final String REGIST_ALL = "REGIST_ALL";
	
	/**
	 * Campaign keys, stored in the file named by PREF_KEY; saveCampaignUrl writes them together
	 * and clearCampaignUrl removes them together.
	 */
	private static final String PREF_CAMPAIGN_URL = "campaign_url"; 
	private static final String PREF_URL_END_DATE = "end_date";
	
	public static final String PREF_KEY = "weightControl";
	
	public static final int RECORD_TYPE_MORNING = 0;
	public static final int RECORD_TYPE_EVENING = RECORD_TYPE_MORNING + 1;
	
	/**
	 * コンストラクタ
	 */
	private WeightDB() {};

	/**
	 * データベースの初期化
	 * @param context コンテキスト
	 */
	public static void startInit(Context context)
	{
		Calendar cal = Calendar.getInstance();
		getDaily(context,cal);
		// Runs after the daily lookup and moves the stored launch time to now; before the first
		// call getLastLaunchDate falls back to the current time.
		updateLastLaunchDate(context);
	}

	/**
	 * スタートの日付を返します。<br>
	 *
	 * @param context	should not be {@code null}.
	 * @return スタートの日付
	 */
	public static long getStartDate(Context context)
	{
		WeightPreference pref = WeightPreference.getInstance(context);
		// With no stored start date the current time is returned, so getDays yields 1 and
		// getNYears and getNDays yield 0 until setStartDate has run.
		return pref.getLong(BasicInfo.START_DATE, System.currentTimeMillis());
	}
	
	/**
	 * スタートの設定を行います。
	 * @param context コンテキスト
	 * @param date セットしたい日時
	 */
	public static void setStartDate(Context context, long date)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		// c2 takes the year, month and day of date but keeps the current clock time, because
		// set(y, m, d) leaves hour, minute, second and millisecond untouched. The setTimeInMillis
		// round trip makes the lenient calendar recompute its fields before the value is read.
		Calendar c2 = Calendar.getInstance();
		c2.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		c2.setTimeInMillis(c2.getTimeInMillis());

		WeightPreference pref = WeightPreference.getInstance(context);
		pref.putLong(BasicInfo.START_DATE, c2.getTimeInMillis());

		// A new start clears every counter and popup history, so milestones such as the N-day,
		// N-year and birthday popups are counted again from the new start.
		clearInformationCount(context);
		clearCongPopup(context);
		clearNCong(context);
		clearNDays(context);
		clearStandard(context);
		clearBirthday(context);
		// Both values come from the committed profile, so updateBasicInfo must write the new JSON
		// before it calls this method, or the start row would get the old early weight.
		int weight = getEarlyWeight(context);
		int bodyFatPercentage = getEarlyBodyFatPercentage(context);
		// DATE is built from Calendar.MONTH, which is zero-based, matching getDaily(Context,
		// Calendar); a day in the third month is stored with month digits 02.
		ContentValues values = obtainContentValues(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));
		values.put("WEIGHT", weight);
		values.put("BODYFAT", bodyFatPercentage);
		// updateDaily updates the row whose DATE matches, or inserts one when nothing matched, so
		// the start day always ends with a row holding the early weight and body fat.
		updateDaily(context, values);
	}
	
	/**
	 * 最終起動日を取得します。<br>
	 *
	 * @param context	should not be {@code null}.
	 * @return 最終起動日
	 */
	public static long getLastLaunchDate(Context context)
	{
		WeightPreference pref = WeightPreference.getInstance(context);
		return pref.getLong("LastLaunchDate", System.currentTimeMillis());
	}
	
	/**
	 * 最終起動日を現在の日付に更新します。<br>
	 * 
	 * @param context	should not be {@code null}.
	 */
	public static void updateLastLaunchDate(Context context)
	{
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.putLong("LastLaunchDate", System.currentTimeMillis());
	}
	
	/**
	 * 基本情報入力が登録済みかどうか確認します。
	 * @return アプリの初回起動時もしくは基本情報入力登録がされていない場合、基本情報入力をするための画面を開始する必要があります <br>
	 * {@code true} : 既に登録済み <br>
	 * {@code false} : 未登録
	 */
	public static boolean isRegisteredBasicInfo(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		// Only the presence of committed JSON counts; a profile holding nothing but defaults still
		// counts as registered, while checkCompletion tests whether the fields are actually
		// filled.
		return pref.getBasicInfo() != null ? true : false;
	}
	
	/**
	 * 基本情報入力値を更新を行います。
	 * 
	 * @param context context
	 * @param values 登録するパラメータが含まれたデータ
	 */
	private static void updateBasicInfo(Context context, ContentValues values){
		// checkValues fills missing keys in place and fails only on null, so this throws only when
		// values is null.
		if(!checkValues(values)) throw new RuntimeException("Missing information");
		
		try {
			// The old profile is read before it is overwritten, so the comparisons below see
			// previous against new values; it is null on the very first commit.
			ContentValues basic = getBasicInfo(context);
			String json = CJson.createJson(values);
			WeightPreference pref = WeightPreference.getInstance(context);
			// The new JSON is written before the comparisons and before setStartDate, which reads
			// the early weight and body fat from the stored profile.
			pref.update(json);
			
			// 値が違う場合はスタートをこの時間に更新
			boolean updateStartDate = Boolean.FALSE;
			
			if(basic != null){
				int earlyWeight = basic.getAsInteger(BasicInfo.EARLY_WEIGHT);
				int newEarlyWeight = values.getAsInteger(BasicInfo.EARLY_WEIGHT);
				// For example an old early weight of 6500 and a new one of 6400 differ, so the
				// start date is moved to now.
				if(earlyWeight != newEarlyWeight){
					updateStartDate = Boolean.TRUE;
				}
			}
			
			if(basic != null){
				int targetWeight = basic.getAsInteger(BasicInfo.TARGET_WEIGHT);
				int newTargetWeight = values.getAsInteger(BasicInfo.TARGET_WEIGHT);
				if(targetWeight != newTargetWeight){
					updateStartDate = Boolean.TRUE;
				} 
			}
			if(basic != null){
				try {
					// 誕生日変更
					String birth = basic.getAsString(BasicInfo.BIRTH_DATE);
					String newBirth = values.getAsString(BasicInfo.BIRTH_DATE);
					// Any difference in birth date, or either value being absent, clears the
					// birthday-popup history so the popup can show again for the new date.
					if((birth == null || newBirth == null) || ( (birth == null || !birth.equals(newBirth)))){
						WeightDB.clearBirthday(context);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A first commit (no previous profile) or a changed early or target weight resets the
			// start to now; other edits, such as toggling popups, keep the existing start.
			if(basic == null || updateStartDate){
				setStartDate(context,System.currentTimeMillis());
			}
		} catch (JSONException e) {
		}	
	}
	
	/**
	 * 基本情報入力画面で情報登録時にコミットされたかどうかをチェックします。
	 * @param context
	 * @return {@code true} コミットされた <br>
	 * {@code false} コミットされていない
	 */
	public static boolean isBasicInfoCommited(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		// Pending edits exist while a temp JSON is stored; commitTempBasicInfo clears it on
		// success. Calling getTempBasicInfo with no temp stored creates one, which turns this
		// result false.
		return (pref.getTemp() == null ? true : false);
	}
	
	/**
	 * 一時データのコミットを行います。
	 * 
	 * @param context
	 * @return {@code true} 正常に終了しました <br>
	 * {@code false} 一時データが作成されていません。{@link #updateTempBasicInfo(Context, ContentValues)}を使用して基本情報入力を作成し{@see {@link #updateTempBasicInfo(Context, ContentValues)} }を呼び出し一時データを生成してください。
	 */
	public static boolean commitTempBasicInfo(Context context){
		// getTempBasicInfo never returns null here: with no temp stored it builds one from the
		// committed profile or obtainBasicInfo and saves it.
		ContentValues temp = getTempBasicInfo(context);
		if(temp == null){
			throw new NullPointerException("temp data is null");
		}
		try {
			// Any exception from updateBasicInfo yields false and skips clearTempBasicInfo, so
			// staged edits survive a failed commit.
			updateBasicInfo(context, temp);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		clearTempBasicInfo(context);
		return true;
	}
	
	/**
	 * 一時データを破棄します。
	 * @param context
	 */
	public static void clearTempBasicInfo(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.clearTemp();
	}
	
	/**
	 * 一時データを更新します。
	 * @param context
	 * @param values
	 * @return {@code true} 正常更新されました <br>
	 * {@code false} 渡された値が不正です
	 */
	public static boolean updateTempBasicInfo(Context context, ContentValues values){
		// A null values returns false before the context is checked; a null context then throws,
		// as does a failed checkValues.
		if(values == null) return Boolean.FALSE;
		if(context == null) throw new IllegalArgumentException("Context non");
		if(!checkValues(values)) throw new RuntimeException("Missing information");
		
		try {
			
			// checkValues has already added defaults to the caller's values, so the saved temp
			// JSON includes them and the caller's object is changed too.
			String json = CJson.createJson(values);
			WeightPreference pref = WeightPreference.getInstance(context);
			pref.updateTemp(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 基本情報入力値を取得します。
	 * 
	 * @param context context
	 * @return 基本情報入力値 nullの場合は登録されていません
	 */
	public static ContentValues getBasicInfo(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		String BasicJson = pref.getBasicInfo();
		// Returns null when nothing is committed, when parsing throws JSONException, or when
		// parsing yields null.
		if(BasicJson != null){
			try {
				ContentValues basicValues;
				basicValues = CJson.createContentValues(BasicJson);
				if(basicValues != null){
					return basicValues;				
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 一時データを取得する。
	 * @param context
	 * @return 基本情報入力データ 一時データが無い場合は基本情報もしくは初期値から生成します。
	 */
	public static ContentValues getTempBasicInfo(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		String tempJson = pref.getTemp();
		ContentValues basicValues;
		if(tempJson != null){
			try {
				basicValues = CJson.createContentValues(tempJson);
				if(basicValues != null){
					
					// These defaults go only into the returned values, not back into the stored
					// temp JSON. Two of them differ from checkValues: KEY_50G_SETTING defaults to
					// ON_50G here but to OFF_50G there.
					if(!basicValues.containsKey(BasicInfo.EARLY_BODY_FAT_PERCENTAGE)){
						basicValues.put(BasicInfo.EARLY_BODY_FAT_PERCENTAGE, 0);
					}
					if(!basicValues.containsKey(BasicInfo.RECORD_SETTING)){
						basicValues.put(BasicInfo.RECORD_SETTING, BasicInfo.OFF_50G);
					}
					if(!basicValues.containsKey(BasicInfo.KEY_50G_SETTING)){
						basicValues.put(BasicInfo.KEY_50G_SETTING, BasicInfo.ON_50G);
					}
					if(!basicValues.containsKey(BasicInfo.INFOMATION_MESSAGE)){
						basicValues.put(BasicInfo.INFOMATION_MESSAGE, BasicInfo.VISIBLE);
					}
					
					return basicValues;
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 一時データが存在しない場合は基本情報を元に一時データを作成
		basicValues = getBasicInfo(context);
		if(basicValues == null){
			basicValues = obtainBasicInfo();
		}
		try {
			String basicJson = CJson.createJson(basicValues);
			pref.updateTemp(basicJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return basicValues;
	}
	/**
	 * 引数に渡されたCONTENTVALUESの正常性を検査します。
	 *
	 * @param values JSON形式のデータを持っています
	 * @return {@code true} 正常 <br>
	 * {@code false} 不正
	 */
	private static boolean checkValues(ContentValues values){
		// Only null is rejected. Ten keys get defaults when absent; EARLY_BODY_FAT_PERCENTAGE is
		// not among them, unlike in obtainBasicInfo.
		if(values == null) return false;
		
		if(!values.containsKey(BasicInfo.SEX)) values.put(BasicInfo.SEX, 0);
		// The placeholder birth date "1900-0-0" turns into 190000 in checkCompletion, which is not
		// above 190010, so a defaulted birth date keeps the profile incomplete.
		if(!values.containsKey(BasicInfo.BIRTH_DATE)) values.put(BasicInfo.BIRTH_DATE, "1900-0-0");
		if(!values.containsKey(BasicInfo.EARLY_WEIGHT)) values.put(BasicInfo.EARLY_WEIGHT, 0);
		if(!values.containsKey(BasicInfo.HEIGHT)) values.put(BasicInfo.HEIGHT, 0);
		if(!values.containsKey(BasicInfo.TARGET_WEIGHT)) values.put(BasicInfo.TARGET_WEIGHT, 0);
		if(!values.containsKey(BasicInfo.POPUP)) values.put(BasicInfo.POPUP, BasicInfo.TWICE);
		if(!values.containsKey(BasicInfo.PASSCORD_LOCK)) values.put(BasicInfo.PASSCORD_LOCK, 0);
		if(!values.containsKey(BasicInfo.INFOMATION_MESSAGE)) values.put(BasicInfo.INFOMATION_MESSAGE, BasicInfo.TWICE);
		if(!values.containsKey(BasicInfo.RECORD_SETTING)) values.put(BasicInfo.RECORD_SETTING, BasicInfo.OFF_50G);
		if(!values.containsKey(BasicInfo.KEY_50G_SETTING)) values.put(BasicInfo.KEY_50G_SETTING, BasicInfo.OFF_50G);
		
		return true;
	}
	
	/**
	 * バージョンアップ時のみの使用です。<br>
	 * 基本情報データのアップデートを行います。
	 * @param context
	 * @param values　基本情報データ
	 */
	public static void updateBasicInfoForVersionUp(Context context, ContentValues values){
		if(!checkValues(values)) throw new RuntimeException("Missing information");
		
		try {
			// Writes the committed JSON directly. It skips the start-date reset and birthday
			// clearing that updateBasicInfo does, and it leaves any temp data in place.
			String json = CJson.createJson(values);
			WeightPreference pref = WeightPreference.getInstance(context);
			pref.update(json);
		} catch (JSONException e) {
		}		
	}
	
	/**
	 * 基本情報用のデータを生成します。
	 * @return contentvalues
	 */
	public static ContentValues obtainBasicInfo(){
		// Same defaults as checkValues plus EARLY_BODY_FAT_PERCENTAGE 0; every numeric field is 0,
		// so checkCompletion reports these values as incomplete.
		ContentValues values = new ContentValues();
		values.put(BasicInfo.SEX, 0);
		values.put(BasicInfo.BIRTH_DATE, "1900-0-0");
		values.put(BasicInfo.EARLY_WEIGHT, 0);
		values.put(BasicInfo.HEIGHT, 0);
		values.put(BasicInfo.EARLY_BODY_FAT_PERCENTAGE, 0);
		values.put(BasicInfo.TARGET_WEIGHT, 0);
		values.put(BasicInfo.POPUP, BasicInfo.TWICE);
		values.put(BasicInfo.PASSCORD_LOCK, 0);
		values.put(BasicInfo.INFOMATION_MESSAGE, BasicInfo.TWICE);
		values.put(BasicInfo.RECORD_SETTING, BasicInfo.OFF_50G);
		values.put(BasicInfo.KEY_50G_SETTING, BasicInfo.OFF_50G);
		
		return values;
	}
	
	/**
	 * 基本情報入力を完了したかどうか確認します。<br>
	 * 誕生日、初期体重、目標体重、身長、性別、初期体脂肪率が入力されていれば完了とします。
	 * @param values
	 * @return	{@code true} 入力完了 <br>
	 *  {@code false} 入力未完了
	 */
	public static boolean checkCompletion(ContentValues values){
		boolean result = false;
		try {
			if(checkValues(values)){
				String birthdate = values.getAsString(BasicInfo.BIRTH_DATE);
				// The birth date has its dashes removed and is parsed as a number; "1900-0-0"
				// gives 190000 and fails. Weights, height and body fat must be positive and SEX
				// nonzero (FEMALE -1 or MALE 1). A non-numeric birth date throws
				// NumberFormatException, which yields false.
				if( birthdate != null && Integer.valueOf(birthdate.replace("-", "")) > 190010 &&
					values.getAsInteger(BasicInfo.EARLY_WEIGHT) > 0 &&
					values.getAsInteger(BasicInfo.TARGET_WEIGHT) > 0 &&
					values.getAsInteger(BasicInfo.HEIGHT) > 0 &&
					values.getAsInteger(BasicInfo.SEX) != 0 &&
					values.getAsInteger(BasicInfo.EARLY_BODY_FAT_PERCENTAGE) > 0
				){
					result = true;
				}
			}
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	// =================================================
	// 以下、Daily
	// =================================================
	
	
	/**
	 * 日時を取得します。
	 * 
	 * @param context context
	 * @param cal 日付
	 * @return データ
	 */
	public static WeightRecordData getDaily(Context context, Calendar cal){
		// Calendar.MONTH is zero-based and passed through unchanged, so DATE keys carry the
		// zero-based month.
		return getDaily(context, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * 日時を取得します。
	 * 
	 * @param context context
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @return データ
	 */
	public static WeightRecordData getDaily(Context context, int year, int month, int day){
		//DB_Daily 取得
		WeightRecordData data = null;
		ContentResolver r = context.getContentResolver();
		Uri uri = WeightContentProvider.createUri(WeightContentProvider.DailyTBL.TBL_DAILY,"1");
		String[] proj = null;
		String date = getFormatedDate(year, month, day);
		String[] selection = new String[]{date};
		String sort = null;
		// Exact match on the 8-character DATE string; only the first matching row is read.
		Cursor cursor = r.query(uri, proj, "DATE=?", selection, sort);
		if(cursor != null){
			int recordIDIndex = cursor.getColumnIndex(WeightContentProvider.DailyTBL.ID);
			int iconsIndex = cursor.getColumnIndex("ICON");
			int commentIndex = cursor.getColumnIndex("COMMENT");
			int weightIndex = cursor.getColumnIndex("WEIGHT");
			int dateIndex = cursor.getColumnIndex("DATE");
			int BodyFatIndex = cursor.getColumnIndex("BODYFAT");
			int weightEveningIndex = cursor.getColumnIndex("EVENING_WEIGHT");
			int BodyFatEveningIndex = cursor.getColumnIndex("EVENING_BODYFAT");
			// No matching row leaves data null, so callers must handle a day with no record.
			if(cursor.moveToFirst()){
				data = new  WeightRecordData(cursor.getInt(recordIDIndex), cursor.getInt(dateIndex), cursor.getInt(weightIndex), cursor.getInt(BodyFatIndex),cursor.getInt(weightEveningIndex),cursor.getInt(BodyFatEveningIndex),cursor.getString(iconsIndex), cursor.getString(commentIndex));
			}
			cursor.close();
		}
		return data;
	}
	
	/**
	 * 記録設定に合った体重減量データを取得します。
	 * @param context
	 * @param eveningInputFlg 夕方の入力の場合は{@code true}
	 * @param nowRecordData 選択日の記録
	 * @param previousRecord 前回の記録
	 * @return 0:今日の記録体重 1:前回の記録体重
	 */
	public static final int[] getWeightDeffData(Context context, boolean eveningInputFlg, final WeightRecordData nowRecordData, final WeightRecordData previousRecord) {
		// Returns {current weight, comparison weight}, both 0 when nothing fits. With
		// getRecordSetting false, morning is compared with the previous morning. With it true,
		// evening input uses today's evening and morning input uses today's morning, compared with
		// the previous record's same slot, else its other slot. If the previous record has
		// neither, today's morning serves as the baseline for an evening input, or 0 is used.
		int nowWeight = 0;
		int previousWeight = 0;
		if(nowRecordData != null && previousRecord != null){
			if(getRecordSetting(context)){
				if(eveningInputFlg){
					// Example: previous record morning 6500 with evening 0, today morning 6400 and
					// evening 6450, evening input: the second branch below returns {6450, 6500}.
					if(nowRecordData.getMorningWeight(context) != 0 && nowRecordData.getEveningWeight(context) != 0){
						if(previousRecord.getMorningWeight(context) != 0 && previousRecord.getEveningWeight(context) != 0){
							nowWeight = nowRecordData.getEveningWeight(context);
							previousWeight = previousRecord.getEveningWeight(context);
						}
						else if(previousRecord.getMorningWeight(context) != 0 && previousRecord.getEveningWeight(context) == 0){
							nowWeight = nowRecordData.getEveningWeight(context);
							previousWeight = previousRecord.getMorningWeight(context);
						}
						else if(previousRecord.getMorningWeight(context) == 0 && previousRecord.getEveningWeight(context) != 0){
							nowWeight = nowRecordData.getEveningWeight(context);
							previousWeight = previousRecord.getEveningWeight(context);
						}
						else{
							// The previous record has no weight at all, so today's own morning
							// becomes the baseline for today's evening.
							nowWeight = nowRecordData.getEveningWeight(context);
							previousWeight = nowRecordData.getMorningWeight(context);
						}
					}
					else if(nowRecordData.getMorningWeight(context) == 0 && nowRecordData.getEveningWeight(context) != 0){
						if(previousRecord.getMorningWeight(context) != 0 && previousRecord.getEveningWeight(context) != 0){
							nowWeight = nowRecordData.getEveningWeight(context);
							previousWeight = previousRecord.getEveningWeight(context);
						}
						else if(previousRecord.getMorningWeight(context) != 0 && previousRecord.getEveningWeight(context) == 0){
							nowWeight = nowRecordData.getEveningWeight(context);
							previousWeight = previousRecord.getMorningWeight(context);
						}
						else if(previousRecord.getMorningWeight(context) == 0 && previousRecord.getEveningWeight(context) != 0){
							nowWeight = nowRecordData.getEveningWeight(context);
							previousWeight = previousRecord.getEveningWeight(context);
						}
						else{
							nowWeight = nowRecordData.getEveningWeight(context);
							previousWeight = 0;
						}
					}
				}
				else{
					if(nowRecordData.getMorningWeight(context) != 0 && nowRecordData.getEveningWeight(context) != 0){
						if(previousRecord.getMorningWeight(context) != 0 && previousRecord.getEveningWeight(context) != 0){
							nowWeight = nowRecordData.getMorningWeight(context);
							previousWeight = previousRecord.getMorningWeight(context);
						}
						else if(previousRecord.getMorningWeight(context) != 0 && previousRecord.getEveningWeight(context) == 0){
							nowWeight = nowRecordData.getMorningWeight(context);
							previousWeight = previousRecord.getMorningWeight(context);
						}
						else if(previousRecord.getMorningWeight(context) == 0 && previousRecord.getEveningWeight(context) != 0){
							nowWeight = nowRecordData.getMorningWeight(context);
							previousWeight = previousRecord.getEveningWeight(context);
						}
						else{
							nowWeight = nowRecordData.getMorningWeight(context);
							previousWeight = 0;
						}
					}
					else if(nowRecordData.getMorningWeight(context) != 0 && nowRecordData.getEveningWeight(context) == 0){
						if(previousRecord.getMorningWeight(context) != 0 && previousRecord.getEveningWeight(context) != 0){
							nowWeight = nowRecordData.getMorningWeight(context);
							previousWeight = previousRecord.getMorningWeight(context);
						}
						else if(previousRecord.getMorningWeight(context) != 0 && previousRecord.getEveningWeight(context) == 0){
							nowWeight = nowRecordData.getMorningWeight(context);
							previousWeight = previousRecord.getMorningWeight(context);
						}
						else if(previousRecord.getMorningWeight(context) == 0 && previousRecord.getEveningWeight(context) != 0){
							nowWeight = nowRecordData.getMorningWeight(context);
							previousWeight = previousRecord.getEveningWeight(context);
						}
						else{	
							nowWeight = nowRecordData.getMorningWeight(context);
							previousWeight = 0;
						}
					}
				}
				
			}
			else{
				nowWeight = nowRecordData.getMorningWeight(context);
				previousWeight = previousRecord.getMorningWeight(context);
			}
		}
		else if(nowRecordData != null){
			// Without a previous record, an evening input still compares against today's morning;
			// a morning input gets 0 as its baseline.
			if(getRecordSetting(context)){
				if(eveningInputFlg){
					nowWeight = nowRecordData.getEveningWeight(context);
					previousWeight = nowRecordData.getMorningWeight(context);
				}
				else{
					nowWeight = nowRecordData.getMorningWeight(context);
				}
			}
			else{
				nowWeight = nowRecordData.getMorningWeight(context);
			}
		}
		
		return new int[] {nowWeight, previousWeight};
	}
	
	/**
	 * 
	 * @param context
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static WeightRecordData getPreviousDailyData(Context context, int year, int month, int day){
		// getRecordSetting returns a boolean; when it equals OFF_50G (false) the search only
		// accepts rows with a morning weight.
		if(getRecordSetting(context) == BasicInfo.OFF_50G){
			return getPreviousDailyPriorityMorning(context, year, month, day);
		}
		else{
			WeightRecordData previousDaily = getPreviousDaily(context, year, month, day);
			if(previousDaily != null){
				Calendar selectDateCal = Calendar.getInstance();
				selectDateCal.set(Calendar.YEAR, year);
				selectDateCal.set(Calendar.MONTH, month - 1);
				selectDateCal.set(Calendar.DAY_OF_MONTH, day);
				
				int selectYear = selectDateCal.get(Calendar.YEAR);
				int selectMonth =  selectDateCal.get(Calendar.MONTH) + 1;
				int selectDay =  selectDateCal.get(Calendar.DAY_OF_MONTH);
				String recordMonthStr = "";
				String recordDayStr = "";
				if(String.valueOf(selectMonth).length() == 1){
					recordMonthStr = "0" + String.valueOf(selectMonth);
				}else{
					recordMonthStr = String.valueOf(selectMonth);
				}
				if(String.valueOf(selectDay).length() == 1){
					recordDayStr = "0" + String.valueOf(selectDay);
				}else{
					recordDayStr = String.valueOf(selectDay);
				}
				String selectDateStr = String.valueOf(selectYear) + recordMonthStr + recordDayStr;
				if(String.valueOf(previousDaily.getRecordDate()).equals(selectDateStr)){
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, selectYear);
					cal.set(Calendar.MONTH, selectMonth - 1);
					cal.set(Calendar.DAY_OF_MONTH, selectDay - 1);
					WeightRecordData newDaily = getPreviousDaily(context, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
					if(newDaily != null){
						previousDaily = newDaily;
					}
				}
			}
			return previousDaily;
		}
	}
	
	/**
	 * 表示日に一番近い過去の記録データを取得します。
	 * (朝派設定用)
	 * 
	 * @param context
	 * @param year 選択日の年
	 * @param month 選択日の月
	 * @param day 選択日の日
	 * @return 選択日に対して一番近い過去のデータ
	 */
	public static WeightRecordData getPreviousDailyPriorityMorning(Context context, int year, int month, int day){
		ContentResolver r = context.getContentResolver();
		Uri u = WeightContentProvider.createUriNoLimit(WeightContentProvider.DailyTBL.TBL_DAILY);
		String[] proj = null;
		String date = getFormatedDate(year, month, day);
		String[] selection = new String[]{date};
		String sort = "DATE DESC";
		// "DATE< ?" compares strings. It orders correctly because every DATE is an 8-digit,
		// zero-padded string, so text order equals numeric order, and DESC puts the closest
		// earlier day first.
		Cursor cursor = r.query(u, proj, "DATE< ?", selection, sort);
		if(cursor != null){
			try{
				int recordIDIndex = cursor.getColumnIndex(WeightContentProvider.DailyTBL.ID);
				int iconsIndex = cursor.getColumnIndex("ICON");
				int commentIndex = cursor.getColumnIndex("COMMENT");
				int weightIndex = cursor.getColumnIndex("WEIGHT");
				int dateIndex = cursor.getColumnIndex("DATE");
				int BodyFatIndex = cursor.getColumnIndex("BODYFAT");
				int weightEveningIndex = cursor.getColumnIndex("EVENING_WEIGHT");
				int BodyFatEveningIndex = cursor.getColumnIndex("EVENING_BODYFAT");
				if(cursor.moveToFirst()){
					do {
						WeightRecordData data = new WeightRecordData(cursor.getInt(recordIDIndex), cursor.getInt(dateIndex), cursor.getInt(weightIndex), cursor.getInt(BodyFatIndex),cursor.getInt(weightEveningIndex),cursor.getInt(BodyFatEveningIndex),cursor.getString(iconsIndex), cursor.getString(commentIndex));
						// Rows with no morning weight are skipped; the nearest earlier row with
						// one is returned, or null after the loop. The finally block closes the
						// cursor even on the early return.
						if(data.getMorningWeight(context) != 0){
							return data;
						}
					} while (cursor.moveToNext());
				}
			}finally{
				if(cursor != null){
					try {
						cursor.close();
					} catch (Exception e2) {
						// do nothing
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 表示日に一番近い過去の記録データを取得します。
	 * 
	 * @param context
	 * @param year 選択日の年
	 * @param month 選択日の月
	 * @param day 選択日の日
	 * @return 選択日に対して一番近い過去のデータ
	 */
	public static WeightRecordData getPreviousDaily(Context context, int year, int month, int day){
		ContentResolver r = context.getContentResolver();
		Uri u = WeightContentProvider.createUriNoLimit(WeightContentProvider.DailyTBL.TBL_DAILY);
		String[] proj = null;
		String date = getFormatedDate(year, month, day);
		String[] selection = new String[]{date};
		String sort = "DATE DESC";
		Cursor cursor = r.query(u, proj, "DATE< ?", selection, sort);
		WeightRecordData data = null;
		if(cursor != null){
			try{
				int recordIDIndex = cursor.getColumnIndex(WeightContentProvider.DailyTBL.ID);
				int iconsIndex = cursor.getColumnIndex("ICON");
				int commentIndex = cursor.getColumnIndex("COMMENT");
				int weightIndex = cursor.getColumnIndex("WEIGHT");
				int dateIndex = cursor.getColumnIndex("DATE");
				int BodyFatIndex = cursor.getColumnIndex("BODYFAT");
				int weightEveningIndex = cursor.getColumnIndex("EVENING_WEIGHT");
				int BodyFatEveningIndex = cursor.getColumnIndex("EVENING_BODYFAT");
				if(cursor.moveToFirst()){
					do {
						data = new WeightRecordData(cursor.getInt(recordIDIndex), cursor.getInt(dateIndex), cursor.getInt(weightIndex), cursor.getInt(BodyFatIndex),cursor.getInt(weightEveningIndex),cursor.getInt(BodyFatEveningIndex),cursor.getString(iconsIndex), cursor.getString(commentIndex));
						// Accepts a row with either weight. When no earlier row has one, data
						// still holds the last row read, the oldest earlier day, and that is
						// returned. The result is null only when no earlier row exists.
						if(data.getMorningWeight(context) != 0  || data.getEveningWeight(context) != 0){
							return data;
						}
					} while (cursor.moveToNext());
				}
			}finally{
				if(cursor != null){
					try {
						cursor.close();
					} catch (Exception e2) {
						// do nothing
					}
				}
			}
		}
		return data;
	}
	
	public static int getCurrentCursorBodyFatPercentage(Cursor c){
		// The cursor must already sit on a row. An exception from getInt, such as a missing
		// column, is swallowed and 0 returned.
		int cBodyFat = c.getColumnIndex("BODYFAT");
		int bodyFat = 0;
		try {
			bodyFat = c.getInt(cBodyFat);
		}catch (Exception e) {
			//do nothing
		}
		return bodyFat;
	}
	
	public static int getCurrentCursorBodyFatPercentageEvening(Cursor c){
		int cBodyFat = c.getColumnIndex("EVENING_BODYFAT");
		int eveningBodyFat = 0;
		try {
			eveningBodyFat = c.getInt(cBodyFat);
		}catch (Exception e) {
			//do nothing
		}
		return eveningBodyFat;
	}
	
	/**
	 * 整形(yyyyMMdd)を使用してフォーマットを行います。
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 */
	public static String getFormatedDate(int year, int month, int day){
		// Pads the year to 4 digits and the month and day to 2, without changing the month; for
		// example (7, 2, 5) gives "00070205". Callers in this class pass Calendar's zero-based
		// month.
		return String.format("%04d%02d%02d", year,month,day);
	}
	
	/**
	 * cursorのアップデートを行います。
	 * @param context コンテキスト
	 * @param values アップデートするvalues
	 */
	public static void updateDaily(Context context, ContentValues values){
		ContentResolver r = context.getContentResolver();
		Uri u = WeightContentProvider.createUri(WeightContentProvider.DailyTBL.TBL_DAILY);
		String[] selection = {values.getAsString("DATE")};
		int row = 0;
		try {
			// Matches on the DATE value, so values must contain DATE; a SQLException is swallowed
			// and treated like zero rows updated.
			row = r.update(u, values, "DATE=?", selection);
		} catch (SQLException e) {
		}
		if(row == 0){
			// Nothing matched, so a new row is inserted; this keeps one row per DATE as long as
			// all writes go through here.
			r.insert(u, values);
		}
	}
	
	/**
	 * ContentValues に日付データを挿入する.
	 * (8桁に整形した日付を挿入する)
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 */
	public static ContentValues obtainContentValues(int year, int month, int day){
		ContentValues values = new ContentValues();
		String date = getFormatedDate(year, month, day);
		// Only DATE is set; callers add the columns they want written.
		values.put("DATE", date);
		return values;
	}
	
	// ============================================================
	// 以下 HomeActivity で使用
	// ============================================================
	
	/**
	 * 経過日を返します。
	 * @param context コンテキスト
	 * @return 経過日を返します。
	 */
	public static long getDays(Context context){
		long startDate = WeightDB.getStartDate(context);
		// Elapsed milliseconds divided by a 24-hour day, plus one, so the start day counts as day
		// 1. A start 36 hours ago gives 129600000 / 86400000 = 1, then 2.
		return ((System.currentTimeMillis() - startDate) / (1000 * 60 * 60 * 24)) + 1;
	}
	
	/**
	 * 初期体重の取得を行います。
	 * 
	 * @param values 基本情報
	 * @return 初期体重
	 */
	public static int getEarlyWeight(ContentValues values){
		// The key must be present; getAsInteger returns an Integer that is unboxed to int here.
		return values.getAsInteger(WeightDB.BasicInfo.EARLY_WEIGHT);
	}
	
	
	/**
	 * 目標体重の取得を行います。
	 * 
	 * @param values 基本情報
	 * @return 目標体重
	 */
	public static int getTargetWeight(ContentValues values){
		return values.getAsInteger(WeightDB.BasicInfo.TARGET_WEIGHT);
	}
	
	/**
	 * 性別の取得を行います。
	 * 
	 * @param values 基本情報
	 * @return 性別
	 */
	public static int getSex(ContentValues values){
		return values.getAsInteger(WeightDB.BasicInfo.SEX);
	}
	
	/**
	 * 体重の差分を算出します。<br>
	 * 目標体重 - 現在の体重
	 * 
	 * @param nowDayDaily 選択日のレコード
	 * @param eveningInputFlg 夕方の入力の場合は{@code true}
	 * @return 目標体重との差分
	 */
	public static int getDeltaWeight(Context context, WeightRecordData nowDayDaily, boolean eveningInputFlg){
		// Needs a committed profile, since getTargetWeight(ContentValues) reads from it. The raw
		// target is used, without the rounding applied by getTargetWeight(Context).
		ContentValues values = getBasicInfo(context);
		int targetWeight = getTargetWeight(values);
		int nowMorningWeight = 0;
		int nowEveningWeight = 0;
		int currentWeight = 0;
		if(nowDayDaily != null){
			nowMorningWeight = nowDayDaily.getMorningWeight(context);
			nowEveningWeight = nowDayDaily.getEveningWeight(context);
		}
		if(getRecordSetting(context)){
			if(eveningInputFlg){
				currentWeight = nowEveningWeight > 0 ? nowEveningWeight : 0;
			}else{
				currentWeight = nowMorningWeight > 0 ? nowMorningWeight : 0;
			}
		}
		else {
			currentWeight = nowMorningWeight;
		}
		// target minus current; a missing weight leaves current 0, so the full target comes back.
		// Example: target 6000, morning 6350 gives -350.
		return targetWeight - currentWeight;
	}
	
	/**
	 * 初回の記録はあるかを確認します。
	 * @param context
	 * @return　true : 先頭の記録データに体重の記録あり
	 * 		false : 記録なし
	 */
	public static boolean hasRecord(Context context){
		// TBL_Daily の検索
		ContentResolver r = context.getContentResolver();
		Uri u = WeightContentProvider.createUri(WeightContentProvider.DailyTBL.TBL_DAILY);
		Cursor c = null;
		try {
			// No sort order is given, so only whichever row the provider returns first is
			// examined.
			c = r.query(u, null, null, null, null);
			if(c != null){
				int cWeight = c.getColumnIndex("WEIGHT");
				int cWeightEvening = c.getColumnIndex("EVENING_WEIGHT");
				if(c.moveToFirst()){
					if(WeightDB.getRecordSetting(context)){
						// With getRecordSetting true a morning or evening weight counts, otherwise
						// only the morning weight; any exception is logged and yields false.
						if(c.getInt(cWeight) != 0 || c.getInt(cWeightEvening) != 0){
							return true;
						}
					}
					else{
						if(c.getInt(cWeight) != 0){
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if(c != null && !c.isClosed()){
					c.close();
				}
			} catch (Exception e2) {
				
			}
		}
		return false;
	}
	
	/**
	 * 今日を含む未入力日数を取得します。
	 * 
	 * @param context
	 * @return 未入力日数
	 */
	public static int getBlankDays(Context context){
		int result = 0;
		// Returns 0 when hasRecord finds no weight in the first row, even if days are blank.
		if(!hasRecord(context)){
			return result;
		}
		
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(System.currentTimeMillis());
		int currentYear = c1.get(Calendar.YEAR);
		int currentMonth = c1.get(Calendar.MONTH);
		int currentDay = c1.get(Calendar.DAY_OF_MONTH);
		
		// TBL_Daily の検索
		ContentResolver r = context.getContentResolver();
		Uri u = WeightContentProvider.createUri(WeightContentProvider.DailyTBL.TBL_DAILY);
        String[] proj = null;
        
        Calendar c2 = Calendar.getInstance();
        
    	// Walks back from today for at most 35 days; the lenient calendar turns currentDay - i
    	// below 1 into a day of an earlier month or year.
    	for (int i = 0; i < 35; i++) {
    		c2.set(currentYear, currentMonth, currentDay - i);
            c2.setTimeInMillis(c2.getTimeInMillis());
            
    		String date = getFormatedDate(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));
    		String[] value = {date};
    		Cursor c = null;
    		try {
    			c = r.query(u, proj, "DATE=?", value, null);
    			if(c != null){
    				int cWeight = c.getColumnIndex("WEIGHT");
    				int cWeightEvening = c.getColumnIndex("EVENING_WEIGHT");
    				if(c.moveToFirst()){
    					if(WeightDB.getRecordSetting(context)){
    						// The first day with a weight ends the walk, returning the number of
    						// blank days counted so far. Example: last weight three days ago gives
    						// blank days 0, 1 and 2, so result 3 is returned when i = 3 is found.
    						if(c.getInt(cWeight) != 0 || c.getInt(cWeightEvening) != 0){
    							return result;
    						}
    					}
    					else{
    						if(c.getInt(cWeight) != 0 ){
    							return result;
    						}
    					}
    				}
    			}
    			// 記録が無い日
    			result = i + 1;
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally{
    			try {
    				if(c != null && !c.isClosed()){
    					c.close();
    				}
    			} catch (Exception e2) {
    			}
    		}
		}
		return result;
    }	
	
	/**
	 * 全ての計測日を連続としているか確認を行います。
	 * @param context
	 * @return 連続して記録があった日数
	 */
	public static int getRunningDays(Context context){
		// Counts from today, so an empty today gives 0; showNdays and updateNDays pass -1 instead.
		return getRunningDays(context, 0);
	}
	
	/**
	 * 全ての計測日を連続としているか確認を行います。
	 * 
	 * @param context
	 * @param dayOffset 何日前からの自己算出を行うか
	 * @return 連続して記録があった日数
	 */
	public static int getRunningDays(Context context, final int dayOffset){
		int result = 0;
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(System.currentTimeMillis());
		// dayOffset shifts the first day checked. -1 starts from yesterday, so an empty today does not
		// break the streak.
		c1.add(Calendar.DAY_OF_MONTH, dayOffset);
		c1.setTimeInMillis(c1.getTimeInMillis());
		int currentYear = c1.get(Calendar.YEAR);
		int currentMonth = c1.get(Calendar.MONTH);
		int currentDay = c1.get(Calendar.DAY_OF_MONTH);
		
		// TBL_Daily の検索
		ContentResolver r = context.getContentResolver();
		Uri u = WeightContentProvider.createUri(WeightContentProvider.DailyTBL.TBL_DAILY);
        String[] proj = null;
        
        Calendar c2 = Calendar.getInstance();
        
    	// At most 111 days are checked, so the streak caps at 111.
    	for (int i = 0; i < 111; i++) {
    		c2.set(currentYear, currentMonth, currentDay - i);
            c2.setTimeInMillis(c2.getTimeInMillis());
            
    		String date = getFormatedDate(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));
    		String where = "";
    		// Filtering happens in the query itself: a day counts only when exactly one row
    		// matches the date with a nonzero weight. With getRecordSetting false, only the
    		// morning WEIGHT column is tested.
    		if(WeightDB.getRecordSetting(context)){
    			where = "DATE = ? and (WEIGHT <> 0 or EVENING_WEIGHT <> 0)";
    		}else{
    			where = "DATE = ? and WEIGHT <> 0 ";
    		}
    		String[] value = {date};
    		Cursor c = null;
    		try {
    			c = r.query(u, proj, where, value, null);
    			
    			// Any other count, including 0 or duplicate rows for one date, ends the streak.
    			// Example: offset -1, yesterday and the day before recorded, three days ago empty,
    			// gives 2.
    			if(c.getCount() == 1){
    				result = i + 1;
    			}
    			else{
    				break;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally{
    			try {
    				if(c != null && !c.isClosed()){
    					c.close();
    				}
    			} catch (Exception e2) {
    			}
    		}
		}
		return result;
    }	
	
	
	/**
	 * 減量コメントで使用します
	 * 
	 * @param context context
	 * @param todayRecord 選択日のレコード
	 * @param year 選択日の年
	 * @param month 選択日の月
	 * @param day 選択日の日
	 * @return 朝の体重と前日の体重差, 夜の体重と前日の体重差
	 */
	public static int[] getCompareWeight(Context context, WeightRecordData todayRecord, int year, int month, int day){
		
		int todayMorningWeight = 0;
		int todayEveningWeight = 0;
		if(todayRecord != null){
			todayMorningWeight = todayRecord.getMorningWeight(context);
			todayEveningWeight = todayRecord.getEveningWeight(context);
		}
		// Month must be zero-based, as getBeforWeight passes it straight to Calendar.set; the
		// result is {morning, evening} of the day before, or {0, 0}.
		int[] yesterdayWeightArray = getBeforWeight(context, year, month, day);
		int morningDeff = 0;
		int eveningDeff = 0;
		// The test reduces to "yesterday has an evening weight", so yesterday's evening is
		// preferred as the baseline and its morning is used only when the evening is 0.
		if((yesterdayWeightArray[0] > 0 && yesterdayWeightArray[1] > 0) || yesterdayWeightArray[1] > 0){
			// Only one difference is filled: the evening one when today has both weights or only
			// an evening weight, the morning one when today has only a morning weight. Example:
			// yesterday {6500, 6520}, today morning 6480 only, gives {-40, 0}.
			if(todayMorningWeight > 0 && todayEveningWeight > 0){
				eveningDeff = todayEveningWeight - yesterdayWeightArray[1];
			}
			else if(todayMorningWeight > 0){
				morningDeff = todayMorningWeight - yesterdayWeightArray[1];
			}
			else if(todayEveningWeight > 0){
				eveningDeff = todayEveningWeight - yesterdayWeightArray[1];
			}
		}
		else if(yesterdayWeightArray[0] > 0){
			if(todayMorningWeight > 0 && todayEveningWeight > 0){
				eveningDeff = todayEveningWeight - yesterdayWeightArray[0];
			}
			else if(todayMorningWeight > 0){
				morningDeff = todayMorningWeight - yesterdayWeightArray[0];
			}
			else if(todayEveningWeight > 0){
				eveningDeff = todayEveningWeight - yesterdayWeightArray[0];
			}
		}
		
		return new int[]{morningDeff ,eveningDeff};
	}
	
	/**
	 * 情報メッセージを取得します。
	 * 
	 * @param context
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @param afterInputDaily 入力データ更新後は{@code true}
	 * @param afterInputDailyEvening 入力データ更新後は{@code true}
	 * @param eveningInputFlg 夕方の入力データ更新後は{@code true}
	 * @return 情報メッセージのリスト
	 */
	public static List<Integer> getInformation(Context context, int year, int month, int day, boolean afterInputDaily, boolean afterInputDailyEvening, boolean eveningInputFlg){
		Information info = new Information(context, eveningInputFlg);
		info.setAfterInputDaily(afterInputDaily);
		info.setAfterEveningInputDaily(afterInputDailyEvening);
		info.setDate(new int[]{year, month, day});
		info.refresh();
		return info.getList();
	}
	
	/**
	 * 体重入力値の精度(小数点第ニ位)を返します。
	 * @param context
	 * @return {@code true} 小数点第2位まで有効 {@code false} 小数点第1位まで有効(小数点第2位以下は0)
	 */
	public static boolean isWeightInputPrecise(Context context){
		ContentValues info = getBasicInfo(context);
		// No profile, or no KEY_50G_SETTING value, both give false.
		return info != null && (info.getAsBoolean(BasicInfo.KEY_50G_SETTING) != null ? info.getAsBoolean(BasicInfo.KEY_50G_SETTING) : false);
	}
	
	/**
	 * パスコードが登録されているか確認します。
	 * 
	 * @param context context
	 * @return パスコードロックが登録されていれば{@code true} <br>
	 * 登録されていない場合は{@code false}
	 */
	public static boolean isPassCordLock(Context context){
		ContentValues info = getBasicInfo(context);
		if(info != null){
			String pass = info.getAsString(WeightDB.BasicInfo.PASSCORD_LOCK);
			// Only a stored value of exactly four characters counts as a passcode; the default 0
			// reads as "0", length 1, so no lock.
			if(pass != null && pass.length() == 4){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * パスコードの登録値を返します。
	 * 
	 * @param context context
	 * @return 4桁のパスコード値 パスコードが登録されていない場合はnullを返します
	 */
	public static String getPassCord(Context context){
		// Requires a committed profile; same length-4 rule as isPassCordLock.
		String pass = getBasicInfo(context).getAsString(WeightDB.BasicInfo.PASSCORD_LOCK);
		if(pass != null && pass.length() == 4){
			return pass;
		}
		return null;
	}
	
	/**
	 * ポップアップの出現設定を返します。
	 * @param context コンテキスト
	 * @return POPUP設定
	 */
	public static boolean getPopup(Context context){
		ContentValues info = getBasicInfo(context);
		if(info == null){
			// Falling back to getTempBasicInfo may create and save a temp copy, which makes
			// isBasicInfoCommited return false.
			info = getTempBasicInfo(context);
		}
		String popup = info.getAsString(BasicInfo.POPUP);
		// Boolean.valueOf gives true only for "true" in any letter case; any other stored text is
		// false, and a missing key defaults to true.
		return popup != null ? Boolean.valueOf(popup) : Boolean.TRUE;
	}
	
	/**
	 * 情報メッセージの表示設定
	 * @param context コンテキスト
	 * @return 情報メッセージ表示設定
	 */
	public static boolean getMessage(Context context){
		ContentValues info = getBasicInfo(context);
		if(info == null){
			info = getTempBasicInfo(context);
		}
		String message = info.getAsString(BasicInfo.INFOMATION_MESSAGE);
		// Same fallback and parsing as getPopup; a missing key defaults to true.
		return message != null ? Boolean.valueOf(message) : Boolean.TRUE;
	}
	
	/**
	 * 記録の方法を取得します
	 * @param context コンテキスト
	 * @return 記録の方法
	 */
	public static boolean getRecordSetting(Context context){
		ContentValues info = getBasicInfo(context);
		if(info == null){
			info = getTempBasicInfo(context);
		}
		String setting = info.getAsString(BasicInfo.RECORD_SETTING);
		// The central switch for morning-only versus morning-and-evening handling in this class; a
		// missing key defaults to false.
		return setting != null ? Boolean.valueOf(setting) : Boolean.FALSE;
	}
	
	/**
	 * 初期体重を取得します。
	 * @param context
	 * @return 0の場合は値が取得できなかったことを示します。
	 */
	public static int getEarlyWeight(Context context){
		int weight = 0;
		final ContentValues bInfo = WeightDB.getBasicInfo(context);
		if(bInfo != null){
			if(!WeightDB.isWeightInputPrecise(context)){

				// Without the precise setting the last digit is zeroed by string surgery: 6543
				// becomes "6540" and then 6540. A single-digit value is left as is.
				String tempVal = String.valueOf(bInfo.getAsInteger(BasicInfo.EARLY_WEIGHT));
				if(tempVal.length() > 1){
					tempVal = tempVal.substring(0,tempVal.length()-1) + "0";
				}
				weight = Integer.parseInt(tempVal);
			}
			else{
				weight = bInfo.getAsInteger(BasicInfo.EARLY_WEIGHT);
			}
		}
		return weight;
	}
	/**
	 * 初期体脂肪率を取得します。
	 * @param context
	 * @return 2%-51%の場合0-510で判断します.0の場合は未設定 200で表されている場合は過去のバージョンより引き継がれた値になります。
	 */
	public static int getEarlyBodyFatPercentage(Context context){
		final ContentValues bInfo = WeightDB.getBasicInfo(context);
		// With no profile this returns 0; a profile that lacks the key returns 200.
		return bInfo != null ? (bInfo.containsKey(BasicInfo.EARLY_BODY_FAT_PERCENTAGE) ? bInfo.getAsInteger(BasicInfo.EARLY_BODY_FAT_PERCENTAGE) : 200) : 0;
	}
	/**
	 * 初期体脂肪率を取得します。
	 * @param context
	 * @return 初期体脂肪率に値が存在する場合は{@code true}で返します。{@code false}の場合は値が存在しない状態です。
	 */
	public static boolean isEarlyBodyFatPercentageAvailable(Context context){
		final ContentValues bInfo = WeightDB.getBasicInfo(context);
		return bInfo != null ? bInfo.containsKey(BasicInfo.EARLY_BODY_FAT_PERCENTAGE) : false;
	}
	/**
	 * 目標体重を取得します。
	 * @param context
	 * @return 0の場合は値が取得できなかったことを示します。
	 */
	public static int getTargetWeight(Context context){
		int weight = 0;
		final ContentValues bInfo = WeightDB.getBasicInfo(context);
		if(bInfo != null){
			if(!WeightDB.isWeightInputPrecise(context)){

				// Same last-digit rounding as getEarlyWeight(Context): for example 5987 becomes
				// 5980 when not precise.
				String tempVal = String.valueOf(bInfo.getAsInteger(BasicInfo.TARGET_WEIGHT));
				if(tempVal.length() > 1){
					tempVal = tempVal.substring(0,tempVal.length()-1) + "0";
				}
				weight = Integer.parseInt(tempVal);
			}
			else{
				weight = bInfo.getAsInteger(BasicInfo.TARGET_WEIGHT);
			}
		}
		return weight;
	}
	/**
	 * 生年月日を取得します。
	 * @param context
	 * @return 2012-10-12のような形で返されます
	 */
	public static String getBirthDate(Context context){
		final ContentValues bInfo = WeightDB.getBasicInfo(context);
		// Returns "" with no profile; showBirthday and getAge split this string on "-" and need
		// three parts.
		return bInfo != null ? bInfo.getAsString(BasicInfo.BIRTH_DATE) : "";
	}
	/**
	 * 身長を取得します。
	 * @param context
	 * @return ex.)150
	 */
	public static int getHeight(Context context){
		final ContentValues bInfo = WeightDB.getBasicInfo(context);
		// Returns 0 with no profile; with a profile the HEIGHT key must be present for the
		// unboxing.
		return bInfo != null ? bInfo.getAsInteger(BasicInfo.HEIGHT) : 0;
	}
	/**
	 * 表示日の前日の体重を取得します。
	 * 
	 * @param context
	 * @param year
	 * @param month
	 * @param day
	 * @return int[] 前日の記録体重データ
	 */
	public static int[] getBeforWeight(final Context context, int year, int month, int day){
		Calendar c = Calendar.getInstance();
		// month is zero-based, and set keeps the current clock time. Subtracting one day crosses
		// month and year boundaries: day 1 of month index 0 becomes day 31 of month index 11 of
		// the year before.
		c.set(year, month, day);
		c.setTimeInMillis(c.getTimeInMillis());
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.setTimeInMillis(c.getTimeInMillis());
		WeightRecordData recordData = getDaily(context, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return recordData != null ? new int[]{recordData.getMorningWeight(context), recordData.getEveningWeight(context) } : new int[]{ 0, 0 };
	}
	
	/**
	 * メッセージ情報の持つID値から独自テーブルに登録された値を取得します。<br>
	 * {@code information_28, 29, 30, 31, 32, 36}の場合は一度しか使用できません。
	 * @param context
	 * @param resId
	 * @param y 選択日の年
	 * @param m 選択日の月
	 * @param d 選択日の日
	 * @return メッセージ
	 */
	public static String getInformationString(final Context context, final int resId, final int y, final int m, final int d, final boolean eveningInputFlg){
		
		// These six messages are shown once each. A count of 1 stored under the resource's entry
		// name in a JSON map means the message was already used. clearInformationCount, called
		// from setStartDate, makes them available again.
		if(
			resId == R.string.information_28 ||
			resId == R.string.information_29 ||
			resId == R.string.information_30 ||
			resId == R.string.information_31 ||
			resId == R.string.information_32 ||
			resId == R.string.information_36
		)
		{
			WeightPreference pref = WeightPreference.getInstance(context);
			String json = pref.getInformationCount();
			ContentValues values = null;
			if(json != null){
				try {
					values = CJson.createContentValues(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			int count = 0;
			String key = context.getResources().getResourceEntryName(resId);
			if(values != null){
				// An unreadable or missing JSON starts a fresh map; a key absent from the map
				// counts as not yet shown.
				if(values.containsKey(key)){
					count = values.getAsInteger(key);
				}
			}
			else{
				values = new ContentValues();
			}
			
			// A repeat request returns null, so callers must handle a missing message.
			if(count == 1){
				return null;
			}
			
			// Marks the message as used before returning its text, so the first call both shows
			// and consumes it.
			count = 1;
			values.put(key, count);
			try {
				pref.updateInformationCount(CJson.createJson(values));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		if(resId == R.string.information_22){
			final int target = getTargetWeight(context);
			// A daily row must exist for y, m, d, since data is dereferenced without a null check.
			final WeightRecordData data = getDaily(context, y, m, d);
			data.getMorningWeight(context);
			String format = "<font color=\"blue\">%.2f</font>";
			int weight = 0;
			if(WeightDB.getRecordSetting(context)){
				if(eveningInputFlg){
					weight = data.getEveningWeight(context);
				}else{
					weight = data.getMorningWeight(context);
				}
			}
			else{
				weight = data.getMorningWeight(context);
			}
			// Weights are integers in hundredths, shown with two decimals. A target of 6000 with a
			// weight of 6250 gives -250, which is flipped to 250 and shown as "2.50" in red. At or
			// above zero the value stays blue.
			float n = target - weight;
			if(n < 0){
				n = n * -1;
				format = "<font color=\"red\">%.2f</font>";
			}
			String w = String.format(format, n * 0.01f);
			String text = context.getString(resId);

			// The formatted value replaces the placeholder in the resource text; the other
			// messages are returned unchanged below.
			return text.replace("\uff4e.nn", w);
		}

		return context.getString(resId);
	}
	
	/**
	 * カウントをクリアします。
	 * @param context コンテキスト
	 */
	private static void clearInformationCount(Context context){
		// Called from setStartDate so one-time messages can appear again after a restart.
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.clearInformationCount();
	}
	
	// ============================================================
	// 減量アイコン制御 
	// ============================================================
	
	/**
	 * おめでとうポップアップを表示するかどうかを取得します。
	 * @param context コンテキスト
	 * @return ポップアップを表示するならば{@code true}を返します。
	 */
	public static boolean showCongPopup(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		long last = pref.getCongratulationsDate();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(last);
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.setTimeInMillis(c.getTimeInMillis());
		// Shows once the stored time plus one calendar day is not after now (with one millisecond
		// of slack). After updateCongPopup the popup is therefore held back for a day.
		return c.getTimeInMillis() <= System.currentTimeMillis() + 1;
	}
	
	/**
	 * おめでとうポップアップの表示履歴を更新します。
	 * @param context コンテキスト
	 */
	public static void updateCongPopup(Context context){
		Calendar c = Calendar.getInstance();
		int[] date = new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
		// The calendar is set to its own year, month and day, so nothing moves and the stored
		// value is the current instant.
		c.set(date[0], date[1], date[2]);
		c.setTimeInMillis(c.getTimeInMillis());
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.setCongratulationsDate(c.getTimeInMillis());
	}
	
	/**
	 * おめでとうポップアップの表示履歴を消去します。
	 * @param context コンテキスト
	 */
	public static void clearCongPopup(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.clearCongratulationsDate();
	}
	
	/**
	 * N年おめでとうポップアップを取得します。
	 * @param context コンテキスト
	 * @return ポップアップを表示するならば{@code true}を返します。
	 */
	public static boolean showNCong(Context context){
		
		long years = getNYears(context);
		WeightPreference pref = WeightPreference.getInstance(context);
		// Shows when more whole years have passed than were last recorded. Example: start 400 days
		// ago gives 1 year against a stored 0, so it shows; after updateNCong stores 1, the next
		// show needs 730 days.
		return pref.getNCongratulationsYears() < years;
	}
	
	/**
	 * N年おめでとうポップアップの表示履歴を更新します。
	 * @param context コンテキスト
	 */
	public static void updateNCong(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.setNCongratulationsYears(getNYears(context));
	}
	
	/**
	 * N年おめでとうポップアップの表示履歴を消去します。
	 * @param context コンテキスト
	 */
	public static void clearNCong(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.clearNCongratulationsYears();
	}
	
	/**
	 * 何年経過したかを返します。
	 * @param context
	 * @return 何年経過したかを返します。
	 */
	public static long getNYears(Context context){
		long startDate = getStartDate(context);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startDate);
		final long today = System.currentTimeMillis();
		final long startMillis = c.getTimeInMillis();
		// Fixed 365-day years, so leap days are not counted; 1000L keeps the product in long
		// arithmetic.
		final long millisecOfYear = 1000L * 60 * 60 * 24 * 365;
		return (today - startMillis) / millisecOfYear;
	}
	
	/**
	 * 何日経過したかを取得します。
	 * @param context
	 * @return 何日経過したかを返します。
	 */
	public static long getNDays(Context context){
		long startDate = getStartDate(context);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startDate);
		final long today = System.currentTimeMillis();
		final long startMillis = c.getTimeInMillis();
		// 86,400,000 fits in an int, so no overflow before the long assignment.
		final long millisecOfDay = 1000 * 60 * 60 * 24;
		return (today - startMillis) / millisecOfDay;
	}

	/**
	 * 多日経過表示を行います。
	 * 該当日付を記録したら{@code true}を返します。
	 * 3日おめでとう以外にも利用します。
	 * @param context
	 * @return 該当日付を記録したら{@code true}を返します。
	 */
	public static boolean showNdays(Context context){
			
			//max 3 3回連続記録で一度のみ表示
			//max 100 100回連続記録で一度のみ表示
		final long days = getRunningDays(context, -1);
		final WeightPreference pref = WeightPreference.getInstance(context);
		final long cdays = pref.getNCongratulationsDays();
		final long sdays = getDays(context);
		// The first case shows once for a 3-day streak when at least 4 days have passed since
		// start and fewer than 3 were recorded. The second covers streaks of 100 to 110 when fewer
		// than 100 were recorded. Example: streak 3, sdays 4, cdays 0 gives true; updateNDays then
		// stores 3.
		return	(3 == days && 4 <= sdays && cdays < 3) ||
				(100 <= days && days <= 110 && cdays < 100 && 100 <= sdays);
			
	}
	
	/**
	 * 多日おめでとうポップアップの表示履歴を更新します。
	 * @param context コンテキスト
	 */
	public static void updateNDays(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		// Stores the current streak, which blocks the 3-day case until clearNDays; the 100-day
		// case still opens once the streak reaches 100.
		pref.setNCongratulationsDays(getRunningDays(context, -1));
	}
	
	/**
	 * 多日おめでとうポップアップの表示履歴を消去します。
	 * @param context コンテキスト
	 */
	public static void clearNDays(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.clearNCongratulationsDays();
	}
	
	/**
	 * True unless the stored time falls on today's local year, month and day; with updateStandard
	 * storing now, this allows one showing per calendar day.
	 */
	public static boolean showStandard(Context context){
		boolean result = Boolean.TRUE;
		WeightPreference pref = WeightPreference.getInstance(context);
		long date = pref.getStandard();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
		
		date = System.currentTimeMillis();
		c.setTimeInMillis(date);
		int _y = c.get(Calendar.YEAR);
		int _m = c.get(Calendar.MONTH);
		int _d = c.get(Calendar.DAY_OF_MONTH);
		
		return y == _y && m == _m && d == _d ? Boolean.FALSE : result;
	}
	public static void updateStandard(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.setStandard(System.currentTimeMillis());
	}
	public static void clearStandard(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.clearStandard();
	}
	
	/**
	 * 誕生日の表示ができるかを返します。
	 * @param context
	 * @return
	 */
	public static boolean showBirthday(Context context){
		Calendar c2 = Calendar.getInstance();
		// The birth date must have three dash-separated parts with a numeric month and day, as
		// getAge also requires.
		String[] date = WeightDB.getBirthDate(context).split("-");
	
		int y = c2.get(Calendar.YEAR);
		int m = Integer.valueOf(date[1]) - 1;
		int d = Integer.valueOf(date[2]);
		Calendar c = Calendar.getInstance();
		// The birthday's month and day are placed in the current year, keeping the current clock
		// time; the window runs from there to 8 days later.
		c.set(y, m, d);
		c.setTimeInMillis(c.getTimeInMillis());
		long start = c.getTimeInMillis();
		c.add(Calendar.DATE, 8);
		c.setTimeInMillis(c.getTimeInMillis());
		long end = c.getTimeInMillis();
		
		final long today = System.currentTimeMillis();
		boolean result = false;
		if(today >= start && end >= today){

			final int age = getAge(context);
			final WeightPreference pref = WeightPreference.getInstance(context);
			// The popup shows within the window only while the stored age is below the current
			// age; updateBirthday stores the age so it shows once per year of age.
			result = pref.getBirthday() < age;
		}

		return result;
	}
	
	/**
	 * 現在の年齢を算出します。
	 * @param context
	 * @return 年齢
	 */
	public static int getAge(Context context){
		
		String[] birthDate = getBirthDate(context).split("-");
		
		int y = Integer.valueOf(birthDate[0]);
		// The month in the stored string is one-based, so it is compared with Calendar.MONTH + 1.
		int m = Integer.valueOf(birthDate[1]);
		int d = Integer.valueOf(birthDate[2]);
		
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		int age = year - y;

		// One is subtracted when this year's birthday is still ahead. Example: birth month 5 day
		// 20, today month 5 day 10, gives year - y - 1.
		if (( m > mon) || ((m == mon) && (d > day)) ){
		    age--;
		}
		return age;
	}
	public static void updateBirthday(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.setBirthday(getAge(context));
	}
	public static void clearBirthday(Context context){
		WeightPreference pref = WeightPreference.getInstance(context);
		pref.clearBirthday();
	}

	/**
	 * Key names for the profile JSON plus the boolean values stored under them. OFF_50G and ON_50G
	 * also serve as RECORD_SETTING values. VISIBLE and TWICE are both true, and INVISIBLE and ONCE
	 * both false. SEX is FEMALE -1 or MALE 1, with 0 meaning unset. START_DATE is stored as a long
	 * in WeightPreference, not in the JSON.
	 */
	public static class BasicInfo{
		
		public static final String SEX = "SEX";
		
		public static final String BIRTH_DATE = "BIRTH_DATE";
		
		public static final String EARLY_WEIGHT = "EARLY_WEIGHT";
		
		public static final String EARLY_BODY_FAT_PERCENTAGE = "EARLY_BODY_FAT_PERCENTAGE";
		
		public static final String HEIGHT = "HEIGHT";
		
		public static final String TARGET_WEIGHT = "TARGET_WEIGHT";
		
		public static final String START_DATE = "startDate";
		
		public static final String POPUP = "POPUP";
		
		public static final String RECORD_SETTING = "RECORD_SETTING";
		public static final boolean OFF_50G = false;
		public static final boolean ON_50G = true;

		public static final String KEY_50G_SETTING = "KEY_50G_SETTING";

		public static final String PASSCORD_LOCK = "PASSCORD_LOCK";
		
		public static final String INFOMATION_MESSAGE = "INFOMATION_MESSAGE";
		public static final boolean INVISIBLE = false;
		public static final boolean VISIBLE = true;
		public static final boolean ONCE = false;
		public static final boolean TWICE = true;
		
		public static final int FEMALE = -1;
		public static final int MALE = 1;
		
		public BasicInfo(){}
	}

	public static ArrayList<WeightRecordData> getDailyRecordAll(SQLiteDatabase db){
		ArrayList<WeightRecordData> list = new ArrayList<WeightRecordData>();
		Cursor cursor = null;
		try
		{
			// Reads straight from the given database handle, not through the content provider.
			// Every row is read with no filter; the evening fields are set to 0 in the result.
			cursor = db.rawQuery("SELECT * FROM " + WeightContentProvider.DailyTBL.TBL_DAILY, null);
			int recordIDIndex = cursor.getColumnIndex(WeightContentProvider.DailyTBL.ID);
			int iconsIndex = cursor.getColumnIndex("ICON");
			int commentIndex = cursor.getColumnIndex("COMMENT");
			int weightIndex = cursor.getColumnIndex("WEIGHT");
			int dateIndex = cursor.getColumnIndex("DATE");
			int BodyFatIndex = cursor.getColumnIndex("BODYFAT");
			if(cursor.moveToFirst()){
				do {
					WeightRecordData data = new WeightRecordData(cursor.getInt(recordIDIndex), cursor.getInt(dateIndex), cursor.getInt(weightIndex), cursor.getInt(BodyFatIndex),0,0,cursor.getString(iconsIndex), cursor.getString(commentIndex));
					list.add(data);
				} while (cursor.moveToNext());
			}
		}
		finally{
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e2) {
					// do nothing
				}
			}
		}
		return list;
	}
	
	public static void updateDailyRecordAll(SQLiteDatabase db, ArrayList<WeightRecordData> recordDatalist, Context context){
		Iterator<WeightRecordData> i = recordDatalist.iterator();
		while (i.hasNext()) {
			WeightRecordData weightData = i.next();
			ContentValues values = new ContentValues();
			// Each row, found by its ID, gets WEIGHT set to the backup morning weight times 10,
			// with both evening columns zeroed. For example 650 becomes 6500.
			values.put("WEIGHT", weightData.getMorningWeightForBackUp() * 10);
			values.put("EVENING_WEIGHT", 0);
			values.put("EVENING_BODYFAT", 0);
			String whereClause = WeightContentProvider.DailyTBL.ID + " = ?";
			String[] whereArgs = new String[]{String.valueOf(weightData.getRecordID())};
			db.update(WeightContentProvider.DailyTBL.TBL_DAILY, values, whereClause, whereArgs);
		}
	}
	
	public static void targetDirectionSetting(Context context, float targetWeightRaw, float earlyWeightRaw){

		// Either weight being 0 leaves the stored flag as it was. Otherwise a target at or above
		// the early weight sets true and a lower target sets false.
		if(targetWeightRaw != 0 && earlyWeightRaw != 0){
			if(targetWeightRaw >= earlyWeightRaw){
				WeightPreference.getInstance(context).setTargetDirectionFlg(true);
			}else{
				WeightPreference.getInstance(context).setTargetDirectionFlg(false);
			}
		}
	}
	
	/**
	 * VersionUp時のUpdateDialogを表示するためのフラグをfalseに。
	 * @param context
	 */
	public static void clearUpdateDialogFlg(Context context){
		// Resets the shown flag so the next isShowUpdateDialog call returns true; commit writes
		// synchronously.
		SharedPreferences updateDialogPref = context.getSharedPreferences(UPDATE_DIALOG_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = updateDialogPref.edit();
		editor.putBoolean(UPDATE_DIALOG, Boolean.FALSE);
		editor.commit();  
	}
	
	/**
	 * VersionUp時のUpdateDialogを表示するためのフラグをチェック
	 * @param context
	 * @return true:まだ表示していない
	 * 		   false:すでに表示済み
	 */
	public static boolean isShowUpdateDialog(Context context){
		// A test-and-set: the first call returns true and marks the dialog as shown, and later
		// calls return false until clearUpdateDialogFlg.
		boolean result = Boolean.TRUE;
		
		boolean alreadyShown = context.getSharedPreferences(
				WeightDB.UPDATE_DIALOG_PREFERENCE, Context.MODE_PRIVATE).getBoolean(
						WeightDB.UPDATE_DIALOG, Boolean.FALSE);
		if(!alreadyShown){
			SharedPreferences updateDialogPref = context.getSharedPreferences(UPDATE_DIALOG_PREFERENCE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = updateDialogPref.edit();
			editor.putBoolean(UPDATE_DIALOG, Boolean.TRUE);
			editor.commit();
		}else{
			result = Boolean.FALSE;
		}
		return result;
	}
	
	public static void setConfirmPreference(Context context, boolean flg){
		// Paired with isConfirmDialog, which returns false until this has stored true.
		SharedPreferences confirmPref = context.getSharedPreferences(SETTING_CONFIRM_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = confirmPref.edit();
		editor.putBoolean(WeightDB.SETTING_CONFIRM, flg);
		editor.commit();  
	}
	
	/**
	 * 通常起動時に確認ダイアログを出すかのチェック
	 * @param context
	 * @return
	 */
	public static boolean isConfirmDialog(Context context){
		return context.getSharedPreferences(WeightDB.SETTING_CONFIRM_PREFERENCE, Context.MODE_PRIVATE).getBoolean(
				WeightDB.SETTING_CONFIRM, Boolean.FALSE);
	}
	
	public static void setBasicInfoConfirmPreference(Context context, String key, boolean flg){
		// One boolean per caller-chosen key in the file named by REGIST_KEY; an absent key reads
		// as false.
		SharedPreferences pref = context.getSharedPreferences(REGIST_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, flg);
		editor.commit();  
	}
	
	public static boolean isBasicInfoConfirmPreference(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences(REGIST_KEY, Context.MODE_PRIVATE);
		return pref.getBoolean(key, Boolean.FALSE);
	}
	
	/**
	 * アプリのVersionCodeとバージョンアップ通知フラグを保存
	 * @param context
	 * @param code
	 * @param versionupNotice
	 */
	public static void setAppVersion(Context context, int code, boolean versionupNotice){
		SharedPreferences updateDialogPref = context.getSharedPreferences(UPDATE_DIALOG_PREFERENCE, Context.MODE_PRIVATE);
		// The version code and the notice flag are written in one commit; getAppVersion returns -1
		// until this has run.
		SharedPreferences.Editor editor = updateDialogPref.edit();
		editor.putInt(VERSION_CODE, code);
		editor.putBoolean(VERSION_NOTICE_FLAG, versionupNotice);
		editor.commit();
	}
	
	/**
	 * 前回起動時のVersionCodeを取得
	 * @param context
	 * @return
	 */
	public static int getAppVersion(Context context){
		return context.getSharedPreferences(UPDATE_DIALOG_PREFERENCE, Context.MODE_PRIVATE).getInt(VERSION_CODE, -1);
	}
	
	public static boolean isVersionupNotice(Context context){
		// Returns false until setAppVersion stores true; versionupNoticeOff sets it back to false.
		return context.getSharedPreferences(UPDATE_DIALOG_PREFERENCE, Context.MODE_PRIVATE).getBoolean(VERSION_NOTICE_FLAG, false);
		
	}
	
	/**
	 * 1度通知したらfalseにしちゃいたい
	 */
	public static void versionupNoticeOff(Context context){
		SharedPreferences pref = context.getSharedPreferences(UPDATE_DIALOG_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(VERSION_NOTICE_FLAG, false);
		editor.commit();  
	}
	

	/**
	 * 通知対象のキャンペーンURLを保存する
	 * @param context
	 * @param url
	 * @param endDate
	 */
	public static void saveCampaignUrl(Context context, String url, String endDate) {
		// The URL and its end date are written together in one commit; the end date is kept as a
		// string and not parsed here.
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_CAMPAIGN_URL, url);
		editor.putString(PREF_URL_END_DATE, endDate);
		editor.commit();
	}
	
	/**
	 * キャンペーンURLを取得する
	 * @param context
	 * @return
	 */
	public static String getCampaignUrl(Context context) {
		// Returns null until saveCampaignUrl has run or after clearCampaignUrl; getUrlEndDate
		// behaves the same way.
		return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getString(PREF_CAMPAIGN_URL, null);
	}
	
	/**
	 * キャンペーンURLの期限を取得
	 * @param context
	 * @return
	 */
	public static String getUrlEndDate(Context context) {
		return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getString(PREF_URL_END_DATE, null);
	}
	
	/**
	 * 期限切れなどでキャンペーンURLを切り替えた場合データを削除する
	 * @param context
	 */
	public static void clearCampaignUrl(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Both keys are removed in one commit so the URL and its end date never outlive each
		// other.
		editor.remove(WeightDB.PREF_CAMPAIGN_URL);
		editor.remove(WeightDB.PREF_URL_END_DATE);
		editor.commit();
	}

}
