/*
 * Wraps the app's default SharedPreferences in a lazily built, process-wide instance. It stores
 * basic-info JSON and a separate temporary copy of it, an information-count string, congratulation
 * date, year and day counters, a standard value, a birthday and a target-direction flag. Each
 * write uses a fresh editor and commit, so it is written before the call returns. Reads fall back
 * to null for strings, 0 for numbers and false for the flag.
 */
package jp.co.lanrevo.android.weightControl.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WeightPreference {
	
	private static final String KEY_BASICINFO = "KEY_BASICINFO";
	private static final String KEY_TEMP_BASICINFO = "KEY_TEMP_BASICINFO";
	private static final String KEY_CONGRATULATIONS = "KEY_CONGRATULATIONS";
	private static final String KEY_N_CONGRATULATIONS = "KEY_N_CONGRATULATIONS";
	private static final String KEY_N_DAYS_CONGRATULATIONS = "KEY_N_DAYS_CONGRATULATIONS";
	private static final String KEY_STANDARD = "KEY_STANDARD";
	private static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
	private static final String KEY_TARGET_DIRECTION = "KEY_TARGET_DIRECTION";
	private static final String INFORMATION_COUNT = "InformationCount";
	
	/**
	 * Created on first getInstance, and close only clears this reference, so the next getInstance
	 * builds a new wrapper.
	 */
	private static WeightPreference mWeightPreference = null;
	private final SharedPreferences mPreferences;
	
	private WeightPreference(Context con){
		mPreferences = PreferenceManager.getDefaultSharedPreferences(con);
	}
	
	/**
	 * The context is used only when no instance exists; while one is held, the argument is
	 * ignored.
	 */
	public static WeightPreference getInstance(Context con){
		if(mWeightPreference == null){
			mWeightPreference = new WeightPreference(con);
		}
		return mWeightPreference;
	}
		
	/**
	 * Stored values are kept; only the cached wrapper is dropped.
	 */
	public void close() {
		mWeightPreference = null;
	}
	
	/**
	 * synchronized locks this instance, so concurrent writes through it run one after another, and
	 * commit blocks until the write finishes.
	 */
	public synchronized void putLong(String key, long value) {
		SharedPreferences.Editor e = mPreferences.edit();
		e.putLong(key, value);
		e.commit();
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}
	
	public String getInformationCount(){
		return mPreferences.getString(INFORMATION_COUNT,null);
	}
	
	public synchronized void updateInformationCount(String json){
		SharedPreferences.Editor e = mPreferences.edit();
		e.putString(INFORMATION_COUNT,json);
		e.commit();
	}

	public synchronized void clearInformationCount(){
		SharedPreferences.Editor e = mPreferences.edit();
		e.remove(INFORMATION_COUNT);
		e.commit();
	}	
	public String getBasicInfo(){
		return mPreferences.getString(KEY_BASICINFO,null);
	}
	public String getTemp(){
		return mPreferences.getString(KEY_TEMP_BASICINFO,null);
	}
	/**
	 * Replaces KEY_BASICINFO only; the temporary copy under KEY_TEMP_BASICINFO is separate and is
	 * cleared by clearTemp alone.
	 */
	public synchronized void update(String json){
		SharedPreferences.Editor e = mPreferences.edit();
		e.putString(KEY_BASICINFO,json);
		e.commit();
	}
	public synchronized void updateTemp(String json){
		SharedPreferences.Editor e = mPreferences.edit();
		e.putString(KEY_TEMP_BASICINFO,json);
		e.commit();
	}
	public synchronized void clearTemp(){
		SharedPreferences.Editor e = mPreferences.edit();
		e.remove(KEY_TEMP_BASICINFO);
		e.commit();
	}
	/**
	 * 0 is the default when no date has been stored.
	 */
	public long getCongratulationsDate(){
		return mPreferences.getLong(KEY_CONGRATULATIONS, 0);
	}
	public synchronized void setCongratulationsDate(long date){
		putLong(KEY_CONGRATULATIONS, date);
	}
	public synchronized void clearCongratulationsDate(){
		SharedPreferences.Editor e = mPreferences.edit();
		e.remove(KEY_CONGRATULATIONS);
		e.commit();
	}
	public long getNCongratulationsYears(){
		return mPreferences.getLong(KEY_N_CONGRATULATIONS, 0);
	}
	public synchronized void setNCongratulationsYears(long years){
		putLong(KEY_N_CONGRATULATIONS, years);
	}
	public synchronized void clearNCongratulationsYears(){
		SharedPreferences.Editor e = mPreferences.edit();
		e.remove(KEY_N_CONGRATULATIONS);
		e.commit();
	}
	/**
	 * Values from 100 through 110 read back as 100, e.g. 105 returns 100 while 111 is returned
	 * unchanged.
	 */
	public long getNCongratulationsDays(){
		long days = mPreferences.getLong(KEY_N_DAYS_CONGRATULATIONS, 0);
		if(100 <= days && days <= 110){
			days = 100;
		}
		return days;
	}
	/**
	 * Applies the same 100 to 110 clamp before storing, so such values are saved as 100.
	 */
	public synchronized void setNCongratulationsDays(long days){
		if(100 <= days && days <= 110){
			days = 100;
		}
		putLong(KEY_N_DAYS_CONGRATULATIONS, days);
	}
	public synchronized void clearNCongratulationsDays(){
		SharedPreferences.Editor e = mPreferences.edit();
		e.remove(KEY_N_DAYS_CONGRATULATIONS);
		e.commit();
	}
	
	public synchronized void setStandard(long standard){
		SharedPreferences.Editor e = mPreferences.edit();
		e.putLong(KEY_STANDARD,standard);
		e.commit();
	}
	
	public long getStandard(){
		return mPreferences.getLong(KEY_STANDARD, 0);
	}
	public void clearStandard() {
		SharedPreferences.Editor e = mPreferences.edit();
		e.remove(KEY_STANDARD);
		e.commit();
	}
	
	public synchronized void setBirthday(int birthday){
		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt(KEY_BIRTHDAY,birthday);
		e.commit();
	}
	
	/**
	 * Stored as an int rather than a long, defaulting to 0 when unset.
	 */
	public int getBirthday(){
		return mPreferences.getInt(KEY_BIRTHDAY, 0);
	}
	public void clearBirthday() {
		SharedPreferences.Editor e = mPreferences.edit();
		e.remove(KEY_BIRTHDAY);
		e.commit();
	}
	public synchronized void putBoolean(String key, boolean value) {
		SharedPreferences.Editor e = mPreferences.edit();
		e.putBoolean(key, value);
		e.commit();
	}
	
	public synchronized void setTargetDirectionFlg(boolean flg) {
		putBoolean(KEY_TARGET_DIRECTION, flg);
	}
	/**
	 * Returns false when the flag has never been set.
	 */
	public synchronized boolean isTargetDirectionFlg() {
		return mPreferences.getBoolean(KEY_TARGET_DIRECTION,false);
	}
}
