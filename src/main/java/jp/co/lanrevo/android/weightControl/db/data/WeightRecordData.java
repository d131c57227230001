/*
 * Immutable holder for one day's record: its id, its date, the morning and evening weight and body
 * fat as ints, an event icon string and a comment. The Context-taking weight getters zero the last
 * digit whenever WeightDB.isWeightInputPrecise reports false. The ForBackUp getters always return
 * the stored value unchanged.
 */
package jp.co.lanrevo.android.weightControl.db.data;

import android.content.Context;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

public class WeightRecordData {

	private final int recordDate;
	private final int recordID;

	private final String eventIcons;
	private final String comment;

	private final int morningWeight;
	private final int eveningWeight;

	private final int morningBodyFat;
	private final int eveningBodyFat;

	public WeightRecordData(int argRecordID, int argDate, int argMorningWeight ,int argMorningBodyFat,
							int argEveningWeight  , int argEveningBodyFat,String argeventIcons, String argComment) {
		recordID = argRecordID;
		recordDate = argDate;
		morningWeight = argMorningWeight;
		morningBodyFat = argMorningBodyFat;
		eveningWeight = argEveningWeight;
		eveningBodyFat = argEveningBodyFat;
		eventIcons = argeventIcons;
		comment = argComment;
	}


	public int getRecordID() {
		return recordID;
	}

	public int getRecordDate() {
		return recordDate;
	}

	public int getMorningWeight(Context argContext) {
		int val = morningWeight;

	    if(!WeightDB.isWeightInputPrecise(argContext)){
			// The value is cut as text. For example, 6543 becomes "654" plus "0", giving 6540. A
			// one-digit value such as 7 skips the cut and stays 7.
			String tempVal = String.valueOf(val);
	    	if(tempVal.length()>1){
	    		tempVal= tempVal.substring(0,  tempVal.length()-1);
		    	tempVal= tempVal + "0";
	    	}
			val = Integer.parseInt(tempVal);
	    }
		return val;
	}

	public int getEveningWeight(Context argContext) {
		int val = eveningWeight;

		//設定されていない場合
	    if(!WeightDB.isWeightInputPrecise(argContext)){
	    	// Same last-digit rounding as the morning getter. For example, 7218 becomes 7210, and
	    	// single digits are left as they are.
	    	String tempVal = String.valueOf(val);
	    	if(tempVal.length()>1){
		    	tempVal= tempVal.substring(0,  tempVal.length()-1);
		    	tempVal= tempVal + "0";
	    	}
			val = Integer.parseInt(tempVal);

	    }

		return val;
	}

	/**
	 * Returns the raw stored value whatever the precision setting, so a backup keeps the full
	 * digits.
	 */
	public int getMorningWeightForBackUp(){
		return morningWeight;
	}

	public int getEveningWeightForBackUp(){
		return eveningWeight;
	}


	public int getMorningBodyFat() {
		return morningBodyFat;
	}

	public int getEveningBodyFat() {
		return eveningBodyFat;
	}

	public String getEventIcons(){
		return eventIcons;
	}

	public String getComment() {
		return comment;
	}

}
