/*
 * Fills each row of a calendar list from a CalendarListData item, showing the day, the weight, the
 * change from the previous day, a trend arrow and the BMI. Rows are read by position from the list
 * given to the constructor. A row item may be null, and then every column shows its placeholder.
 */
package jp.co.lanrevo.android.weightControl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.lanrevo.android.weightControl.R;

/**
 * カレンダーアダプタークラス
 * 
 *
 */
public class CalendarListAdapter extends ArrayAdapter<CalendarListData> {

	/** カレンダーデータ */
	private List <CalendarListData> items;
	
	/** インフレーター */
	private LayoutInflater inflater;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param textViewResourceId 表示リソースID
	 * @param objects カレンダーデータ
	 */
	public CalendarListAdapter(Context context, int textViewResourceId, List<CalendarListData> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 行ビュー取得
	 * 
	 * @param position ポジション座標
	 * @param convertView コンバートビュー
	 * @param parent 親ビュー
	 * @return ビュー
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
	    // A recycled row view is reused, and calendar_list_line is inflated only when convertView
	    // is null.
	    if (view == null) {
	        view = inflater.inflate(R.layout.calendar_list_line, null);
	    }
	    
	    CalendarListData data = this.items.get(position);

	    TextView tvDate = (TextView)view.findViewById(R.id.date);
		// The day shown is position plus one, so row 0 shows "1".
		tvDate.setText(position+1+"");

		TextView tvWeight = (TextView) view.findViewById(R.id.weight);
		String str = "-";
		// A weight of 0 counts as no record and shows "-"; the BMI column below follows the same
		// rule.
		if(data != null && data.weight != 0) {
		    str = data.weight + "";
		}
		tvWeight.setText(str);

		TextView tvCompare = (TextView) view.findViewById(R.id.compare);
		str = "-";
        if (data != null) {
            // Positive changes get a plus sign, so 0.5 shows "+0.5". Zero shows "-0.0", and
            // negative values already carry their own minus sign.
            if (data.compare > 0) {
                str = "+" + data.compare;
            } else if (data.compare == 0) {
                str = "-" + data.compare;
            } else {
                str = data.compare + "";
            }
        }
        tvCompare.setText(str);
		
		ImageView ivArrow = (ImageView) view.findViewById(R.id.arrow);
        if (data != null) {
            // Arrow codes 1, 2 and 3 select up, flat and down. Any other code, or a null item,
            // shows arrow_dummy.
            switch (data.arrow) {
            case 1:
                ivArrow.setImageResource(R.drawable.arrow_up);
                break;
            case 2:
                ivArrow.setImageResource(R.drawable.arrow_flat);
                break;
            case 3:
                ivArrow.setImageResource(R.drawable.arrow_down);
                break;
            default:
                ivArrow.setImageResource(R.drawable.arrow_dummy);
                break;
            }
        } else {
			ivArrow.setImageResource(R.drawable.arrow_dummy);
		}

        TextView tvBmi = (TextView) view.findViewById(R.id.bmi);
        str = "-";
        if (data != null && data.bmi != 0) {
            str = data.bmi + "";
        }
        tvBmi.setText(str);
		
		return view;
	}
}
