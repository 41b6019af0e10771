/*
 * Keeps analytics log entries in a local SQLite table and hands them out in batches for sending.
 * putLog inserts rows after two housekeeping steps: a daily purge of entries older than 30 days
 * and trimming of the oldest rows to a cap of 2000. dispatch reads up to 100 rows through
 * peekHits, which fills in a missing game id, and passes them to the logger service; rows stay
 * stored until a deleteHits or clearHits call removes them. Each access opens the database through
 * the inner helper, which creates or repairs the table on open and backs off for an hour after a
 * failed open.
 */
package com.fenvozo.messenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenvozo.stovesdkcore.service.LoggerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PersistentAnalyticsStore {

	/**
	 * One stored row, carrying caller-supplied id, JSON payload and time as strings; only the JSON
	 * can be replaced after construction.
	 */
	public class Hit {

		public Hit(String hitId, String hitJson, String hitTime) {
			this.tranId = hitId;
			this.tranJson = hitJson;
			this.tranTime = hitTime;
		}

		public void setTranJson(String hitJson) {
			this.tranJson = hitJson;
		}

		public String getTranID() {
			return tranId;
		}

		public String getTranJson() {
			return tranJson;
		}

		public String getTranTime() {
			return tranTime;
		}

		private String tranId;
		private String tranJson;
		private String tranTime;
	}

	// database constants
	private static final String DATABASE_FILENAME = "stove_analytics.db";
	private static final String TABLE_NAME = "tran";
	private static final String TRAN_ID = "tranID";
	private static final String TRAN_JSON = "tranJson";
	private static final String TRAN_TIME = "tranTime";
	/**
	 * The autoincrement _id is the internal row key used for ordering and trimming; tranID is a
	 * separate text value supplied by callers.
	 */
	private static final String CREATE_TABLE = String
			.format("CREATE TABLE IF NOT EXISTS %s ( '%s' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '%s' TEXT, '%s' TEXT, '%s' INTEGER  );",
					TABLE_NAME, "_id", TRAN_ID, TRAN_JSON, TRAN_TIME);
	private static final String TAG = PersistentAnalyticsStore.class
			.getSimpleName();
	private LoggerService mLoggerService;
	private final Context mContext;
	private final String mDatabaseName;
	private final StoveAnalyticsDatabaseHelper mDbHelper;
	// Handle stale hits
	private long mLastDeleteStaleHitsTime;

	/**
	 * Only builds the helper around the application context; SQLiteOpenHelper opens no database
	 * until a read or write first asks for it.
	 */
	public PersistentAnalyticsStore(Context context) {
		mContext = context.getApplicationContext();
		mDatabaseName = DATABASE_FILENAME;
		mDbHelper = new StoveAnalyticsDatabaseHelper(mContext, mDatabaseName);
		mLastDeleteStaleHitsTime = 0;
	}

	public StoveAnalyticsDatabaseHelper getDbHeler() {
		return mDbHelper;
	}

	public void setLoggerService(LoggerService loggerService) {
		mLoggerService = loggerService;
	}

	/**
	 * If no logger service has been set, peekHits throws inside its own try block and returns an
	 * empty list, so nothing is sent.
	 */
	public void dispatch() {
		List<Hit> trans = peekHits(100);
		if (!trans.isEmpty()) {
			mLoggerService.addToAnalytics(trans);
		}
	}

	/**
	 * Pruning runs before the arguments are checked, so even a rejected call may delete old rows.
	 * The result is false for an unavailable database, any empty argument, or an insert that
	 * returns -1 or throws.
	 */
	public boolean putLog(String tranId, String tranJson, String tranTime) {
		boolean result = true;
		deleteStaleHits();
		removeOldHitIfFull();

		SQLiteDatabase db;
		db = getWritableDatabase("Error opening database for putHit");
		if ((db == null) || TextUtils.isEmpty(tranId) || TextUtils.isEmpty(tranJson) || TextUtils.isEmpty(tranTime)) {
			result = false;
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put(TRAN_ID, tranId);
			contentValues.put(TRAN_JSON, tranJson);
			contentValues.put(TRAN_TIME, tranTime);
			long rowID = -1;
			try {
				rowID = db.insert(TABLE_NAME, null, contentValues);
				if (rowID <= -1L) {
					result = false;
				}
			} catch (Exception e) {
				Log.w(TAG, "Error storing hit");
				result = false;
			}
		}
		return result;
	}

	/**
	 * Removes every row whose tranTime is less than or equal to the given value, so the boundary
	 * row itself is deleted too.
	 */
	public void deleteHits(String time) {
		if (TextUtils.isEmpty(time)) {
			Log.w(TAG, "Empty time passed to deleteHits.");
			return;
		}
		SQLiteDatabase db = getWritableDatabase("Error opening database for deleteHits.");
		if (db == null) {
			return;
		}

		String where = TRAN_TIME + " <= ?";
		try {
			db.delete(TABLE_NAME, where, new String[] { time });
		} catch (SQLiteException e) {
			Log.w(TAG, "Error deleting hits time " + time);
		}
	}

	/**
	 * The array holds internal _id values, as produced by peekHitIds, not caller tranIDs.
	 */
	public void deleteHits(String[] hitIds) {
		if ((hitIds == null) || (hitIds.length == 0)) {
			Log.w(TAG, "Empty hitIds passed to deleteHits.");
			return;
		}
		SQLiteDatabase db = getWritableDatabase("Error opening database for deleteHits.");
		if (db == null) {
			return;
		}
		// One placeholder per id, e.g. three ids give "_id in (?,?,?)", with the array bound as
		// the arguments.
		String where = String
				.format("_id in (%s)", TextUtils.join(",",
						Collections.nCopies(hitIds.length, "?")));

		try {
			db.delete(TABLE_NAME, where, hitIds);
		} catch (SQLiteException e) {
			Log.w(TAG, "Error deleting hits " + hitIds);
		}
	}

	/**
	 * Picks the row with the highest _id, i.e. the latest insert. Returns null when the table is
	 * empty or the database cannot be opened.
	 */
	public Hit getLastHit() {
		Hit hit = null;
		SQLiteDatabase db = getWritableDatabase("Error opening database for deleteHits.");
		if (db == null) {
			return hit;
		}
		String orderBy = String.format("%s DESC", "_id");
		Cursor cursor = db.query(TABLE_NAME, new String[]{TRAN_ID, TRAN_JSON, TRAN_TIME},
                null, null, null, null, orderBy, Integer.toString(1));
		if(cursor.moveToFirst()){
			hit = new Hit(cursor.getString(0), cursor.getString(1), cursor.getString(2));
		}
		cursor.close();
		return hit;
	}

	private void removeOldHitIfFull() {
		// keep at most 2000 stored hits
		int hitsOverLimit = getNumStoredHits() - 2000
				+ 1;
		// Counts one slot for the row about to be inserted. With 2000 rows stored, hitsOverLimit
		// is 1, so the single oldest row goes and the insert brings the total back to 2000.
		if (hitsOverLimit <= 0) {
		} else {
			List<String> hitsToDelete = peekHitIds(hitsOverLimit);
			Log.v(TAG, "Store full, deleting " + hitsToDelete.size() + " hits to make room.");
			deleteHits(hitsToDelete.toArray(new String[0]));
		}
	}

	/**
	 * Returns up to maxHits _id values as strings, oldest first. The list is empty for a
	 * non-positive limit, an unavailable database or a query error.
	 */
	List<String> peekHitIds(int maxHits) {
		List<String> ids = new ArrayList<String>();

		if (maxHits <= 0) {
			Log.w(TAG, "Invalid maxHits specified. Skipping");
			return ids;
		}

		SQLiteDatabase db = getWritableDatabase("Error opening database for peekHitIds.");
		if (db == null) {
			return ids;
		}

		Cursor cursor = null;
		try {
			String orderBy = String.format("%s ASC", "_id");
			cursor = db.query(TABLE_NAME, new String[] { "_id" }, null, null,
					null, null, orderBy, Integer.toString(maxHits));

			if (cursor.moveToFirst()) {
				do {
					ids.add(String.valueOf(cursor.getLong(0)));
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			Log.w(TAG, "Error in peekHits fetching hitIds: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;
	}

	/**
	 * Returns the number of rows deleted, or 0 when the daily window has not passed. The first
	 * call after construction always runs, because the last-run time starts at 0.
	 */
	int deleteStaleHits() {
		int result = 0;

		long now = System.currentTimeMillis();
		// runs at most once a day, deletes hits older than 30 days
		if (now > mLastDeleteStaleHitsTime
				+ 86400000L) {
			// The timestamp is recorded before the database is opened, so a failed open still
			// waits a full day before the next try.
			mLastDeleteStaleHitsTime = now;
			SQLiteDatabase db = getWritableDatabase("Error opening database for deleteStaleHits.");
			if (db == null) {
				return result;
			}

			// The cutoff is in epoch milliseconds, so rows are kept only when their tranTime is
			// stored on that same scale.
			long lastGoodTime = System.currentTimeMillis()
					- 2592000000L;
			result = db.delete(TABLE_NAME, TRAN_TIME + " < ?",
					new String[] { Long.toString(lastGoodTime) });
		}
		return result;
	}

	/**
	 * Rows are ordered by tranID ascending, not by insertion order, and maxHits is used as the SQL
	 * LIMIT without a range check.
	 */
	public List<Hit> peekHits(int maxHits) {
		List<Hit> hits = new ArrayList<Hit>();

		SQLiteDatabase db = getWritableDatabase("Error opening database for peekHits");
		if (db == null) {
			return hits;
		}

		Cursor cursor = null;
		try {
			String marketGameID = mLoggerService.getMarketGameId();
			String orderBy = String.format("%s ASC", TRAN_ID);
			// Column order is id, time, JSON, so index 2 is parsed as JSON and index 1 becomes the
			// Hit's time.
			cursor = db.query(TABLE_NAME, new String[] { TRAN_ID,
					TRAN_TIME, TRAN_JSON }, null, null, null, null, orderBy,
					Integer.toString(maxHits));

			if (cursor.moveToFirst()) {
				do {
					// A row with unparsable JSON throws here and ends the loop, so the rows
					// collected before it are still returned.
					JSONObject jObject = new JSONObject(cursor.getString(2));
					// optString returns "" when mGameID is absent, so the game id is filled in.
					if (TextUtils.isEmpty(jObject.optString("mGameID"))) {
						jObject.put("mGameID", marketGameID);
					}
					Hit hit = new Hit(cursor.getString(0), jObject.toString(),
							cursor.getString(1));
					hits.add(hit);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.w(TAG, "Error in peekHits fetching hitIds : " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hits;
	}

	/**
	 * An appId of 0 empties the table; any other value deletes only rows whose tranID equals its
	 * decimal string.
	 */
	public void clearHits(long appId) {
		SQLiteDatabase db = getWritableDatabase("Error opening database for clearHits");
		if (db == null) {
			return;
		}

		if (appId == 0) {
			db.delete(TABLE_NAME, null, null);
		} else {
			String[] appIdStr = { Long.valueOf(appId).toString() };
			String where = TRAN_ID + "=?";
			db.delete(TABLE_NAME, where, appIdStr);
		}
	}

	/**
	 * Falls back to 0 when the database cannot be opened or the count fails, which in turn lets
	 * removeOldHitIfFull skip trimming.
	 */
	int getNumStoredHits() {
		int result = 0;
		SQLiteDatabase db = getWritableDatabase("Error opening database for getNumStoredHits.");
		if (db == null) {
			return result;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM tran", null);
			if (cursor.moveToFirst()) {
				result = (int) cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.w(TAG, "Error getting numStoredHits");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Goes through the helper's open logic, so it may open or recreate the database just to close
	 * it.
	 */
	public void close() {
		try {
			mDbHelper.getWritableDatabase().close();
		} catch (Exception ignored) {
			// ignore
		}
	}

	StoveAnalyticsDatabaseHelper getHelper() {
		return mDbHelper;
	}

	/**
	 * Turns every open failure, including the helper's one-hour back-off exception, into null,
	 * which all callers check before use.
	 */
	private SQLiteDatabase getWritableDatabase(String errorMessage) {
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.w(TAG, "");
		}
		return db;
	}

	/**
	 * Schema setup happens in onOpen rather than onCreate, so a missing table or column is
	 * repaired on every open, not only at first creation.
	 */
	class StoveAnalyticsDatabaseHelper extends SQLiteOpenHelper {

		/**
		 * mBadDatabase and mLastDatabaseCheckTime together drive the retry back-off in
		 * getWritableDatabase.
		 */
		private boolean mBadDatabase;
		private long mLastDatabaseCheckTime = 0;

		StoveAnalyticsDatabaseHelper(Context context, String databaseName) {
			super(context, databaseName, null, 1);
		}

		boolean isBadDatabase() {
			return mBadDatabase;
		}

		void setBadDatabase(boolean badDatabase) {
			mBadDatabase = badDatabase;
		}

		/**
		 * Looks the table name up in sqlite_master; any query error is treated as the table being
		 * absent.
		 */
		private boolean tablePresent(String table, SQLiteDatabase db) {
			boolean result = false;
			Cursor cursor = null;

			try {
				cursor = db.query("SQLITE_MASTER", new String[] { "name" },
						"name=?", new String[] { table }, null, null, null);
				result = cursor.moveToFirst();
			} catch (Exception e) {
				Log.w(TAG, "Error querying for table...");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return result;
		}

		/**
		 * Synchronized so the bad-database flag and check time change together across threads.
		 */
		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			// after a failure, refuse to retry for one hour
			if (mBadDatabase) {
				long currentTimeMillis = System.currentTimeMillis();
				if (mLastDatabaseCheckTime + 3600000L > currentTimeMillis) {
					throw new SQLiteException("Database creation failed.");
				}
			}

			SQLiteDatabase db = null;

			// The flag is set before trying, so if both attempts below throw it stays set and the
			// one-hour wait applies to later calls.
			mBadDatabase = true;
			mLastDatabaseCheckTime = System.currentTimeMillis();

			try {
				db = super.getWritableDatabase();
			} catch (Exception e) {
				// delete the database file if the open fail and try again
				mContext.getDatabasePath(mDatabaseName).delete();
			}

			// Only reached after the file was deleted; a failure here propagates to the caller.
			if (db == null) {
				db = super.getWritableDatabase();
			}

			mBadDatabase = false;
			return db;
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			if (Build.VERSION.SDK_INT < 15) {
				Cursor cursor = db.rawQuery("PRAGMA journal_mode=memory", null);
				try {
					cursor.moveToFirst();
				} finally {
					cursor.close();
				}
			}

			if (!tablePresent(TABLE_NAME, db)) {
				db.execSQL(CREATE_TABLE);
			} else {
				validateColumnsPresent(db);
			}
		}

		/**
		 * Only tranID is checked; other columns of an existing table are left as they are.
		 */
		private void validateColumnsPresent(SQLiteDatabase db) {
			// WHERE 0 matches no rows, but the cursor still reports the table's column names.
			Cursor cursor = db.rawQuery("SELECT * FROM tran WHERE 0", null);
			Set<String> columns = new HashSet<String>();
			try {
				String[] colNames = cursor.getColumnNames();
				for (int i = 0; i < colNames.length; i++) {
					columns.add(colNames[i]);
				}
			} finally {
				cursor.close();
			}

			boolean result = true;
			// remove returns true when tranID was present, so result is true only when the column
			// is missing and must be added.
			result = !(columns.remove(TRAN_ID));

			if (result) {
				db.execSQL("ALTER TABLE tran ADD COLUMN tranID");
			}
		}

		/**
		 * No table is created here; onOpen creates it right after, on the same open.
		 */
		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			// Restrict the database file to owner-only read/write access
			int MIN_VERSION_FOR_SET_READABLE_WRITEABLE = 9;
			if (version() >= MIN_VERSION_FOR_SET_READABLE_WRITEABLE) {
				File databaseFile = new File(sqLiteDatabase.getPath());
				databaseFile.setReadable(false, false);
				databaseFile.setWritable(false, false);
				databaseFile.setReadable(true, true);
				databaseFile.setWritable(true, true);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		}

		/**
		 * Parses the platform's SDK string, giving 0 when it is not a number, which skips the
		 * permission change in onCreate.
		 */
		public int version() {
			int VERSION = 0;
			try {
				VERSION = Integer.parseInt(Build.VERSION.SDK);
			} catch (Exception e) {
				Log.e(TAG, "Invalid version number : " + Build.VERSION.SDK);
			}
			return VERSION;
		}
	}
}
