/*
 * Keeps the player's progress in two static fields and stores them, along with several flags, in
 * the private "game_prefs" SharedPreferences file. Level rows and records come from the puzzles
 * table through the PuzzleDbHelper singleton. Callers change currentLevel or hints first and then
 * call the matching save method. The get methods only return the stored value and do not assign it
 * back to the fields. Levels are grouped into sets of 100, and a level's lock state depends on the
 * unlock flag or on the record of the level before it.
 */
package com.pelvadex.trafficjam.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GameProgress {
	
	/**
	 * In-memory level, starting at 1; only saveCurrentLevel persists it, and getCurrentLevel does
	 * not assign it.
	 */
	static int currentLevel = 1;
	/**
	 * Starts at 20, the same default getHints returns when nothing is stored.
	 */
	static int hints = 20;
	
	/**
	 * Sets "game_info" to true; apply() writes to disk in the background, so the method returns
	 * before the write finishes.
	 */
	static void markGameInfoSeen(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("game_info", true);
		// Commit the edits!
		editor.apply();
	}
	
	static void setAppRated(Context ctx, boolean flag) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("app_rated", flag);
		// Commit the edits!
		editor.apply();		
	}
	
	/**
	 * Returns false until setAppRated has stored a value.
	 */
	static boolean isAppRated(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		return settings.getBoolean("app_rated", false);
	}
	
	/**
	 * Writes the static currentLevel, so the field must hold the new level before this is called.
	 */
	static void saveCurrentLevel(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("current_level", currentLevel);
		// Commit the edits!
		editor.apply();		
	}
	
	/**
	 * Returns the stored level, or 1 if none is stored; the caller must assign the result to
	 * currentLevel itself.
	 */
	static int getCurrentLevel(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		return settings.getInt("current_level", 1);		
	}
	
	static void saveHints(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("HINTS_PREF", hints);
		// Commit the edits!
		editor.apply();		
	}
	
	/**
	 * Returns the stored hint count, or 20 if none is stored, without touching the hints field.
	 */
	static int getHints(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		return settings.getInt("HINTS_PREF", 20);		
	}
	
	static void setLevelsUnlocked(Context ctx, boolean flag) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("levels_unlocked", flag);
		// Commit the edits!
		editor.apply();
	}
	
	static boolean areLevelsUnlocked(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		return settings.getBoolean("levels_unlocked", false);
	}
	
	/**
	 * Built once when the class loads; keys are level numbers from 10 up to 2760, the same last
	 * level nextLevel stops at.
	 */
	public static final Map<Integer, String> levelCodes = buildLevelCodes();
	
    private static Map<Integer, String> buildLevelCodes() {
        final Map<Integer, String> result = new HashMap<>();
        
		result.put(10, "1452282");
		result.put(50, "1452292");
		result.put(100, "1452302");
		result.put(200, "1452312");
		result.put(300, "1452322");
		result.put(400, "1452332");
		result.put(500, "1452342");
		result.put(600, "1452352");
		result.put(700, "1452362");
		result.put(800, "1452372");
		result.put(900, "1452382");
		result.put(1000, "1452392");
		result.put(1100, "1452402");
		result.put(1200, "1452412");
		result.put(1300, "1452422");
		result.put(1400, "1452432");
		result.put(1500, "1452442");
		result.put(1600, "1452452");
		result.put(1700, "1452462");
		result.put(1800, "1452472");
		result.put(1900, "1452482");
		result.put(2000, "1452492");
		result.put(2100, "1452502");
		result.put(2200, "1452512");
		result.put(2300, "1452522");
		result.put(2400, "1452532");
		result.put(2500, "1452542");
		result.put(2600, "1452552");
		result.put(2700, "1452562");
		result.put(2760, "1452572");
        
        // The wrapper makes the map read-only, so any put on levelCodes throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(result);
    }
	
	/*
	 * Loads set number of levels, given a set id
	 */
	public static Cursor loadLevelSet(Context context, int set) {
		String query;
		int startLevel;
		int endLevel;		
		
		PuzzleDbHelper dbAdapter = PuzzleDbHelper.getInstance(context);
		dbAdapter.refresh();
		dbAdapter.open();
		// Set n covers levels 100n-99 to 100n; for example, set 3 gives endLevel 300 and
		// startLevel 201.
		endLevel = set * 100;
		startLevel = endLevel - 100 + 1;	   
		query = "SELECT * FROM puzzles where _id >= " + startLevel + " and _id <= " + endLevel + ";";

		// The cursor is returned still open, and closing it is left to the caller, such as the
		// adapter that displays it.
		return dbAdapter.runQuery(query);	    
	}
	
	/*
	 * Given the current level find out which set it belongs
	 */
	public static int getCurrentSet() {
		// Integer division maps each level to its set: level 100 gives 99/100 + 1 = 1, and level
		// 101 gives 100/100 + 1 = 2.
		return (((GameProgress.currentLevel - 1)/100) + 1);
	}
	
	/*
	 * For a given level, returns the first four columns of its row
	 */	
	public static String[] getLevelRow(Context context, int levelID) {
		String query;
		PuzzleDbHelper dbAdapter = PuzzleDbHelper.getInstance(context);
		dbAdapter.refresh();
		dbAdapter.open();
		query = "SELECT * FROM puzzles where _id = " + levelID + ";";		
		// If no row has this _id, the array holds four nulls.
		String[] ret = dbAdapter.queryFirstRow(query);		
		dbAdapter.close();
		return ret;		
	}

	/**
	 * Every level is open when the unlock flag is set. Otherwise levels 1, 501 and 1001 are always
	 * open, and any other level opens once the level before it has a nonzero record. For example,
	 * level 250 stays locked while getLevelRecord(249) is 0.
	 */
	public static boolean isLevelLocked(Context context, int id) {
		// all levels are open once they have been unlocked
	  if (GameProgress.areLevelsUnlocked(context))
  		return false;
	  else if (id == 1 || id == 501 || id == 1001 || GameProgress.getLevelRecord(context, id-1) != 0)
		return false;
	  return true;
	}	

	/*
	 * For a given level, finds the current achieved record
	 */	
	public static int getLevelRecord(Context context, int levelID) {
		PuzzleDbHelper dbAdapter = PuzzleDbHelper.getInstance(context);
		dbAdapter.refresh();
		dbAdapter.open();
		// Gives 0 when the level has no row, the same value used for an unplayed level.
		int retVal = dbAdapter.getRecord(levelID);
		dbAdapter.close();
		return retVal;		
	}
	
	/*
	 * For a given level, sets the current achieved record
	 */
	public static void setLevelRecord(Context context, int levelID, int currentValue) {
		PuzzleDbHelper dbAdapter = PuzzleDbHelper.getInstance(context);
		dbAdapter.refresh();
		dbAdapter.open();
		// Updates only an existing row; an unknown levelID changes nothing.
		dbAdapter.setRecord(levelID, currentValue);
		dbAdapter.close();
	}
	
	/*
	 * Gets the total score, based on records
	 */	
	public static long getTotalScore(Context context) {
		long score;
		PuzzleDbHelper dbAdapter = PuzzleDbHelper.getInstance(context);
		dbAdapter.refresh();
		dbAdapter.open();	
		// The sum is taken over every row in the puzzles table.
		score = dbAdapter.getTotalScore(context);
		dbAdapter.close();
		return score;		
	}	
	
	/*
	 * false means no move, true means made a move
	 */	
	public static boolean previousLevel(Context ctx) {
		boolean retVal = true;
		// Level 1 is the lower bound; there the method returns false and writes nothing.
		if (GameProgress.currentLevel > 1) {
			GameProgress.currentLevel -= 1;
			GameProgress.saveCurrentLevel(ctx);
		}
		else
			retVal = false;
		return retVal;		
	}
	
	/*
	 * false means no move, true means made a move
	 */	
	public static boolean nextLevel(Context ctx) {
		boolean retVal;
		// 2760 is the upper bound, matching the highest key in levelCodes.
		if (GameProgress.currentLevel < 2760) {
			GameProgress.currentLevel += 1;
			GameProgress.saveCurrentLevel(ctx);
			retVal = true;
		}
		else
			retVal = false;		
		return retVal;		
	}
	
	public static void toggleSound(Context ctx) {
		toggleSoundSetting(ctx);
	}	
	
	static void toggleSoundSetting(Context ctx) {	
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Reads the current value and stores its inverse; because the default is true, the first
		// toggle turns sound off.
		editor.putBoolean("sound_pref", !isSoundOn(ctx));
		// Commit the edits!
		editor.apply();
	}	
	
	static boolean isSoundOn(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
		return settings.getBoolean("sound_pref", true);			
	}	
		
}
