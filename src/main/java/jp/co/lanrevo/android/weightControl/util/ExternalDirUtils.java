/*
 * Finds storage directories by reading mount entries from the first vold.fstab file that exists,
 * then keeping only the paths that /proc/mounts lists. getStorageDirs collects and filters these
 * paths. It drops the default external storage path when more than one path remains and falls back
 * to that default when none remain, so its list is never empty. isMounted does the /proc/mounts
 * check for a single path. getPreferredStorageDir filters that list once more and returns its
 * first entry.
 */
package jp.co.lanrevo.android.weightControl.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ExternalDirUtils {
    /**
     * Checked in this order; only the first file that exists is read.
     */
    private static final String[] FSTAB_FILES = {"/system/etc/vold.fstab", "/etc/vold.fstab"};

    /**
     * デバイス上にマウントされているストレージデバイスのディレクトリ一覧を取得する
     * @return 検出されたストレージデバイスのディレクトリ一覧
     */
    public static List<String> getStorageDirs() {
        List<String> mountList = new ArrayList<>();
        Scanner fstabScanner = null;
        try {
            File fstabFile = null;
            // If neither file exists, fstabFile is left as the last candidate, /etc/vold.fstab,
            // and opening it throws FileNotFoundException, which leads to the default path.
            for (int i = 0; i < FSTAB_FILES.length && !(fstabFile = new File(FSTAB_FILES[i])).exists(); ++i) {
                // 存在するfstabファイルを探す。
            }
            		
            fstabScanner = new Scanner(new FileInputStream(fstabFile));
            while (fstabScanner.hasNextLine()) {
                String line = fstabScanner.nextLine();
                // Only dev_mount and fuse_mount lines carry mount points; all other lines are
                // skipped.
                if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
                    // Tabs become spaces and runs of spaces split as one, so args[2] is always the
                    // third field.
                    String[] args = line.replaceAll("\t", " ").split(" +");
                    if (args.length > 2) {
                        String path = args[2];
                        // Drops duplicates and keeps each path at its first position.
                        if (!mountList.contains(path)) {
                            mountList.add(path);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // /system/etc/vold.fstab, /etc/vold.fstab が存在しない場合は、デフォルトの設定を返す
            mountList.add(android.os.Environment.getExternalStorageDirectory().getPath());
        } finally {
            if (fstabScanner != null) {
                fstabScanner.close();
            }
        }

        // 有効なディレクトリのみをリストに格納する。
        for (int i = 0; i < mountList.size(); ++i) {
            String path = mountList.get(i);
            if (!isMounted(path)) {
                // Decrementing i after a removal keeps the next element, which shifts into slot i,
                // from being skipped.
                mountList.remove(i--);
            }
        }

        // With two mounted paths, such as the default and a second card, only the second remains;
        // remove does nothing when the default is not in the list.
        if (mountList.size() > 1) {
        	// 2件以上マウントポイントがあった場合は、デフォルトの外部ストレージを削除する
            mountList.remove(android.os.Environment.getExternalStorageDirectory().getPath());
        } else if (mountList.isEmpty()) {
            // それでも有効なマウントポイントがなかった場合は、デフォルトの設定を返す
            mountList.add(android.os.Environment.getExternalStorageDirectory().getPath());
        }

        return mountList;
    }
    
    /**
     * デバイス上にマウントされているかをチェックする
     * @param  path ストレージデバイスのディレクトリ
     * @return true: マウントされている
     *         false: マウントされていない
     */
    public static boolean isMounted(String path) {
       	Scanner mountsScanner = null;
        try {
            // /proc/mounts is read anew on every call, so filtering a list opens it once per path.
            mountsScanner = new Scanner(new FileInputStream(new File("/proc/mounts")));
            while (mountsScanner.hasNextLine()) {
                // The mount point is the second, space-separated field, so "/mnt/sdcard" does not
                // match a line for "/mnt/sdcard2".
                if (mountsScanner.nextLine().contains(" " + path + " ")) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
        	// A missing /proc/mounts is rethrown unchecked, which also ends getStorageDirs and
        	// getPreferredStorageDir.
        	throw new RuntimeException(e);
        } finally {
            if (mountsScanner != null) {
                mountsScanner.close();
            }
        }

        // Reached only when no line holds the path between spaces.
        return false;
    }

    /**
     * デバイス上の優先するストレージデバイスのディレクトリを取得する<br>
     * 同一デバイス上に2件以上のストレージデバイスが認識された場合は、<br>
     *   android.os.Environment.getExternalStorageDirectory().getPath()以外を使用する<br>
     * 1件しか認識されなかった場合は、android.os.Environment.getExternalStorageDirectory().getPath()の値を使用する<br>
     * @return 優先するストレージデバイスのディレクトリ
     */
    public static String getPreferredStorageDir() {
    	// ストレージデバイスのディレクトリ一覧を取得
        List<String> storageList = getStorageDirs();
        // 有効なディレクトリのみをリストに格納する。
        for (int i = 0; i < storageList.size(); ++i) {
            // This pass calls isMounted again on the list from getStorageDirs; if it empties the
            // list, the branch below adds the default, so get(0) always has an element.
            String path = storageList.get(i);
            if (!isMounted(path)) {
                storageList.remove(i--);
            }
        }

        if (storageList.size() > 1) {
            storageList.remove(android.os.Environment.getExternalStorageDirectory().getPath());
        } else if (storageList.isEmpty()) {
            // それでも有効なマウントポイントがなかった場合は、デフォルトの設定を返す
            storageList.add(android.os.Environment.getExternalStorageDirectory().getPath());
        }

        // 先頭のマウントポイントを返す
        return storageList.get(0);

    }


}
