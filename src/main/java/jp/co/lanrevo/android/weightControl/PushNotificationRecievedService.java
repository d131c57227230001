/*
 * Reports, at creation, whether this app's task is on top: onCreate sends a broadcast to
 * NotifyReceiver carrying IS_APP_FORGROUND and stops itself. Because the work is in onCreate, only
 * a newly created instance sends it.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class PushNotificationRecievedService extends Service {

	public static final String IS_APP_FORGROUND = "is_app_forground";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Intent intent = new Intent(this, NotifyReceiver.class);
		intent.putExtra(IS_APP_FORGROUND, isAppForground());
		
		// 通知イベントのブロードキャスト送信
		this.sendBroadcast(intent);
		this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind.
		return null;
	}
	
	/**
	 * 自アプリケーションがForgroundに存在しているかを判定する
	 * @return true 自アプリケーションが表示されていた場合
	 */
	private boolean isAppForground(){
		boolean result = false;
	    
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is fetched; the app counts as foreground when that task's top
		// activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
		if(taskList != null && taskList.size() > 0){
			ActivityManager.RunningTaskInfo task = taskList.get(0);
			String topPackage = task.topActivity.getPackageName();
			if(topPackage.equals(getPackageName())){
				result = true;
			}
		}
		
		return result;
	}
}
