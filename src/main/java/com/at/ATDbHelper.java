/*
 * Keeps a queue of pending URLs in a SQLite table, each row holding the URL, a numeric timestamp
 * and an integer _id. Callers add rows with insertUrl, read them with getWaitTask, getCount or
 * getHitTimestamp, and remove them by id with deleteUrl or by age with deleteUrls. Those reads and
 * deleteUrls sort by time_stamps ascending, so a position counts from the oldest row. Each method
 * gets the database from the helper when it is called. Most methods catch exceptions and turn them
 * into false, an empty or partial list, 0 or null.
 */
package com.at;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ATDbHelper extends SQLiteOpenHelper {
	/* Db */
	private static final String DATABASE_NAME = "com.at.db";
	private static final int DATABASE_VERSION = 1;
	/* tab  */
	private static final String AT_TABLE_NAME = "tb_waitTask";

	static final String ID = "_id";
	static final String TIME_STAMPES = "time_stamps";
	static final String URL = "url";
	private static final String AT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + AT_TABLE_NAME
			+ " ("
			+ TIME_STAMPES + " INTEGER NOT NULL "
			+ ", " + URL + " TEXT NOT NULL "
			+ ", " + ID + " INTEGER PRIMARY KEY "
			+ ");";
	/**
	 * This order fixes the cursor indexes used below: 0 is _id, 1 is url and 2 is time_stamps.
	 */
	private static final String[] COLUMNS = {  ID , URL, TIME_STAMPES };

	private static final String ORDER_BY  = TIME_STAMPES + " ASC";
	/**
	 * Selection on the _id column with one bound argument, which deleteUrl fills with the id as
	 * text.
	 */
	private static final String WHERE_URL   = ID + "=?";

	public ATDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AT_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * insertUrl :  
	 * @param url  String
	 * @return true or false
	 */
	public boolean insertUrl(String url){
		return insertUrl(new ATTagOperation(url));
	}
	
	/**
	 * insertUrl :  
	 * @param atObj  ATTagOperation
	 * @return true or false
	 */
	public boolean insertUrl(ATTagOperation atObj){
		// true only means no exception was thrown; insert reports a failed row by returning -1
		// without throwing, and that value is not read here.
		boolean result ;
		try{
			SQLiteDatabase ctldb = getWritableDatabase();
			ctldb.insert(AT_TABLE_NAME, null, atObj.getContentValue(0));
			result = true;
		}catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * deleteUrl :  
	 * @return boolean result
	 */
	public boolean deleteUrl(int id )
	{
		// An id with no matching row deletes nothing and still yields true.
		boolean result = true;
		try{
			SQLiteDatabase ctldb = getWritableDatabase();
			ctldb.delete(AT_TABLE_NAME,WHERE_URL , new String[]{Integer.toString(id) } );
		}catch (Exception e) {
			result =false;
		}
		return result;
	}
	
	/**
	 * deleteUrls : deletes the oldest nbToDel entries
	 * @return boolean result
	 */
	public boolean deleteUrls(int nbToDel)
	{
		SQLiteDatabase ctldb = getReadableDatabase();
		Cursor c=null;
		boolean result = true;
		try {
			c = ctldb.query(AT_TABLE_NAME, COLUMNS, null, null, null, null,ORDER_BY);
			if ((c != null) ){
				if (c.getCount() > 0) {
					c.moveToFirst();
					int nb =1;
					// With nbToDel=3 over 5 rows, rows 1 to 3 are deleted, nb reaches 4 and the
					// loop stops. With nbToDel of 0 or less, the first pass deletes nothing and
					// the condition ends the loop. With fewer rows than nbToDel, moveToNext ends
					// it after the last row. The result of each deleteUrl call is not checked.
					do {
						if (nb<= nbToDel) {
							deleteUrl(c.getInt(0)) ;
						} 
						nb++;
					} while (nb <= nbToDel && c.moveToNext());
				}
				c.close();
			}
		} catch (Exception e) {
			if (c!= null){
				c.close();
			}
			result = false;
		}
		return result;
	}

	public boolean isOpen()
	{
		// getReadableDatabase opens the database if needed, so this reports on the connection it
		// returns; a failure to open propagates as an exception.
		SQLiteDatabase ctldb = getReadableDatabase();
		return ctldb.isOpen() ;
	}
	/**
	 * getWaitTask : 
	 * @return ArrayList<ATTagOperation>
	 */
	public ArrayList<ATTagOperation> getWaitTask()
	{
		SQLiteDatabase ctldb = getReadableDatabase();
		Cursor c=null;
		ArrayList<ATTagOperation> result = new ArrayList<ATTagOperation>();
		try {
			c = ctldb.query(AT_TABLE_NAME, COLUMNS, null, null, null, null,ORDER_BY);
			if ((c != null) ){
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						// Builds each ATTagOperation from url, _id and timestamp. If a read
						// throws, the catch keeps the rows already added, and that partial list is
						// returned.
						result.add(new ATTagOperation(c.getString(1), c.getInt(0),c.getLong(2)));
					} while (c.moveToNext());
				}
				c.close();
			}	
		} catch (Exception e) {
		} finally{
			if (c!= null){
				c.close();
			}
		}
			
		return result;
	}
	
	/**
	 * closedb : 
	 * @return boolean
	 */
	public boolean closedb()
	{
		boolean result;
		try{
			SQLiteDatabase ctldb = getWritableDatabase();
			ctldb.close();
			result = true;
		}catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	public void outPrintRecord()
	{
		SQLiteDatabase ctldb = getReadableDatabase();
		try {
			// Unlike the other queries this one has no ordering; it prints the three columns of
			// each row to standard output and ignores errors.
			Cursor c = ctldb.query(AT_TABLE_NAME, COLUMNS, null, null, null, null, null);
			if ((c != null) && (c.getCount() > 0)) {
				c.moveToFirst();
				int nb =1;
				
				do {
					System.out.println("ID="+c.getString(0)+ "\nUrl="+c.getString(1)+"\nTimestamp ? ="+c.getString(2));
					nb++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 *  getCount :
	 * @return   int
	 */
	public int getCount()
	{
		SQLiteDatabase ctldb = getReadableDatabase();
		Cursor c=null;
		int result = 0;

		try {
			c = ctldb.query(AT_TABLE_NAME, COLUMNS, null, null, null, null,ORDER_BY);
			// Counts by running the full ordered query; an empty table or any error leaves 0.
			if ((c != null) && (c.getCount() > 0)){
				result = c.getCount();
			}
			c.close();
		} catch (Exception e) {
		} finally{
			if (c!= null){
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * getHitTimestamp :  
	 * @return String
	 */
	public String getHitTimestamp (int ligne)
	{
		SQLiteDatabase ctldb = getReadableDatabase();
		Cursor c=null;
		String result = null;
		try {
			c = ctldb.query(AT_TABLE_NAME, COLUMNS, null, null, null, null,ORDER_BY);
			if ((c != null) ){
				if (c.getCount() > 0) {
					c.moveToFirst();
					// ligne is 1-based in oldest-first order. For ligne=2, the first pass skips
					// row 1, the second reads row 2's time_stamps as text, and nb=3 ends the loop.
					// A ligne below 1 or above the row count leaves null.
					int nb =1;
					do {
						if (nb == ligne) {
							result = c.getString(2);
						} 
						nb++;
					} while (nb <= ligne && c.moveToNext());
				}
				c.close();
			}
		} catch (Exception e) {
			if (c!= null){
				c.close();
			}
			result = null;
		}
		return result;
	}
}
