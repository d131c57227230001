/*
 * Exposes one SQLite database through content URIs whose path, with every slash removed, names the
 * table, while the limit, groupBy and having query parameters feed straight into
 * SQLiteDatabase.query. onCreate builds the WeightHelper, and each query, insert, update or delete
 * opens the database from it when called. The helper creates TBL_DAILY and, when upgrading to
 * version 4, adds the missing columns. It then has updateDBValue and updateMinimumInput rewrite
 * daily records and the basic-info settings through WeightDB.
 */
package jp.co.lanrevo.android.weightControl.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;

public class WeightContentProvider extends ContentProvider {
	
	public static final String SCHEME 		= "content";
	public static final String HOST 		= "jp.co.lanrevo.android.weightControl";
	public static final String PARAM_LIMIT 	= "limit";
	public static final String PARAM_GROUPBY = "groupBy";
	public static final String PARAM_HAVING = "having";
	
	public static final String DBNAME = "weight.db";
	public static final int DBVERSION = 4;
	
	public static Uri createUri(String path) {
		StringBuilder buf = new StringBuilder();
		buf.append(SCHEME).append("://").append(HOST).append("/").append(path);
		return Uri.parse(buf.toString());
	}
	
	public static Uri createUri(String path, String limit) {
		StringBuilder buf = new StringBuilder();
		buf.append(SCHEME).append("://").append(HOST).append("/").append(path).append("/?").append(PARAM_LIMIT).append("=").append(limit);
		return Uri.parse(buf.toString());
	}

	/**
	 * With no limit parameter, query passes a null limit, so no LIMIT clause is added.
	 */
	public static Uri createUriNoLimit(String path){
		StringBuilder buf = new StringBuilder();
		buf.append(SCHEME).append("://").append(HOST).append("/").append(path);
		return Uri.parse(buf.toString());
	}
	
	/**
	 * Set only in onCreate, and every CRUD method dereferences it.
	 */
	private WeightHelper mHelper = null;
	

