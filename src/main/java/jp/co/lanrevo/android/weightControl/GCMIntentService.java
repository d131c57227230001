/*
 * Registers the device for push messages, reports its registration id to a server, and turns
 * incoming push messages into a status-bar notification. registerWithDialog and
 * unregisterWithDialog run on an activity. They store that activity with a progress dialog and an
 * error dialog in static fields, then start registration or unregistration through GCMRegistrar.
 * Results arrive later through onRegistered, onUnregistered, onError or RegisterId's
 * onPostExecute. The path that finds the progress dialog still showing dismisses it, then finishes
 * the stored activity or shows the error dialog, and clears all three fields. RegisterId marks the
 * device as registered on the server only when checkResponse and analyzeResponse both succeed.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push通知で受け取った場合の処理を行う
 * Registration IDを取得する
 *
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Fixed request code for the notification's PendingIntent; with FLAG_UPDATE_CURRENT every push
	 * reuses the same PendingIntent rather than adding another.
	 */
	private   static final int REQUEST_CODE    = 23423525;

	public    static final String SENDER_ID    = "YOUR_GCM_SENDER_ID";
	public    static final String PREF_KEY     = "weightControl";
	public    static final String IS_SEND_REGISTRATION_ID = "send_registration_id";
	
	private   static final String NOTIFY_BODY    = "body";
	private   static final String NOTIFY_URL     = "url";
	private   static final String NOTIFY_END_DATE = "end_date";
	/**
	 * Codes read from the response JSON's status field by analyzeResponse; only STATUS_SUCCESSFUL
	 * counts as a successful registration.
	 */
	private   static final String STATUS_SUCCESSFUL    = "000";
	private   static final String STATUS_INVALID_PARAM = "100";
	private   static final String STATUS_FAILED_REGIST_DB = "101";
	
	/**
	 * Shared between the static methods that open the dialogs and the later callbacks. A null here
	 * means no request is waiting for its outcome, so the callbacks skip all dialog handling.
	 */
	private   static AlertDialog    alertDialog;
	private   static ProgressDialog progressDialog;
	private   static Activity       parentActivity;
	
	/**
	 * Fixed id, so each new push notification replaces the one still shown.
	 */
	public    static final int NOTIFICATION_ID = 129038;
	
	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * Errors reach the user only while the progress dialog is still showing. This runs on the
	 * service's worker thread, so the error dialog is shown on the activity's UI thread.
	 */
	@Override
	protected void onError(Context context, String errorId) {
		Log.d("", "err:" + errorId);
		
		// プログレス表示中の場合にはダイアログを閉じてエラーメッセージを表示する
		if ( progressDialog != null && alertDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Copied to a final local because the static fields are cleared below, before the
				// posted runnable runs.
				final AlertDialog errorDialog = alertDialog;
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						errorDialog.show();
					}
				});
				progressDialog = null;
				alertDialog = null;
				parentActivity = null;
			}
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The ticker resource is a format string that is filled in with the app title.
		String ticker      = getString(R.string.ticker, getString(R.string.title));
		String title       = getString(R.string.title);
		String body        = intent.getStringExtra(NOTIFY_BODY);
		String url         = intent.getStringExtra(NOTIFY_URL);
		// These extras come from the push payload; a missing url means nothing is saved by
		// showNotification.
		String endDate    = intent.getStringExtra(NOTIFY_END_DATE);
		
		showNotification(context, ticker, title, body, url, endDate);// 通知
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("", "registration id:" + registrationId);

		RegisterId(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("", "C2DM Unregistered");

		// サーバー登録済みの状態を解除する
		GCMRegistrar.setRegisteredOnServer(context, false);
		
		// プログレス表示中の場合にはダイアログを閉じる
		if ( progressDialog != null && alertDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Unregistration counts as success here, so the calling activity is finished
				// instead of shown an error.
				parentActivity.finish();
				progressDialog = null;
				alertDialog = null;
				parentActivity = null;
			}
		}
	}

	private void showNotification(Context context, String ticker, String title, String message, String url, String endDate) {
		// 通知を表示する
		{
			Intent intent = new Intent(context, PushNotificationRecievedService.class);
			// Tapping the notification starts PushNotificationRecievedService, not an activity.
			PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
			notificationBuilder.setContentIntent(pendingIntent);
			notificationBuilder.setTicker(ticker);
			notificationBuilder.setSmallIcon(R.drawable.icon);
			notificationBuilder.setContentTitle(title);
			notificationBuilder.setContentText(message);
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			notificationBuilder.setAutoCancel(true);

			NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(NOTIFICATION_ID, notificationBuilder.build());
			
			// The campaign URL and its end date are stored only when the payload has a non-empty
			// url; a missing end date is passed on as null.
			if (url != null && !url.equals("")) {
				WeightDB.saveCampaignUrl(context, url, endDate);
			}
		}
	}
	
	/**
	 * Builds the registration URL from string resources with the type, token and app parameters,
	 * and sends it as an HTTP GET with basic authentication on an AsyncTask. On success it flags
	 * the device as registered on the server, and onPostExecute then settles any waiting dialog.
	 */
	public static void RegisterId(Context context, String registrationId) {
		// 非同期タスクでレストを叩いてレスポンスをJSONで解析して結果を取得する。
		AsyncTask<String, Integer, Boolean> registerTask = new AsyncTask<String, Integer, Boolean>() {
			String registrationId;
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(String... params) {
				boolean ret = false;
				registrationId = params[0];

				Uri.Builder builder = new Uri.Builder();
				// The registration_url resource is set as the encoded path, so it is taken as is
				// without escaping; only the query parameters below are encoded.
				builder.encodedPath(context.getString(R.string.registration_url));
				builder.appendQueryParameter(context.getString(R.string.url_param_type), context.getString(R.string.url_param_type_value));
				builder.appendQueryParameter(context.getString(R.string.url_param_token), registrationId);
				builder.appendQueryParameter(context.getString(R.string.url_param_app), context.getString(R.string.url_param_app_value));

				DefaultHttpClient httpclient = null;
				HttpGet           request 	 = null;
				HttpResponse 	  response 	 = null;
				// レストでレスポンスを受け取る
				try {
					request = new HttpGet(builder.build().toString());
					httpclient = new DefaultHttpClient();
					
					// BASIC認証の情報を設定する
					Credentials credential = new UsernamePasswordCredentials(context.getString(R.string.push_account_id), context.getString(R.string.push_account_pass));
					// Credentials are scoped to the request's own host and port, so they are
					// offered only to that server.
					AuthScope authScope = new AuthScope(request.getURI().getHost(), request.getURI().getPort());
					httpclient.getCredentialsProvider().setCredentials(authScope, credential);
					// レストの実行
					response = httpclient.execute(request);

					// レスポンスが返ってきた場合は処理を続行
					if (checkResponse(response)) {
						// レスポンス解析処理を呼び出し
						ret = analyzeResponse(context, response);
						//　JsonのStatusにより値分岐
						if (ret) {
							// サーバー登録済みとして記録する
							GCMRegistrar.setRegisteredOnServer(context, true);
						}
					}
				} catch (ClientProtocolException e) {	
					e.printStackTrace();
					Log.d("DEBUG", "Registration ID登録：HTTPプロトコルエラー");
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("DEBUG", "Registration ID登録：HTTP入出力エラー");
				} finally {
					// The connection manager is shut down after both a normal finish and a caught
					// exception.
					if (httpclient != null) {
						httpclient.getConnectionManager().shutdown();
					}
				}
				// Stays false unless the status code is 200 and the JSON status equals
				// STATUS_SUCCESSFUL.
				return ret;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// プログレス表示中の場合にはダイアログを閉じ、成功時は画面を閉じ、失敗時はエラーメッセージを表示する
				if ( progressDialog != null && alertDialog != null) {
					// onPostExecute runs on the UI thread, so the dialogs are touched directly. A
					// false result from any HTTP, I/O or JSON failure shows the error dialog.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						if (result) {
							parentActivity.finish();
						} else {
							alertDialog.show();
						}
						progressDialog = null;
						alertDialog = null;
						parentActivity = null;
					}
				}	
			}
		};

		// 非同期タスクを実行する
		registerTask.execute(registrationId);
	}
	
	/**
	 * Only HTTP 200 returns true; 404 and every other code are logged and return false, and the
	 * body is not read.
	 */
	public static Boolean checkResponse(HttpResponse response) {
		Boolean ret = false;
		// レスポンス・ステータスコードを解析
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			ret = true;
			break;

		case HttpStatus.SC_NOT_FOUND:
			Log.d("DEBUG", "Registration ID登録：HTTP404エラー");
			break;

		default:
			Log.d("DEBUG", "Registration ID登録：404以外のサーバーエラー");
			break;
		}
		return ret;
	}

	/**
	 * Reads the whole body as a string and parses it as JSON. A missing status key throws
	 * JSONException, which, like a parse or I/O failure, ends in false.
	 */
	private static Boolean analyzeResponse(Context context, HttpResponse response) {
		// レスポンスのJSONからステータスを取得する
		HttpEntity responseEntity;
		boolean ret = false;
		try {
			responseEntity = response.getEntity();
			String jsonStr = EntityUtils.toString(responseEntity);
			JSONObject rootObject = new JSONObject(jsonStr);
			String status = rootObject.getString(context.getString(R.string.json_status_key));

			if (status.equals(STATUS_SUCCESSFUL)) {
				// 正常終了
				ret = true;
				Log.d("DEBUG", "Registration ID登録：レスポンスコード[正常終了]");
			} else if (status.equals(STATUS_INVALID_PARAM)) {
				// 不正なパラメータが検出された
				Log.d("DEBUG", "Registration ID登録：レスポンスコード[不正なパラメータが検出された]");
			} else if (status.equals(STATUS_FAILED_REGIST_DB)) {
				// DBへの登録に失敗
				Log.d("DEBUG", "Registration ID登録：レスポンスコード[DBへの登録に失敗]");
			}else{
				// 未定義のエラーを検出
				Log.d("DEBUG", "Registration ID登録：レスポンスコード[不明なエラーを検出]");
			}
		} catch (ParseException e) {
			e.printStackTrace();
			Log.d("DEBUG", "Registration ID登録：レスポンスコードのJSON変換失敗エラー");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("DEBUG", "Registration ID登録：レスポンスコードの入出力エラー");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("DEBUG", "Registration ID登録：レスポンスコードのJSON解析失敗エラー");
		}
		return ret;
	}
	
    /*
     * Push通知を受信するためのC2DMに登録する（ダイアログで囲って登録）
     * 
     */ 
    public static void registerWithDialog(Context context,String senderId)
    {
    	// Dialogの準備
		parentActivity  = (Activity)context;
		// The context is stored as parentActivity and later finished, so it must be an Activity or
		// the cast above throws. Both dialogs are non-cancelable, which keeps the user waiting
		// until a callback or the network check closes them.
		progressDialog  = new ProgressDialog(context);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		progressDialog.setTitle(context.getString(R.string.notify_setting));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.setCancelable(false);
		alertDialogBuilder.setTitle(context.getString(R.string.error_title));
		alertDialogBuilder.setMessage(context.getString(R.string.error_message));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(context.getString(R.string.OK),null);
		// The error dialog is only built here; whichever path reports failure shows it later.
		alertDialog = alertDialogBuilder.create();
		
		// DialogのShow
		progressDialog.show();
		
		// ネットワーク確認
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo  = cManager.getActiveNetworkInfo();
		// ネットワーク接続されていない場合       
		if ( nInfo == null || !nInfo.isConnected() ){					
			// With no connection the dialogs are closed and the fields cleared at once, so later
			// callbacks find null and skip the dialog handling; the register call below still
			// runs.
			progressDialog.dismiss();
			alertDialog.show();
			progressDialog = null;
			alertDialog = null;
			parentActivity = null;
		}
		
		// C2DMの登録を行う
        GCMRegistrar.register(context, senderId);
    }
	
	// C2DM登録解除
	public static void unregisterWithDialog(Context context)
	{
		// Dialogの準備
		parentActivity  = (Activity)context;
		// Same dialog setup as registerWithDialog; here success ends in onUnregistered finishing
		// the activity.
		progressDialog  = new ProgressDialog(context);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		progressDialog.setTitle(context.getString(R.string.notify_setting));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.setCancelable(false);
		alertDialogBuilder.setTitle(context.getString(R.string.error_title));
		alertDialogBuilder.setMessage(context.getString(R.string.error_message));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(context.getString(R.string.OK),null);
		alertDialog = alertDialogBuilder.create();
		
		// DialogのShow
		progressDialog.show();
		
		// ネットワーク確認
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo  = cManager.getActiveNetworkInfo();
		// ネットワーク接続されていない場合       
		if ( nInfo == null || !nInfo.isConnected() ){					
			// As in registerWithDialog, clearing the fields leaves the later callbacks nothing to
			// dismiss.
			progressDialog.dismiss();
			alertDialog.show();
			progressDialog = null;
			alertDialog = null;
			parentActivity = null;
		}
		
		// C2DMの解除を開始
		GCMRegistrar.unregister(context);
	}
}
