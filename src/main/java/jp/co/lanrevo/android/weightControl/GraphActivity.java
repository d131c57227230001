/*
 * Graph screen that records a screen view with EasyTracker when created. It calls the base class's
 * finishAuthenticationFalse() on every pause and on any resume that finds the device in portrait.
 * Each resume then hands orientation to the sensor.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * グラフ画面です。
 * @see BaseActivity
 */
public class GraphActivity extends BaseActivity {

    //アクティビティ生成時
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().trackView(getString(R.string.GraphActivity));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 縦向きの場合は画面を終了する
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // No return follows, so the sensor orientation request below still runs after this
            // call.
            super.finishAuthenticationFalse();
        }
        // スクリーンの向きをセンサーの状態に従う
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onPause() {
        super.onPause();

        super.finishAuthenticationFalse();
    }

}
