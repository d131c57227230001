/*
 * Finds a storage directory for the app's files. getStorageBaseDir starts from the platform
 * external storage directory and returns null if that is not a directory. Otherwise it prefers the
 * first subdirectory from the path list that exists under it, which findExternalSDPath finds.
 * getAppBaseDir then reuses or creates the dot-prefixed app folder inside that base.
 * checkSDRemoved compares the free and total byte counts of that subdirectory and of the main
 * storage to judge whether they are separate volumes. Nothing is cached, so each call reflects the
 * file system at that moment.
 */
package jp.co.lanrevo.android.weightControl.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * SDカード上のストレージに関するユーティリティメソッド
 * SDカード上にアプリ固有のディレクトリが無ければ作成するメソッドを備えるex)getAppBaseDir(...)。
 */
public class SDCardUtils {

    /** プリファレンスを保存するファイル名*/
    public static final String APP_SETTING_FILE_NAME = "preferenceData.txt";
    /** 体重と記録履歴の保存ファイル名*/
    public static final String WEIGHT_RERCORD_FILE_NAME = "dataBaseData.txt";
    
    /** 拡張SDカードのパスリスト(深さ1のみ対応)*/
    private static final String[] SD_PATH_EXTERNAL_LIST = {
    	"/external_sd"
    };
    
    private static final String APP_DIR_PATH=".WeightControl";
    

    /**
     * @return ストレージのルートディレクトリ<p/>
     *           外部ストレージディレクトリが存在しない場合はnullを返す<br/>
     *           拡張SDカードが認識できた場合はそのディレクトリを返す
     */
    public static File getStorageBaseDir() {
        // The variable is only logged. When it is unset the value is null, and the message shows
        // "null".
        String dbgstorage=System.getenv("EXTERNAL_STORAGE_ALL");
        Log.e("[SDCardUtils.getStorageBaseDir]"," EXTERNAL_STORAGE_ALL->"+dbgstorage);
        
        File baseDir = Environment.getExternalStorageDirectory();
        // A base that is not an existing directory returns null without searching for the extra
        // card path.
        if (baseDir.isDirectory() == false) {
            Log.e("[SDCardUtils.getStorageBaseDir]"," baseDir is not directory->"+baseDir.getAbsolutePath());
            baseDir=null;
        } else {
            Log.d("[SDCardUtils.getStorageBaseDir]"," baseDir is success directory->"+baseDir.getAbsolutePath());
            // The search is rooted at getSdPath, the same external storage path, so a match is a
            // subdirectory of baseDir that replaces it.
            File exsdpath= findExternalSDPath();
            if(exsdpath!=null){
                baseDir=exsdpath;
            }
            Log.d("[SDCardUtils.getStorageBaseDir]"," baseDir is success directory->"+baseDir.getAbsolutePath());
        }
        return baseDir;
    }

    /**
     * このアプリ固有のストレージディレクトリを返す
     * 
     * @param context Activity や Service など、Context を継承した（Android SDK が提供する）クラス
     * @return ストレージディレクトリ(nullを返すことがある)<p/>
     *           アプリのルートディレクトリが無い場合は、新規に作成し、それが失敗した場合はnullを返す<br/>
     *           ストレージのルートディレクトリが存在しない場合はnullを返す
     */
    public final static File getAppBaseDir(final Context context) {
        File baseDir = getStorageBaseDir();
        if (baseDir == null) {
            return null;
        }
        File appDir = new File(baseDir, APP_DIR_PATH);
        // mkdir creates only the last level, which is enough because baseDir exists at this point.
        // If a plain file already has this name, isDirectory is false and mkdir fails, so null is
        // returned.
        if ((appDir.isDirectory() == false) && (appDir.mkdir() == false)) {
            return null;
        }
        Log.e("[SDCardUtils.getAppBaseDir]"," directory->"+appDir.getPath());
        return appDir;
    }
    
    /**
     * @return SDカードパスを返す
     */
    public static String getSdPath() {
        File externalDir =Environment.getExternalStorageDirectory();
        if( externalDir == null ) {
            return null;
        }else {
            return externalDir.getPath();
        }
    }

    public static boolean checkSDRemoved(){
    	final String inSdPath = getSdPath();
    	File exSdDir;
    	// Both branches of the size check return, so only the first listed subdirectory that
    	// exists is ever tested. If none exists, the loop ends and the result is true.
    	for (int i=0 ; i< SD_PATH_EXTERNAL_LIST.length; i++ ){
    		final String exSdPath = getSdPath() + SD_PATH_EXTERNAL_LIST[i];
    		exSdDir = new File(exSdPath);
    		if ( !exSdDir.isDirectory()){
    			//拡張ＳＤとして認識されていない
    			continue;
    		}
    		//拡張ＳＤと本体ＳＤの容量を比較して判定
    		long exAvaSize = getAvailableSize(exSdPath);
    		long exAllSize = getSize(exSdPath);
    		long inAvaSize = getAvailableSize(inSdPath);
    		long inAllSize = getSize(inSdPath);
    		// Either match alone gives false. For example, equal free sizes return false even when
    		// the total sizes differ.
    		if ( exAvaSize==inAvaSize || exAllSize==inAllSize ){
    				//拡張ＳＤとしてはあるが、本体ＳＤと同じ容量
        			return false;
    		}else{
    				return true;    		
    		}	
    	}
		return true;
    }
    
    public static File findExternalSDPath() {
    	
    	// Returns the first list entry that exists as a directory under the storage path, or null
    	// when none does.
    	for (int i=0 ; i< SD_PATH_EXTERNAL_LIST.length; i++ ){
    		final String exSdPath = getSdPath() + SD_PATH_EXTERNAL_LIST[i];
    		final File exSdDir = new File(exSdPath);
    		if ( exSdDir.isDirectory()){
    			//拡張ＳＤが認識できた
    			return exSdDir;
    		}
    	}
		return null;
    }
    /**
     * 指定したパスの利用可能容量を取得する。単位：byte
     * 
     * @param path 対象のパス
     * @return available Size 
     */
    private static long getAvailableSize(String path) {
        StatFs fs = new StatFs(path);
        long availableBlocks = fs.getAvailableBlocks();
        long bkSize = fs.getBlockSize();
        // StatFs returns int block counts and sizes. They are widened to long before the multiply
        // so the product can exceed the int range, as 4096-byte blocks times 1,000,000 blocks
        // equals 4,096,000,000.
        return bkSize * availableBlocks;
    }

    /**
     * 指定したパスの全容量を取得する。単位：byte
     * 
     * @param path 対象のパス
     * @return size
     */
    private static long getSize(String path) {
        StatFs fs = new StatFs(path);
        long totalBlocks = fs.getBlockCount();
        long bkSize = fs.getBlockSize();
        // Uses the same long widening as getAvailableSize, but counts all blocks rather than only
        // the free ones.
        return bkSize * totalBlocks;
    }
}
