/*
 * Declares the app's custom permission names as string constants in a nested permission class,
 * mirroring the platform's Manifest.permission layout so code can refer to them by name.
 */
package jp.co.lanrevo.android.weightControl;

/**
 * 
 * <p>
 * Title: Manifest
 * </p>
 * <p>
 * Description: アプリのPermissionを定義します
 * </p>
 */
public final class Manifest {

    public static final class permission {
        public static final String ACCESS_RECEIVER = "jp.co.lanrevo.android.weightControl.permission.ACCESS_RECEIVER";
        public static final String C2D_MESSAGE = "jp.co.lanrevo.android.weightControl.permission.C2D_MESSAGE";
        public static final String DBRW = "jp.co.lanrevo.android.weightControl.DBRW";
    };

}
