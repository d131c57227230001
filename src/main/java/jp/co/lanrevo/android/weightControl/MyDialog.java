/*
 * Shows one of several small dialog screens, chosen by the EXTRA_DIALOG_TYPE int extra, and
 * finishes at once for -1 or an unknown type. The popup preference from WeightDB decides whether
 * some types show a screen, open a browser directly, or close silently. Button clicks go through
 * myClickHandler, which acts according to dialogType and always finishes. From the second onResume
 * on, the dialog closes itself and clears authentication, except for the out-of-date type.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

public class MyDialog extends Activity {
	
	/**
	 * Intent extra keys read in onCreate and webTo; callers such as PassCordActivity set
	 * EXTRA_DIALOG_TYPE to one of the TYPE_ constants below.
	 */
	public static final String EXTRA_YEARS      = "EXTRA_YEARS";
	public static final String EXTRA_DAYS       = "EXTRA_DAYS";
	public static final String EXTRA_WEB_URL     = "EXTRA_WEB_URL";
	public static final String EXTRA_DIALOG_TYPE = "EXTRA_DIALOG_TYPE";
	
	private static final String TAG = MyDialog.class.getSimpleName();
	
	public static final int TYPE_PASSCORD_ERROR = 1;
	public static final int TYPE_WEB_TO         = 2;
	public static final int TYPE_OUT_OF_DATE    = 3;
	public static final int TYPE_THANKS         = 4;
	public static final int TYPE_DAYS           = 5;
	public static final int TYPE_STANDARD       = 6;
	public static final int TYPE_BIRTHDAY       = 7;
	public static final int TYPE_MARKET_TO      = 8;
	
	public static final int TYPE_INFO           = 9;
	
	public static final int TYPE_BACKUP_ERROR   = 10;
	
	public static final int TYPE_PASSCORD_SETTING = 11;
	public static final int TYPE_SETTING_CONFIRM = 12;
	
	/**
	 * Launch type kept for onResume and myClickHandler; -1 means none.
	 */
	private int dialogType = -1;
	
	/** 初回起動判定フラグ */
	private boolean isReasume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		int type = intent.getIntExtra(EXTRA_DIALOG_TYPE, -1);
		// Read once here; when false, web and market types open the URL without showing a screen,
		// and thanks and long-days types close with no output.
		boolean popup = WeightDB.getPopup(this);
		dialogType = type;
		
		if(type == -1){
			this.finish();
		}else{
			switch(type){
				case TYPE_PASSCORD_ERROR:
					this.setContentView(R.layout.passcord_error_dialog);
					break;
				case TYPE_WEB_TO:
					if(!popup){
						webTo();
						this.finish();
					}else{
						this.setContentView(R.layout.webto_dialog);
					}
					break;
				case TYPE_OUT_OF_DATE:
					this.setContentView(R.layout.out_of_date_dialog);
					break;
				case TYPE_THANKS:
				{
					if(!popup){
						this.finish();
					}else{
						this.setContentView(R.layout.years_dialog);
						
						// Defaults to 0; with 0 or 1 the layout's own text stays, while e.g. 3
						// replaces it with n_years formatted with 3.
						long years = intent.getLongExtra(EXTRA_YEARS, 0);
						
						// 期間のメッセージ
						// 一年の場合は年数表記しないように
						if(1 < years){
							String text = String.format(getString(R.string.n_years), years);
							TextView tv = (TextView)findViewById(R.id.TextView);
							tv.setText(text);
						}
					} 
					break;
				}
				
				case TYPE_DAYS:
					// A missing extra counts as 4, so it gets the 0–4 layout, which shows
					// regardless of the popup setting.
					int days = intent.getIntExtra(EXTRA_DAYS, 4);
					if(days <= 4){
						// 0 ~ 4
						setContentView(R.layout.days_4_dialog);
					} else {
						if(!popup){
							this.finish();
						} else {
							// 100
							setContentView(R.layout.days_100_dialog);
						}
					}
					break;
				case TYPE_STANDARD:
				{
					this.setContentView(R.layout.standard_dialog);
					
					// Picks between two messages by the parity of the current millisecond clock.
					boolean useFirstMessage = (System.currentTimeMillis() % 2 == 0) ? true : false;
					if(useFirstMessage){
						TextView tv = (TextView)findViewById(R.id.TextView);
						tv.setText(R.string.standard_dialog_message_1);
					} else {
						TextView tv = (TextView)findViewById(R.id.TextView);
						tv.setText(R.string.standard_dialog_message_2);
					}
					break;
				}
				case TYPE_BIRTHDAY:
					this.setContentView(R.layout.birthday_dialog);
					break;
					
				case TYPE_MARKET_TO:
					if(!popup){
						webTo();
						this.finish();
					}else{
						this.setContentView(R.layout.marketto_dialog);
					}
					break;
				
				case TYPE_INFO:
					// The version-up notice is switched off as soon as this screen is created.
					WeightDB.versionupNoticeOff(this);
					this.setContentView(R.layout.info_dialog);
					break;
					
				case TYPE_BACKUP_ERROR:
					this.setContentView(R.layout.backup_valid_dialog);
					break;
					
				case TYPE_PASSCORD_SETTING:
					this.setContentView(R.layout.passcode_setting_dialog);
					break;
					
				case TYPE_SETTING_CONFIRM:
					this.setContentView(R.layout.setting_confirm_dialog);
					break;
		
				default:
					this.finish();
					break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "MyDialog onResume");
		
		super.onResume();
		
		// The first resume only sets the flag; any later resume, such as returning from the
		// browser this dialog opened, cancels and finishes, but the out-of-date dialog stays open.
		if(isReasume && dialogType != TYPE_OUT_OF_DATE){

			Log.d(TAG, "強制的にダイアログを閉じる");
			setResult(RESULT_CANCELED);
			WeightApplication app = (WeightApplication)getApplication();
			
			// 擬似ログアウト
			app.setAuthentication(false);
			
			this.finish();
		} else {
			isReasume = true;
		}
	}

	/**
	 * Opens EXTRA_WEB_URL in a viewer app; the browser flag is set before starting and cleared
	 * again if anything is thrown, such as when no app handles the intent, with a short toast.
	 */
	private void webTo(){
		String url = getIntent().getStringExtra(EXTRA_WEB_URL);

		WeightApplication app = (WeightApplication)getApplication();
		
		try {
			app.setBrowserStartFlg(true);
			Intent web = new Intent(Intent.ACTION_VIEW);  
			web.addCategory(Intent.CATEGORY_DEFAULT);  
			web.setData(Uri.parse(url));  
			startActivity(web);
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(), "起動できませんでした。", Toast.LENGTH_SHORT).show();
			app.setBrowserStartFlg(false);
		}
	}
	
	public void myClickHandler(View v){
		
		// Only Button01 acts for web, market and days types; other buttons just fall through to
		// finish.
		if(dialogType == TYPE_WEB_TO || dialogType == TYPE_MARKET_TO){
			if(v.getId() ==  R.id.Button01){
				webTo();
			}
		} else if(dialogType == TYPE_DAYS) {
			if(v.getId() ==  R.id.Button01){
				WeightApplication app = (WeightApplication)getApplication();
				app.setBrowserStartFlg(true);

				String url = this.getString(R.string.url_4thday);
				Intent web = new Intent(Intent.ACTION_VIEW);  
				web.addCategory(Intent.CATEGORY_DEFAULT);  
				web.setData(Uri.parse(url));  
				startActivity(web);
			}
		} else if(dialogType == TYPE_SETTING_CONFIRM){
			if(v.getId() ==  R.id.Button01){
				// Confirming turns the confirm preference off and returns RESULT_OK; any other
				// button returns RESULT_CANCELED.
				WeightDB.setConfirmPreference(getBaseContext(), false);
				setResult(RESULT_OK, new Intent());
			}else{
				// キャンセル
				setResult(RESULT_CANCELED);
			}
		} else if(dialogType == TYPE_OUT_OF_DATE){
			// Any click on the out-of-date dialog sets the application finish flag before closing.
			WeightApplication app = (WeightApplication)getApplication();
			app.setFinish(true);
		}

		this.finish();
	}

}
