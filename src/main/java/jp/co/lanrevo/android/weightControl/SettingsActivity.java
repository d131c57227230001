package jp.co.lanrevo.android.weightControl;

/**
 * @category 設定画面の共通クラス
 */
public class SettingsActivity extends BaseActivity {
}
