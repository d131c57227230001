package jp.co.lanrevo.android.weightControl.adapter;

/**
 * カレンダーデータクラス
 * 
 *
 */
public class CalendarListData {

	/** 体重 */
	public double weight;

	/** 前日比 */
	public double compare;

	/** 矢印マーク */
	public int arrow;

	/** BMI */
	public double bmi;
}
