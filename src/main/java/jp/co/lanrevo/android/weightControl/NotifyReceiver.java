/*
 * Starts ShowNotificationActivity when the broadcast's IS_APP_FORGROUND extra is true, otherwise
 * SplashActivity.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		
		// 通知イベントを処理
		
		Intent intent;
		if(receivedIntent.getExtras().getBoolean(PushNotificationRecievedService.IS_APP_FORGROUND)){
			intent = new Intent(context, ShowNotificationActivity.class);
		} else {
			intent = new Intent(context, SplashActivity.class);
		}
		
		// A receiver context is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
	}
}
