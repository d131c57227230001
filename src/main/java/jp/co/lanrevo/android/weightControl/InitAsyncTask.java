package jp.co.lanrevo.android.weightControl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

/**
 * プログレスを表示しつつ、Weightデータの初期化を行います
 * @see WeightDB
 */
public class InitAsyncTask extends AsyncTask<Context, Integer, Boolean> {

    private Handler mHandler;

    public InitAsyncTask(Handler handler) {
        mHandler = handler;
    }

    //非同期処理
    @Override
    protected Boolean doInBackground(Context... params) {
        try {
            // Only the first Context is used, so execute must be given at least one.
            WeightDB.startInit(params[0]);
        } catch (Exception e) {
            Log.e("WeightControl", "Init error", e);
            return false; // エラー
        }
        return true;
    }

    //終了時
    @Override
    protected void onPostExecute(Boolean result) {

        // Sends INIT_DONE on success and INIT_ERROR on failure or cancellation.
        if (result && !isCancelled())
            mHandler.sendEmptyMessage(SplashActivity.INIT_DONE);
        else
            mHandler.sendEmptyMessage(SplashActivity.INIT_ERROR);
        // Released after the final message, so the task keeps no reference to the handler.
        mHandler = null;
    }

    //進捗
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Sent as PROGRESS_UPDATE, with the whole Integer array as obj.
        mHandler.obtainMessage(SplashActivity.PROGRESS_UPDATE, values).sendToTarget();
    }
}
