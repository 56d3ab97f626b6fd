/*
 * Copies a prebuilt SQLite file from the app assets into the app's database directory, then reads
 * and rewrites its tables through SQLiteOpenHelper connections. Callers construct the helper,
 * which fixes DB_PATH from the context, and call createDataBase before any query, since onCreate
 * builds no tables and the schema comes only from the copied asset. Each query or store method
 * opens the helper's writable connection, scans or writes, then closes it, so no connection stays
 * open between calls. storeUserInfo and storeFeeds first call deleteAll, which opens, commits and
 * closes its own connection before the insert begins.
 */
package com.ralrarix.khatem.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.ralrarix.khatem.entities.Feeds;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.entities.Sora;
import com.ralrarix.khatem.entities.Target;
import com.ralrarix.khatem.entities.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	// The Android's default system path of your application database.
	private static String DB_PATH = Environment.getDataDirectory() + "/data/com.ralrarix.khatem/databases/";

	private static String DB_NAME = "khatem_quraan_db.sqlite";

	/**
	 * Set only by openDataBase and released in close; the query methods never use it and work
	 * through getWritableDatabase instead.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBHelper(Context context) {

		// Version 1 is the schema version SQLiteOpenHelper compares with the one stored in the
		// file; a stored version lower than this triggers onUpgrade, which re-copies the asset.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// getParent drops the file name and the trailing slash is added back, so DB_PATH + DB_NAME
		// forms the full file path again.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * 
	 * */
	public void createDataBase() throws IOException {

		// Only the file's presence decides; its contents are not checked.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// Opening an existing file lets SQLiteOpenHelper compare versions and run onUpgrade if
			// needed.
			this.getWritableDatabase();
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database. It is closed first, so no connection holds the file
			// while it is overwritten.
			this.getReadableDatabase();
			this.close();

			try {

				copyDataBase();

			} catch (IOException e) {

				// A copy failure reaches callers as an unchecked Error, not as the declared
				// IOException.
				throw new Error("Error copying database");

			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		boolean dbExist = false;

		try {
			String myPath = DB_PATH + DB_NAME;
			File file = new File(myPath);

			// A file of any size, even an empty one, counts as existing, so the asset is not
			// copied over it again.
			dbExist = file.exists();

		} catch (SQLiteException e) {
		}

		return dbExist;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 */
	private void copyDataBase() throws IOException {

		// open local database as input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty database
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty database as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; a 2500-byte asset is written as
		// chunks of 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// Opens a second, separate handle on the same file, independent of the connection the
		// helper manages.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {

		// The null check covers helpers where openDataBase was never called.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Overwrites the whole file with the asset, so rows written at runtime in USER, FEEDS
			// and READING_TIMES are replaced by the asset's contents.
			this.copyDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public List<Sora> getSowars(){
		List<Sora> sowarsList = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		// Reads every row; columns are read by their index in the projection array, so 0, 1 and 2
		// are ID, NAME and PAGE_NUMBER.
		String TABLE_NAME = "SOWAR";
		cursor = db.query(TABLE_NAME, new String[]{"ID", "NAME", "PAGE_NUMBER"}, null, null,
				null, null, null);
		try {
			// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Sora sora = new Sora();
				sora.setId(cursor.getLong(0));
				sora.setName(cursor.getString(1));
				sora.setPageNumber(cursor.getInt(2));

				sowarsList.add(sora);
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			// SQLite errors propagate to the caller; any other exception is swallowed and the rows
			// mapped so far are returned.
			throw e;
		} catch (Exception e) {
			System.out.println();
		}
		if (cursor != null) {
			cursor.close();
		}
		// Closing here means the next call to any method opens a fresh connection.
		db.close();
		return sowarsList;	
	}
	
	public List<Target> getAllTargets(){
		List<Target> targetsList = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		String TABLE_NAME = "TARGET";
		cursor = db.query(TABLE_NAME, new String[] { "ID",
				"NUMBER_OF_MONTHS", "NUMBER_OF_PAGES", "TAG" }, null, null,
				null, null, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Target target = new Target();
				target.setId(cursor.getInt(0));
				target.setNumberOfMonths(cursor.getInt(1));
				target.setNumberOfPages(cursor.getInt(2));
				target.setTag(cursor.getString(3));
				targetsList.add(target);
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw e;
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return targetsList;
	}
	
	public Target getTargetByTag(String tag) {
		Target target = new Target();
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		String TABLE_NAME = "TARGET";
			// All rows are fetched and filtered in Java rather than with a selection clause.
			cursor = db.query(TABLE_NAME, new String[] { "ID",
					"NUMBER_OF_MONTHS", "NUMBER_OF_PAGES", "TAG" }, null, null,
					null, null, null);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Every matching row overwrites target, so with duplicate tags the last one
					// wins; with no match the default-constructed Target is returned, never null.
					if(cursor.getString(3) != null && cursor.getString(3).equals(tag)){
						target = new Target(cursor.getInt(0),
								cursor.getInt(1),
								cursor.getInt(2),
								cursor.getString(3));	
					}
					cursor.moveToNext();
				}
			} catch (SQLiteException e) {
				throw e;
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
		db.close();
		return target;
	}
	
	public List<ReadingTime> getAllReadingTimes(){
		List<ReadingTime> readingTimesList = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		String TABLE_NAME = "READING_TIMES";
		cursor = db.query(TABLE_NAME, new String[] { "_ID", "TIME_VALUE"}, null, null,
				null, null, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ReadingTime readingTime = new ReadingTime();
				readingTime.setId(cursor.getLong(0));
				readingTime.setTimeValue(cursor.getString(1));
				
				readingTimesList.add(readingTime);
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw e;
		} catch (Exception e) {
			System.out.println();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return readingTimesList;	
	}
	
	public ReadingTime getReadingTimeObjectByValue(String readingTime){
		ReadingTime readingTimeObject = null;
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		String TABLE_NAME = "READING_TIMES";
		cursor = db.query(TABLE_NAME, new String[] { "_ID", "TIME_VALUE"}, null, null,
				null, null, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Unlike getTargetByTag, this returns null when no row matches; with duplicates
				// the last matching row is returned.
				if(cursor.getString(1) != null && cursor.getString(1).equals(readingTime)){
					readingTimeObject = new ReadingTime();
					readingTimeObject.setId(cursor.getInt(0));
					readingTimeObject.setTimeValue(cursor.getString(1));
				}
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw e;
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return readingTimeObject;
	}
	
	public void insertReadingTimeObject(String readingTimeValue){
		SQLiteDatabase db = getWritableDatabase();
		String TABLE_NAME = "READING_TIMES";
		ContentValues values = new ContentValues();
		db.beginTransaction();
		// A null or empty value inserts nothing, yet the transaction still commits, so the call
		// has no effect.
		if (readingTimeValue != null && !readingTimeValue.equals("")) {
			values.put("TIME_VALUE", readingTimeValue);
			db.insert(TABLE_NAME, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public void removeReadingTimeObjectByValue(String readingTimeValue){
		SQLiteDatabase db = getWritableDatabase();
		String TABLE_NAME = "READING_TIMES";
		Cursor cursor = null;
		cursor = db.query(TABLE_NAME, new String[] { "_ID", "TIME_VALUE"}, null, null,
				null, null, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if(cursor.getString(1) != null && cursor.getString(1).equals(readingTimeValue)){
					// The delete removes every row with this value at the first match, so with
					// duplicates such as two rows of the same time any later match deletes nothing
					// more.
					db.delete(TABLE_NAME, "TIME_VALUE=?", new String[]{readingTimeValue});
				}
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw e;
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();	
	}
	
	public void storeUserInfo(User user) {
		// Clearing runs in its own committed transaction before the insert starts, so the table
		// ends up holding just this user, or nothing if the insert does not succeed.
		deleteAll("USER", null);
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("FIRST_NAME", user.getFirstName());
		cv.put("LAST_NAME", user.getLastName());
		cv.put("USER_ID", user.getUserId());
		cv.put("GENDER", user.getGender());
		cv.put("EMAIL", user.getEmail());
		cv.put("AGE", user.getAge());

		try {
			db.insert("USER", null, cv);
		} catch (SQLiteException e) {
			throw e;
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public User getUserInfo() {
		User user = null;
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		String TABLE_NAME = "USER";
		cursor = db.query(TABLE_NAME, new String[] { "USER_ID", "FIRST_NAME",
				"LAST_NAME", "GENDER", "EMAIL",
				"AGE" }, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			// Every row overwrites user, so the last row is returned; an empty table returns null.
			while (!cursor.isAfterLast()) {
				user = new User();
				user.setUserId(cursor.getLong(0));
				user.setFirstName(cursor.getString(1));
				user.setLastName(cursor.getString(2));
				user.setGender(cursor.getString(3));
				user.setEmail(cursor.getString(4));
				user.setAge(cursor.getInt(5));
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw e;
		} catch (Exception e) {
			System.out.println();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return user;
	}
	
	public List<Feeds> getAllFeeds(){
		List<Feeds> feedsList = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		String TABLE_NAME = "FEEDS";
		cursor = db.query(TABLE_NAME, new String[] { "_ID", "NAME",
				"DATE", "PORTION_NUMBER", "NUMBER_OF_FINISH" }, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Feeds feeds = new Feeds();
				feeds.setId(cursor.getLong(0));
				feeds.setName(cursor.getString(1));
				feeds.setDate(cursor.getString(2));
				feeds.setPortionNumber(cursor.getInt(3));
				feeds.setNumberOfFinish(cursor.getInt(4));
				
				feedsList.add(feeds);
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw e;
		} catch (Exception e) {
			System.out.println();
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return feedsList;
	}
	
	public void deleteAll(String tableName, String where) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// The where string is used as given with no selection arguments; a null where deletes
		// every row of the table.
		if (where != null) {
			db.delete(tableName, where, null);
		} else {
			// Only in the delete-all branch are exceptions caught and printed; in the filtered
			// branch they propagate.
			try {
				db.delete(tableName, null, null);
				System.out.println();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public void storeFeeds(List<Feeds> feedsList) throws SQLiteException {
		// Replaces the whole FEEDS table; the id held in each Feeds object is not written, so
		// stored ids are assigned by SQLite.
		deleteAll("FEEDS", null);
		SQLiteDatabase db = getWritableDatabase();
		// All inserts share one transaction and are committed together.
		db.beginTransaction();
		for(Feeds feeds : feedsList){
			ContentValues cv = new ContentValues();
			cv.put("NAME", feeds.getName());
			cv.put("DATE", feeds.getDate());
			cv.put("PORTION_NUMBER", feeds.getPortionNumber());
			cv.put("NUMBER_OF_FINISH", feeds.getNumberOfFinish());
			db.insert("FEEDS", null, cv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public void updateUser(User user) throws SQLiteException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("FIRST_NAME", user.getFirstName());
		cv.put("LAST_NAME", user.getLastName());
		cv.put("USER_ID", user.getUserId());
		cv.put("GENDER", user.getGender());
		cv.put("EMAIL", user.getEmail());
		cv.put("AGE", user.getAge());
		// With no where clause every USER row is updated, which storeUserInfo leaves as a single
		// row.
		db.update("USER", cv, null, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
}
