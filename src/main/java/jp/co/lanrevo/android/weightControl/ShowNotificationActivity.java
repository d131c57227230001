/*
 * Shows a campaign web page from a push notification in a WebView, or closes at once when no URL
 * is stored or its end time has passed. Either way, onCreate clears the stored URL and cancels the
 * notification, so the page opens once per notification. finish is overridden to mark the
 * application as authenticated on every exit.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

/**
 * Notification表示を行うActivity
 * 
 * 通知されたURLを表示し、終了日を越えていた場合は何もせずに終了させる
 *
 */
public class ShowNotificationActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_show_notification);

		//DBよりURLを引っ張る
		final String url = WeightDB.getCampaignUrl(this);


		//現在日付よりもURLの終了日付が前のものなら、表示しない
		Date nowDate = new Date();
		Date endDate = null;
		try {

			String endDateText = WeightDB.getUrlEndDate(this);
			// The end time is stored as yyyyMMddHH and parsed in the default locale; a missing or
			// unparsable value leaves endDate null, which closes the screen.
			final DateFormat df = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());

			endDate = df.parse(endDateText);
		} catch (Exception e) {
			e.printStackTrace();
		}


		//Webページを表示
		if ((url != null) && !(url.equals("")) && (endDate != null) && (nowDate.compareTo(endDate) <= 0)) {

			// The page loads only when nowDate is not after endDate, which stays true up to the
			// first instant of the stored hour.
			final WebView campaignView = (WebView) this.findViewById(R.id.campaign_view);
			campaignView.getSettings().setUseWideViewPort(true);
			campaignView.getSettings().setLoadWithOverviewMode(true);
			campaignView.loadUrl(url);

		} else {
			//実体を表示させない
			finish();
		}

		//closeボタンの処理
		final ImageButton closeBtn = (ImageButton) this.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		//URLデータを破棄
		WeightDB.clearCampaignUrl(this);

		//通知を消去
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(GCMIntentService.NOTIFICATION_ID);


	}

	//Statusをセット
	@Override
	public void finish() {

		// Authentication is set after every finish, including the early one when nothing is shown.
		super.finish();

		((WeightApplication) this.getApplication()).setAuthentication(true);
	}

}
