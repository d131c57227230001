package jp.co.lanrevo.android.weightControl.util;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

public class BMI {

	/**
	 * BMI値の算出
	 * <p>
	 * BMI値を算出する
	 * ユーザーが登録した体重を、身長情報を元に算出する。
	 * 
	 *  @param height  身長データ
	 *  @param weight  体重データ
 	 * @return　float BMI
	 */
	public static float getBMI(int height, float weight){
    	// Height is in centimetres, so weight / cm² is scaled by 10000 to get kg/m². For example,
    	// 170 cm and 65 kg gives 65 / 28900 * 10000 ≈ 22.49.
    	final int CONVERT_UNIT = 10000; //cm→m
    	
    	// BMI式に沿って算出（square:2乗）
    	float heightCm = (float)height;

    	float heightCmSquare = heightCm * heightCm;
    	// A height of 0 throws nothing. Float division gives Infinity, or NaN when the weight is
    	// also 0.
    	return (weight / heightCmSquare * (float)CONVERT_UNIT);
    }

    /**
     *
     * BMI値より標準体重を算出
     * 計算式＝身長（メートル）の２乗×22（男性）、×21（女性）
     * @param int iHeight 身長
     * @param int iSex 性別
     * 
     */
    public static float getStandardWeight(int iHeight, int iSex){
    	final float CONVERT_UNIT = 0.0001f;
               	
    	final int STANDARD_BMI_MALE = 22;
    	final int STANDARD_BMI_FEMALE = 21;
	    float stWeight;

    	// BMI式に沿って算出（square:2乗、cm²→m²）
    	float MetreHeightSquare = iHeight * iHeight * CONVERT_UNIT;

    	// Only 1 selects the male factor 22. Every other value, including unset ones, uses 21. For
    	// example, 170 cm gives 2.89 * 22 = 63.58.
    	if (iSex == WeightDB.BasicInfo.MALE) {
	        // 男性の場合
	        stWeight = MetreHeightSquare * (float)STANDARD_BMI_MALE;
        } else {
	        // 女性の場合
    	    stWeight = MetreHeightSquare * (float)STANDARD_BMI_FEMALE;
        }

    	return stWeight;
    }

    /**
    *
    * BMI値より標準以下BMIを算出
    * 計算式＝身長（メートル）の２乗×18.5
    * @param int iHeight 身長
    */
    public static float getUnderStandardWeight(int iHeight){
        final float CONVERT_UNIT = 0.0001f;
        final int UNDER_STANDARD_BMI = 18;

    	// 計算ここから
    	float MetreHeightSquare = iHeight * iHeight * CONVERT_UNIT;

    	// The factor is 18.5. For example, 160 cm gives 2.56 * 18.5 = 47.36.
    	float stWeight = MetreHeightSquare * (UNDER_STANDARD_BMI + 0.5f);
    	// 計算ここまで

    	return stWeight;
    }

    /**
    *
    * BMI値より標準以上BMIを算出
    * 計算式＝身長（メートル）の２乗×25
    * @param int iHeight 身長
    */
    public static float getUpperStandardWeight(int iHeight){
        final float CONVERT_UNIT = 0.0001f;
        final int UPPER_STANDARD_BMI = 25;

    	// 計算ここから
    	float MetreHeightSquare = iHeight * iHeight * CONVERT_UNIT;

    	float stWeight = MetreHeightSquare * (float)UPPER_STANDARD_BMI;
    	// 計算ここまで

    	return stWeight;
    }

    /**
     * BMI
     * 計算式＝この標準体重を元に標準体重かどうかを判定する。
     * 小数第二位で四捨五入。
     * @param int iHeight 身長
     * @param int iWeight 体重
     * @param int iSex 性別
     */
    public static boolean isStandardWeight(int iHeight, int iWeight ,int iSex){
        final float WEIGHT_BMI_ROUND = 0.05f; // 小数点第二位を四捨五入
        final float WEIGHT_CONVERSION = 10f;

    	// 標準体重の小数点第二位を四捨五入
    	float stWeight = getStandardWeight(iHeight, iSex);
    	// For example, 170 cm male gives 63.58. Then (63.58 + 0.05) * 10 truncates to 636, and *
    	// 10 gives 6360, so only iWeight == 6360 matches.
    	int iStandardWeight = (int)((stWeight + WEIGHT_BMI_ROUND) * WEIGHT_CONVERSION)  * 10;

    	if (iStandardWeight == iWeight) return true;
    	else return false;
    }
}
