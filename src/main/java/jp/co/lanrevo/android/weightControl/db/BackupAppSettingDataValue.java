/*
 * Holds one backup setting entry: a fixed type code, a fixed key, and a string value that can be
 * set later.
 */
package jp.co.lanrevo.android.weightControl.db;

public class BackupAppSettingDataValue {
    /**
     * Type codes stored in backupDataType; the value itself is always kept as a String.
     */
    public static final int VALUE_TYPE_STRING = 0;
    public static final int VALUE_TYPE_LONG = 1;
    public static final int VALUE_TYPE_INTEGER = 2;
    public static final int VALUE_TYPE_BOOLEAN = 3;
    
    public static final String APP_VERSION = "APP_VERSION";
    public static final String BACKUP_DATE = "BACKUP_DATE";

    private final int backupDataType;
    private final String backupDataKey;
    private String backupDataValue;

	/**
	 * This constructor leaves the value null until setValue is called.
	 */
	public BackupAppSettingDataValue(int type, String key) {
		backupDataType = type;
		backupDataKey = key;
	}

	public BackupAppSettingDataValue(int type, String key, String value) {
		backupDataType = type;
		backupDataKey = key;
		backupDataValue = value;
	}

	public int getBackupDataType() {
		return backupDataType;
	}

	/**
	 * Returns the backup data key.
	 * 
	 * @return value
	 */
	public String getBackupDataKey() {
		return backupDataKey;
	}

	public String getBackupDataValue() {
		return backupDataValue;
	}

    public void setValue(String value) {
        this.backupDataValue = value;
    }

}
