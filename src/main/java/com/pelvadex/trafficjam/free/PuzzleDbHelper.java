/*
 * Single shared SQLiteOpenHelper for puzzles.db at schema version 1, which fills the database on
 * creation by running the lines of a raw resource as SQL. The read helpers run raw queries, take
 * the first row and close their cursors. runQuery instead hands its open cursor to the caller.
 * Each level's record is stored in column 3, named "record".
 */
package com.pelvadex.trafficjam.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PuzzleDbHelper extends SQLiteOpenHelper {
	/**
	 * Static buffer shared by all instances; onCreate fills it and clears it after use.
	 */
	public static ArrayList<String> sqlStatements = new ArrayList<String>();
	private Context context;
	private static final String DATABASE_NAME = "puzzles.db";
	private static PuzzleDbHelper instance;
	
	/**
	 * Private, so every caller goes through getInstance and shares one helper.
	 */
	private PuzzleDbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}
	
	/**
	 * Synchronized so concurrent first calls cannot create two helpers; later calls ignore their
	 * context and reuse the first one.
	 */
	public static synchronized PuzzleDbHelper getInstance(
            final Context context) {
 
        if (PuzzleDbHelper.instance == null) {
        	PuzzleDbHelper.instance = new PuzzleDbHelper(context);
        }
        return PuzzleDbHelper.instance;
    }
	
	public void refresh() {
	}
	
	
	public void open() throws SQLException {
	}
	
	@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("xAx", "onCreate ::: DB");
			BufferedReader buffReader = null;
		    // Each line of the resource is run as one full statement, so a statement must not span
		    // more than one line.
		    InputStream inputStream = this.context.getResources().openRawResource(R.raw.fo);
		     buffReader = new BufferedReader(new InputStreamReader(inputStream));
		     String line = "";
		     try {
		        line = buffReader.readLine();
		        while(line != null) {
		            sqlStatements.add(line);
		            line = buffReader.readLine();
		        }
		        buffReader.close();
		        inputStream.close();
		    } catch (IOException e1) {
		        e1.printStackTrace();
		    }
		     
		    // A failing statement is logged and skipped, and the remaining lines still run.
		    for (int i = 0; i < sqlStatements.size(); i++){
		            try {
		                db.execSQL(sqlStatements.get(i));
		            } catch (SQLException e) {
		            	e.printStackTrace();
		            }
		        }
		    
		    // Cleared so a later onCreate or onUpgrade call does not run the same lines twice.
		    sqlStatements.clear();
		    
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs the creation script again on the existing database without dropping any tables
			// first.
			onCreate(db);
		}
		
		public Cursor runQuery(String query)
		{
			return this.getWritableDatabase().rawQuery(query, null);
		}
		
		public String[] queryFirstRow(String query) {
			// Stays as four nulls when the query returns no row.
			String[] lev = new String[4];
			SQLiteDatabase db = this.getWritableDatabase();
	    	Cursor cursor = db.rawQuery(query, null);
	    	if (cursor.moveToFirst()) {
	    		lev[0] = cursor.getString(0);
	    		lev[1] = cursor.getString(1);
	    		lev[2] = cursor.getString(2);
	    		lev[3] = cursor.getString(3);
	    	}
	    	if (cursor != null && !cursor.isClosed()) {
			    cursor.close();
			}
	    	return lev;
		}
		
		public int getRecord(int levelID) {
			String query = "SELECT * FROM puzzles where _id = " + levelID + ";";
			SQLiteDatabase db = this.getWritableDatabase();
	    	Cursor cursor = db.rawQuery(query, null);
	    	int retVal = 0;
	    	// Stays 0 when no row matches, which isLevelLocked treats as not yet played.
	    	if (cursor.moveToFirst())
	    		retVal = cursor.getInt(3);
	    	if (cursor != null && !cursor.isClosed()) {
			    cursor.close();
			}
	    	return retVal;
		}
		
		public long getTotalScore(Context context) {
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	// SQLite uses integer division per row; for example, steps 10 and record 20 give
	    	// 10000/20 = 500. A record of 0 gives NULL in SQLite, and sum skips NULL values.
	    	Cursor cursor = db.rawQuery("select sum(1000*steps/record) from puzzles;", null);
	    	long score = 0;
	    	if (cursor.moveToFirst())
	    		score = cursor.getLong(0);
	    	if (cursor != null && !cursor.isClosed()) {
			    cursor.close();
			}
	    	return score;			
		}
		
		public void setRecord(int levelID, int currentValue) {
			ContentValues cv = new ContentValues();
	    	cv.put("record", currentValue);
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	// The id is passed as a bound argument to the "_id=?" clause, and only the record
	    	// column changes.
	    	db.update("puzzles", cv, "_id=?", new String[] {   
	    		    String.valueOf(levelID)
	    		});
		}
}