	@Override
	public boolean onCreate() {
		mHelper = new WeightHelper(getContext(),DBNAME,null,DBVERSION);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if(uri == null) return null;
		
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Every slash is stripped, not just the leading one, so a path such as "a/b" addresses
		// table "ab".
		String table = uri.getPath().replace("/", "");
		
		String groupBy = uri.getQueryParameter(PARAM_GROUPBY);
		String having = uri.getQueryParameter(PARAM_HAVING);
		// A parameter missing from the URI comes back as null, which SQLiteDatabase.query treats
		// as omitting that clause.
		String limit   = uri.getQueryParameter(PARAM_LIMIT);
		return db.query(table, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		if(uri != null) {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			String table = uri.getPath().replace("/", "");
			// SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is
			// copied unchanged into the returned URI.
			long row = db.insert(table, null, values);
			
			StringBuilder buf = new StringBuilder();
			buf.append(SCHEME).append("://").append(HOST).append("/")
			   .append(table).append("?row=").append(row);
			ret = Uri.parse(buf.toString());
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if(uri == null) return 0;
		String table   = uri.getPath().replace("/", "");
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Returns the number of rows removed, and a null selection deletes every row in the table.
		return db.delete(table, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if(uri == null) return 0;
		String table   = uri.getPath().replace("/", "");
		SQLiteDatabase db = mHelper.getWritableDatabase();
		return db.update(table, values, selection, selectionArgs);
	}

	public static class DailyTBL {
		public static String TBL_DAILY = "TBL_DAILY";  // 日ごとの情報テーブル
		public static String ID = BaseColumns._ID;     // 主キー
		public static final String DATE    = "DATE";           // 日付
		public static final String WEIGHT  = "WEIGHT";         // 体重
		public static final String COMMENT = "COMMENT";        // コメント
		public static final String ICON    = "ICON";           // アイコン
		public static final String BODYFAT = "BODYFAT";			// 体脂肪率
		public static final String EVENING_WEIGHT = "EVENING_WEIGHT";  //　夕づくりの体重
		public static final String EVENING_BODYFAT = "EVENING_BODYFAT";  //　夕づくりの体脂肪
	}
	
	public static class WeightHelper extends SQLiteOpenHelper {
		/**
		 * Static, so it holds the context of whichever helper instance was built last, and
		 * onUpgrade passes it to the migration methods.
		 */
		private static Context con;
		public WeightHelper(Context context) {
			super(context, DBNAME, null, DBVERSION);
			con = context;
		}
		
		public WeightHelper(Context context,String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			con = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("WeightControl", "onCreate occuerd");
			System.out.println("-------------------onCreate---------------");
			// Only _ID has a declared type (INTEGER PRIMARY KEY, the rowid alias), while the other
			// columns are untyped and take SQLite's dynamic typing.
			db.execSQL("CREATE TABLE " + DailyTBL.TBL_DAILY + " ("
					+ DailyTBL.ID       + " INTEGER PRIMARY KEY,"
					+ DailyTBL.DATE	    + ","
					+ DailyTBL.WEIGHT	+ ","
					+ DailyTBL.COMMENT	+ ","
					+ DailyTBL.ICON		+ ","
					+ DailyTBL.BODYFAT + ","
					+ DailyTBL.EVENING_WEIGHT	+ ","
					+ DailyTBL.EVENING_BODYFAT
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println("-------------------onUpgrade---------------");
			Log.d("WeightControl", "onUpgrade occuerd");
			Log.d("WeightControl", "old: "+oldVersion+"\tnew: "+newVersion);
			
			// Runs only when upgrading to DBVERSION 4. Below 2, the three newer columns are added;
			// at 2, the two evening columns are added; at 3, only the preference defaults are
			// filled. Any other old version throws.
			if(newVersion == DBVERSION && oldVersion != newVersion){
				if(oldVersion < 2){
					try{
						db.execSQL("ALTER TABLE " + DailyTBL.TBL_DAILY + " ADD COLUMN " + DailyTBL.BODYFAT + ";");
						db.execSQL("ALTER TABLE " + DailyTBL.TBL_DAILY + " ADD COLUMN " + DailyTBL.EVENING_WEIGHT + ";");
						db.execSQL("ALTER TABLE " + DailyTBL.TBL_DAILY + " ADD COLUMN " + DailyTBL.EVENING_BODYFAT + ";");
					}catch(SQLException ignore){
						Log.d("WeightControl", "SQL Error", ignore);
					}
					// updateDBValue runs before updateMinimumInput, and the latter only adds keys
					// missing from what getBasicInfo returns.
					WeightContentProvider.updateDBValue(db, con);
					WeightContentProvider.updateMinimumInput(con);
				}else if(oldVersion == 2){
					try{
						db.execSQL("ALTER TABLE " + DailyTBL.TBL_DAILY + " ADD COLUMN " + DailyTBL.EVENING_WEIGHT + ";");
						db.execSQL("ALTER TABLE " + DailyTBL.TBL_DAILY + " ADD COLUMN " + DailyTBL.EVENING_BODYFAT + ";");
					}catch(SQLException ignore){
						Log.d("WeightControl", "SQL Error", ignore);
					}
					WeightContentProvider.updateDBValue(db, con);
					WeightContentProvider.updateMinimumInput(con);
				}else if(oldVersion == 3){
					WeightContentProvider.updateMinimumInput(con);
				}else{
					throw new IllegalArgumentException("不正なバージョンアップです");
				}
			}
		}
	}
	
	/**
	 * Rewrites every daily record through WeightDB (skipped for a null or empty list), then scales
	 * EARLY_WEIGHT and TARGET_WEIGHT by ten, e.g. 65 becomes 650. It also sets RECORD_SETTING and
	 * KEY_50G_SETTING to false and INFOMATION_MESSAGE to true before saving. Nothing in basic info
	 * changes when getBasicInfo returns null.
	 */
	private static void updateDBValue(SQLiteDatabase db, Context con){
		ArrayList<WeightRecordData> weightDataList = WeightDB.getDailyRecordAll(db);
		if(weightDataList != null){
			if(weightDataList.size() > 0){
				WeightDB.updateDailyRecordAll(db, weightDataList, con);
			}
		}
		ContentValues cv = WeightDB.getBasicInfo(con);
		if(cv != null) {
			int EarlyWeight = cv.getAsInteger("EARLY_WEIGHT");
			int TargetWeight = cv.getAsInteger("TARGET_WEIGHT");
			cv.remove("EARLY_WEIGHT");
			cv.put("EARLY_WEIGHT", EarlyWeight*10);
			cv.remove("TARGET_WEIGHT");
			cv.put("TARGET_WEIGHT", TargetWeight*10);
			cv.put("RECORD_SETTING", false);
			cv.put("KEY_50G_SETTING", false);
			cv.put("INFOMATION_MESSAGE", true);
			WeightDB.updateBasicInfoForVersionUp(con,cv);
			// update Target Direction
			float initWeight = WeightDB.getEarlyWeight(con) / 10;
			float targetWeight = WeightDB.getTargetWeight(con) / 10;
			WeightDB.targetDirectionSetting(con, targetWeight, initWeight);
		}
	}
	
	/**
	 * Puts true for KEY_50G_SETTING and INFOMATION_MESSAGE only where the key is absent, and
	 * writes back only if at least one was added, so a null or complete basic info writes nothing.
	 */
	private static void updateMinimumInput( Context con){
		ContentValues cv = WeightDB.getBasicInfo(con);
		boolean updateFlg = false;
		if(cv != null){
			if(!cv.containsKey("KEY_50G_SETTING")){
				cv.put("KEY_50G_SETTING", true);
				updateFlg = true;
			}	
		}
		if(cv != null){
			if(!cv.containsKey("INFOMATION_MESSAGE")){
				cv.put("INFOMATION_MESSAGE", true);
				updateFlg = true;
			}	
		}
		if(updateFlg){
			WeightDB.updateBasicInfoForVersionUp(con,cv);
		}		
	}
}
