package jp.co.lanrevo.android.weightControl;

import android.app.Application;
import android.util.Log;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

/**
 * アプリケーションクラス
 */
public class WeightApplication extends Application {

    /** タグ定義 */
    public static final String TAG = WeightApplication.class.getSimpleName();

    /** パスコードロック設定 */
    private boolean flgPassCordLock;

    /** 期限切れフラグ */
    private boolean outOfDateFlg;

    /** 終了フラグ */
    private boolean isFinish;

    /** ブラウザ起動フラグ */
    private boolean browserStartFlg;

    /** ロック状態 */
    private boolean isLockStatus = true;

    /**
     * 初期化処理
     * 
     */
    @Override
    public void onCreate() {
        // The handler's field initializer reads the current default handler before
        // setDefaultUncaughtExceptionHandler replaces it, so crashes are passed on to that earlier
        // handler.
        super.onCreate();
        // 未処理例外処理をハンドリング
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        // ロック状態を判定
        flgPassCordLock = WeightDB.isPassCordLock(this);
    }

    /**
     * 初期化
     * 
     */
    public void init() {
        // This resets every session flag. Passing false to setAuthentication makes isLock true
        // again whenever the passcode lock is enabled.
        setAuthentication(false);
        setFinish(false);
        setBrowserStartFlg(false);
        setOutOfDateFlg(false);
    }

    /**
     * ログイン状態設定
     * 
     * @param isAuthentication
     *            ログイン状態
     */
    public void setAuthentication(boolean isAuthentication) {
        // The lock setting is re-read from WeightDB on each call, so a changed setting takes
        // effect at the next authentication or finish update.
        flgPassCordLock = WeightDB.isPassCordLock(this);
        isLockStatus = !isAuthentication;
    }

    /**
     * アプリケーション終了設定
     * 
     * @param isFinish
     *            アプリケーション終了
     */
    public void setFinish(boolean isFinish) {
        flgPassCordLock = WeightDB.isPassCordLock(this);
        this.isFinish = isFinish;
    }

    /**
     * ロック状態取得
     * 
     * @return ロック状態
     */
    public boolean isLock() {
        // Browser mode locks only when the passcode lock is on. For example, with the lock
        // disabled and browserStartFlg true, this returns false.
        return flgPassCordLock && (isLockStatus || browserStartFlg);
    }

    public boolean isOutOfDateFlg() {
        return outOfDateFlg;
    }

    public void setOutOfDateFlg(boolean outOfDateFlg) {
        this.outOfDateFlg = outOfDateFlg;
    }

    /**
     * 終了状態取得
     * 
     * @return 終了状態
     */
    public boolean isFinish() {
        return isFinish;
    }

    /**
     * ブラウザ表示時フラグ設定
     * 
     * @param browserStartFlg
     *            ブラウザ表示時フラグ
     */
    public void setBrowserStartFlg(boolean browserStartFlg) {
        this.browserStartFlg = browserStartFlg;
    }

    /**
     * 低メモリ状態
     * 
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 
     * 未処置例外ハンドリングクラス
     *
     */
    private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        /** 差し替え前に登録されていたハンドラ */
        private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        /**
         * setFinish also re-reads the lock setting from WeightDB, and this runs on the crashing
         * thread.
         */
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // 終了フラグを設定
            setFinish(true);
            // エラーログ出力
            Log.e(TAG, " Begin ******************* uncaught exception ******************* ", ex);
            Log.e(TAG, " End   ******************* uncaught exception ******************* ");
            // If no earlier handler was registered, nothing runs after the log output.
            // 他に登録されていたUncaughtExceptionHandlerに処理を依頼する＋この後でシステムが落ちる
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
        }
    }

}
