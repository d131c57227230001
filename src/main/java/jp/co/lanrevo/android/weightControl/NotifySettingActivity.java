/*
 * Shows a two-row ON/OFF list for push notifications and, on a tap, registers or unregisters
 * through GCMIntentService, each call bringing up its own dialog. Rows are PrefListAdapterItem
 * objects holding a title and a flag, drawn by PreferenceAdapter with alternating backgrounds. No
 * current setting is read or marked here; every tap repeats the call for the chosen row.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * プッシュ通知設定用のActivity
 *
 */
public class NotifySettingActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// 先に設定されたContentViewを表示する
		setContentView(R.layout.activity_notify_setting);
		super.onCreate(savedInstanceState);
		
		// Sets the analytics context before tracking this screen view under the
		// NotifySettingActivity string name.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView(getString(R.string.NotifySettingActivity));
	
		// プッシュ通知のON/OFFを管理するためのリスト生成
		final List<PrefListAdapterItem> prefList = new ArrayList<PrefListAdapterItem>();
		// Row order sets the background: ON is position 0 and gets bg_1, OFF is position 1 and
		// gets bg_2.
		PrefListAdapterItem onItem = new PrefListAdapterItem(getString(R.string.notify_on),true);
		prefList.add(onItem);
		PrefListAdapterItem offItem = new PrefListAdapterItem(getString(R.string.notify_off),false);
		prefList.add(offItem);
		PreferenceAdapter adapter = new PreferenceAdapter(this,prefList);
		
		// アダプタの取得とセット
		ListView listView = (ListView)findViewById( R.id.preferenceListView );
		listView.setAdapter(adapter);
		
		// アイテムがクリックされた際のイベントハンドラを追加
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				ListView listView = (ListView)parent;
				
				// アイテムの取得
				PrefListAdapterItem item = (PrefListAdapterItem)listView.getItemAtPosition(position);
				
				// The flag, not the position, picks the action: true registers with SENDER_ID,
				// false unregisters.
				if(item.getFlag() == true){
					GCMIntentService.registerWithDialog(NotifySettingActivity.this,GCMIntentService.SENDER_ID);
				}else{
					GCMIntentService.unregisterWithDialog(NotifySettingActivity.this);
				}
			}
		});
	}
	
	/**
	 * リスト表示用のオブジェクト
	 */
	public class PrefListAdapterItem {
		
		/**
		 * Title is the row text and flag the action chosen on tap; both can also be changed after
		 * creation.
		 */
		public PrefListAdapterItem(String title,boolean flag)
		{
			this.title = title;
			this.flag = flag;
		}
	    //タイトル
	    private String title;
	    public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean getFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		//フラグ
	    private boolean flag;	    
	}
	
	/**
	 * プッシュON/OFF設定用のアダプタ
	 */
	public class PreferenceAdapter extends ArrayAdapter<PrefListAdapterItem> {
	 
	    private final LayoutInflater mInflater;
	 
	    public PreferenceAdapter(Context context, List<PrefListAdapterItem> listItem) {
	        // Resource id 0 is passed because getView inflates list_pref_detail_adapter itself
	        // instead of using the base adapter's layout.
	        super(context, 0, listItem);
	        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        // A recycled row is reused as it is; only a null convertView inflates a new one, with
	        // no parent attached.
	        if (row == null) row = mInflater.inflate(R.layout.list_pref_detail_adapter, null);
	 
	        // 行の表示データを設定する
	        final PrefListAdapterItem listItem = getItem(position);
	        if (listItem != null) {
	        	
	            // 行の背景を設定する。
	            RelativeLayout rowLayout = (RelativeLayout)row.findViewById(R.id.row_layout);
	            // Even positions get bg_1 and odd ones bg_2, set on every bind with an item so a
	            // recycled row does not keep the other shade.
	            if (position % 2 == 0) {
	                rowLayout.setBackgroundResource(R.drawable.pref_adapter_bg_1);
	            } else {
	                rowLayout.setBackgroundResource(R.drawable.pref_adapter_bg_2);
	            }
	            
	            // タイトルを設定する
	            TextView title = (TextView)row.findViewById(R.id.title_pref);
	            title.setText(listItem.getTitle());
	        }
	        return row;
	    }
	}
}
