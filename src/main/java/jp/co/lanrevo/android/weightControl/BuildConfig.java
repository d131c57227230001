package jp.co.lanrevo.android.weightControl;

/** 自動生成クラス：注意！　このクラスは編集しないでください!! */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
