/*
 * Runs one level of a 6x6 sliding-block puzzle: the activity builds a board view once the layout
 * has been measured, wires the toolbar buttons (previous, next, restart, undo, hint, level list)
 * to that view, and shows dialogs for locked levels, wins and hints. The inner view keeps a 6x6
 * grid of block numbers (slot + 1, zero for empty) next to the block list, moves a block one cell
 * each time a drag passes half a cell, and draws the blocks from bitmaps. Each drag or hint pushes
 * a history entry, and undo pops it. Level number, hint count and records live in the shared
 * static GameProgress state. LevelParser is given the level text before each board is parsed.
 */
package com.pelvadex.trafficjam.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.staticads.lib.BannerPosition;
import com.staticads.lib.InterstitialListener;
import com.staticads.lib.StaticAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LevelOne extends Activity {

	// Constants
	final int DIALOG_LVL_COMPLETED = 212;
	final int DIALOG_RATE_US = 213;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; the codes that follow are
	 * message codes for the handler below.
	 */
	final int DIALOG_LVL_LOCKED = 211;
	final int DIALOG_PREV_LVL_LOCKED = 214;
	final int DIALOG_INSUFFICIENT_HINTS = 221;
	final int DIALOG_GAME_INFO = 217;
	final int SHOW_HINT = 110;
	final int SHOW_INSUFFICIENT_HINTS = 111;
	final int SHOW_FAILED_SPENDING = 112;
	final int SHOW_FAILED_UPDATING = 113;
	final int SET_HINT_TEXT = 114;

	// Game Variables
	GraphicsView boardView;
	/**
	 * Undo stack of PuzzleBoard entries with the newest last. Drag entries are pushed on
	 * ACTION_DOWN when a block is picked, and hint entries in hint(). undoMove pops the entry, and
	 * resetLevel and reloadLevel clear the stack.
	 */
	private ArrayList<PuzzleBoard> moveHistory = new ArrayList<PuzzleBoard>();	  
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and its
	 * messages run on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Applies a hint, then takes one from the shared count, shows the new count and saves
			// it. performHint sends this code only while the count is above zero.
			if(msg.what==SHOW_HINT){
				boardView.hint();			
				GameProgress.hints--;
				setHintsText(""+GameProgress.hints);
				GameProgress.saveHints(getApplicationContext());
			}else if(msg.what==SHOW_INSUFFICIENT_HINTS){
				// These feedback codes act only while hintPending is set; performHint sets it
				// before sending and onResume clears it.
				if(hintPending==true){
					showDialog(DIALOG_INSUFFICIENT_HINTS);		
				}

			}else if(msg.what==SHOW_FAILED_SPENDING){
				if(hintPending==true){
					Toast.makeText(LevelOne.this, 
							getString(R.string.str_failedSpending),Toast.LENGTH_LONG).show();
				}

			}else if(msg.what==SHOW_FAILED_UPDATING){

				if(hintPending==true){
					Toast.makeText(LevelOne.this, 
							getString(R.string.str_failedUpdating),Toast.LENGTH_LONG).show();
				}
			}else if(msg.what==SET_HINT_TEXT){

				// msg.obj holds the hint count as an Integer; concatenating it with "" turns it
				// into its decimal text.
				setHintsText(""+msg.obj);
			}
			super.handleMessage(msg);
		}
	};	

	/**
	 * Side in pixels of the square board: the smaller of boardLayout's width and height, set by
	 * measureBoard.
	 */
	int boardSize;

	// Level info objects
	private TextView movesView, recordView, levelView, bestView;	  

	// Graphic objects

	private ArrayList<Vehicle> blocks;
	/**
	 * Both are (boardSize - 20) / 6, so cells are square; for example, a boardSize of 620 gives
	 * 100.
	 */
	private int cellWidth, cellHeight;
	private Typeface typeface;

	// music
	private MediaPlayer music;
	private boolean hintPending;

	/**
	 * Clears any pending hint feedback, starts music again (onPause released the player, so a new
	 * one is created) and refreshes the hint label from the shared count.
	 */
	@Override
	protected void onResume() {
		hintPending=false;
		startMusic();	
		setHintsText(""+GameProgress.hints);
		super.onResume();
	}

	/**
	 * The player is created only when none exists and is set to loop. It starts only when sound is
	 * on, so with sound off it stays silent until a later resume finds sound enabled.
	 */
	private void startMusic() {
		if (music == null) {
			music = MediaPlayer.create(LevelOne.this, R.raw.high);
		}
		music.setLooping(true);
		if (GameProgress.isSoundOn(LevelOne.this)) {
			music.start();
		}       
	}

	/**
	 * Stops, releases and nulls the player so the next startMusic builds a fresh one; the null
	 * check makes a second call do nothing.
	 */
	private void stopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}

	@Override
	protected void onPause() {
		stopMusic();
		super.onPause();
	}

	/**
	 * The font is loaded from assets once and cached in typeface for later calls; the hint counter
	 * is also coloured green here.
	 */
	private void applyTypeface() {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getAssets(), "font/1.ttf");
		}
		((TextView) findViewById(R.id.labelRecord)).setTypeface(typeface);
		((TextView) findViewById(R.id.labelMoves)).setTypeface(typeface);
		((TextView) findViewById(R.id.labelBest)).setTypeface(typeface);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(typeface);
		((TextView) findViewById(R.id.levelNumber)).setTypeface(typeface);
		((TextView) findViewById(R.id.labelHints)).setTypeface(typeface);
		((TextView) findViewById(R.id.hintsNumber)).setTypeface(typeface);
		((TextView) findViewById(R.id.hintsNumber)).setTextColor(Color.GREEN);
	}

	private void setHintsText(String string) {
		((TextView) findViewById(R.id.hintsNumber)).setText(string);

	}

	/**
	 * Sets up ad positions, then the window, then the layout. The delayed task builds the board,
	 * and the level list may open on top of it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These position names are the ones loadBanners and loadInterstitial later ask the ad
		// library for.
		List<String> interstitialPositions = Arrays.asList("Interstitial");
		List<String> bannerPositions = Arrays.asList("MainScreenBottomBanner");
		StaticAds.init(bannerPositions, interstitialPositions, this);
		StaticAds.start();

		// requestWindowFeature has to be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		setContentView(R.layout.gamescreen);

		// the board is built after a delay so that the layout has been measured
		handler.postDelayed(new Runnable(){


			@Override
			public void run() {
				initBoard();   	  			

				Bundle extras = getIntent().getExtras(); 

				// Any extras at all on the launching intent open the level list, whatever they
				// contain; the choice comes back through onActivityResult with request code 101.
				if(extras != null){
					Intent levInt = new Intent(LevelOne.this,
							LevelSelect.class);   
					levInt.putExtra("show1000", "show"); 
					startActivityForResult(levInt, 101);   				
				}

			}
		}, 1000);

		loadBanners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Any Throwable from the ad library is swallowed so the lifecycle call still completes.
		try {
			StaticAds.onStart(this);
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		try {
			StaticAds.onStop(this);
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		try {
			StaticAds.onDestroy(this);
		} catch (Throwable e) {
		}		
	}	
	/**
	 * Must run after layout, because measureBoard reads the measured sizes; at size 0 cellWidth
	 * would be (0 - 20) / 6 = -3. The level must be set in LevelParser before GraphicsView is
	 * built, since its constructor parses blocks from it.
	 */
	public void initBoard() {

		measureBoard();

		// The board keeps 20 pixels beyond the six cells, and drawing offsets every block by 15 of
		// them. For example, boardSize 620 gives cells of 100 pixels.
		cellWidth = (boardSize - 20) / 6;
		cellHeight = cellWidth;

		movesView = (TextView) this.findViewById(R.id.movesCount);
		recordView = (TextView) this.findViewById(R.id.cntRecord);
		levelView = (TextView) this.findViewById(R.id.levelNumber);
		bestView = (TextView) this.findViewById(R.id.cntBest);

		GameProgress.currentLevel = GameProgress.getCurrentLevel(this);


		// Column 1 of the level row is the layout text for the parser; updateLevelInfo reads
		// columns 0, 2 and 3 for the level label, best and record.
		LevelParser.level = GameProgress.getLevelRow(this,
				GameProgress.currentLevel)[1];

		applyTypeface();

		boardView = new GraphicsView(this);
		LinearLayout l = (LinearLayout) findViewById(R.id.boardLayout);
		// The view is added as a boardSize by boardSize square, matching the cell math above.
		l.addView(boardView, boardSize, boardSize);
	}
	
	/**
	 * The platform calls this once per id for showDialog and caches the dialog it returns. Ids not
	 * listed fall to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case DIALOG_LVL_LOCKED:
			dialog = new AlertDialog.Builder(LevelOne.this)
			.setIcon(R.drawable.lock_dialog)
			.setTitle(getString(R.string.str_levelLocked))
			.setMessage(getString(R.string.str_clearThisLevel))
			.setPositiveButton(getString(R.string.str_Ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}

			}

					).setNegativeButton(getString(R.string.str_unlockLevels),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent unLockLevels = new Intent(
									LevelOne.this,UnlockLevels.class);
							startActivity(unLockLevels);       	
						}
					}).create();
			break;
		case DIALOG_PREV_LVL_LOCKED:

			dialog = new AlertDialog.Builder(LevelOne.this)
			.setIcon(R.drawable.lock_dialog)
			.setTitle(getString(R.string.str_levelLocked))
			.setMessage(getString(R.string.str_lockedUnlockOthersFirst))
			.setPositiveButton(getString(R.string.str_Ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}

			}

					).setNegativeButton(getString(R.string.str_unlockLevels),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent unLockLevels = new Intent(
									LevelOne.this,UnlockLevels.class);
							startActivity(unLockLevels);       	
						}
					}).create();
			break;

		case DIALOG_LVL_COMPLETED:
			dialog = new AlertDialog.Builder(LevelOne.this)
			.setIcon(R.drawable.tick_dialog)
			.setTitle(getString(R.string.str_congrats))
			.setMessage(getString(R.string.str_levelCompleted))
			.setPositiveButton(getString(R.string.str_nextLevel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {					

					// The next level is opened only when it is unlocked; otherwise the lock dialog
					// offers the unlock screen. The board reloads only when nextLevel returns
					// true.
					if(GameProgress.isLevelLocked(getApplicationContext(), GameProgress.currentLevel+1)){
						showDialog(DIALOG_LVL_LOCKED);					
					}else{
						if (GameProgress.nextLevel(getApplicationContext()))
							boardView.reloadLevel();
					}
				}

			}
					).setNegativeButton(getString(R.string.str_done),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;

		case DIALOG_RATE_US:

			dialog = new AlertDialog.Builder(LevelOne.this)
			.setIcon(R.drawable.star_dialog)
			.setTitle(getString(R.string.str_congrats))
			.setMessage(getString(R.string.str_levelCompletedRateUs))
			.setPositiveButton(getString(R.string.str_rateus),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Opens the store page built from this package's name, then marks the app
					// rated so showWinDialog stops choosing this dialog.
					i.setData(Uri.parse("market://details?id="
							+ getPackageName()));
					startActivity(i);
					GameProgress
					.setAppRated(getApplication(), true);
				}
			}


					).setNeutralButton(getString(R.string.str_nextLevel),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							if(GameProgress.isLevelLocked(getApplicationContext(), GameProgress.currentLevel+1)){
								showDialog(DIALOG_LVL_LOCKED);					
							}else{
								if (GameProgress.nextLevel(getApplicationContext()))
									boardView.reloadLevel();		
							}    
						}
					}
							).setNegativeButton(
									getString(R.string.str_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									}).create();
			break;

		case DIALOG_GAME_INFO:

			dialog = new AlertDialog.Builder(LevelOne.this)						
			.setTitle(getString(R.string.string_game_info))
			.setMessage(getString(R.string.string_levels_unlocked))
			.setPositiveButton(getString(R.string.str_Ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}

			}).create();
			break;

		case DIALOG_INSUFFICIENT_HINTS:
			// Both buttons only close the dialog.
			dialog = new AlertDialog.Builder(LevelOne.this)
			.setTitle(getString(R.string.str_insufficientHints))
			.setMessage(getString(R.string.str_NoSufficientHintsGetForFree))
			.setPositiveButton(getString(R.string.str_getHints),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}

			}).setNegativeButton(getString(R.string.str_cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
			break;


		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}




	/**
	 * Picks the shorter side so the square board fits; a 720 by 900 layout gives 720.
	 */
	private void measureBoard() {

		int w = this.findViewById(R.id.boardLayout).getWidth();
		int h = this.findViewById(R.id.boardLayout).getHeight();

		if(w<h){
			boardSize = w;
		}else{
			boardSize = h;
		}

	}

	/**
	 * Same steps as performNext but for currentLevel - 1, with its own lock dialog.
	 */
	public void performPrev(View v) {
		// The board is built by a delayed post; a tap before it exists does nothing.
		if (boardView == null)
			return;
		if(GameProgress.isLevelLocked(getApplicationContext(), GameProgress.currentLevel-1)){
			showDialog(DIALOG_PREV_LVL_LOCKED);					
		}else{

			if (GameProgress.previousLevel(getApplicationContext()))
				boardView.reloadLevel();
		}

	}

	public void performNext(View v) {
		if (boardView == null)
			return;

		if(GameProgress.isLevelLocked(getApplicationContext(), GameProgress.currentLevel+1)){
			showDialog(DIALOG_LVL_LOCKED);					
		}else{
			if (GameProgress.nextLevel(getApplicationContext()))
				boardView.reloadLevel();
		}

	}

	/**
	 * Puts the current level back to its start and clears undo history and the move count.
	 */
	public void performRestart(View v) {
		if (boardView == null)
			return;
		boardView.resetLevel();
	}

	/**
	 * Needs no board check because it only opens the level list; the result comes back under
	 * request code 101.
	 */
	public void performShowLevels(View v) {

		Intent levInt = new Intent(LevelOne.this, LevelSelect.class);
		startActivityForResult(levInt, 101);				

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code used by both launches of LevelSelect.
		if (101 == requestCode) {
			// level select activity
			if (resultCode == RESULT_OK) {
				String selLev = data.getStringExtra("SELECTED_LEVEL");
				// parseInt throws if the extra is missing or not numeric. The level is reloaded
				// before it is saved; a board not built yet loads the saved level when it is.
				GameProgress.currentLevel = Integer.parseInt(selLev);
				if (boardView != null)
					boardView.reloadLevel();
				GameProgress.saveCurrentLevel(this);
			}
		}
	}
	/**
	 * A hint is requested only while the board is unsolved. The board change and the count update
	 * run later on the handler.
	 */
	public void performHint(View v) {
		if (boardView == null)
			return;

		// "XX" at cells 16-17 means the target block already sits at the exit
		if(!(boardView.boardState().substring(16, 18).equalsIgnoreCase("XX"))){

			hintPending=true;
			if (GameProgress.hints > 0) {
				if(hintPending==true){
					// The SHOW_HINT branch reads the count from GameProgress rather than from
					// msg.obj.
					Message msg = handler.obtainMessage(SHOW_HINT);
					msg.obj = GameProgress.hints;	  			
					handler.sendMessage(msg);
					hintPending = false;
				}else{
					Message msg = handler.obtainMessage(SET_HINT_TEXT);
					msg.obj = GameProgress.hints;	  			
					handler.sendMessage(msg);		    	
				}
				
				
			}else {
				// With no hints left, the handler shows the insufficient-hints dialog, since
				// hintPending was just set.
				handler.sendEmptyMessage(SHOW_INSUFFICIENT_HINTS);
			}
		}else{
			Toast.makeText(this, getString(R.string.str_levelcompleted), Toast.LENGTH_LONG).show();
		}



	}

	/**
	 * Passes the newest entry; undoMove pops it, so each tap undoes one drag or hint. An empty
	 * history does nothing.
	 */
	public void performUndo(View v) {
		if (boardView == null)
			return;

		if(moveHistory.size()>0){
			boardView.undoMove(moveHistory.get(moveHistory.size()-1));				
		}



	}

	/**
	 * Board view holding the block list (via the outer blocks field) and a grid of slot + 1
	 * values. The grid and the block start cells must agree, because drags test emptiness in the
	 * grid but draw from start.
	 */
	public class GraphicsView extends View {

		/**
		 * downX and downY are the drag anchor, shifted a whole cell with each step. moveX and
		 * moveY are the last pointer position, and onDraw uses their difference as the drawing
		 * offset.
		 */
		int downX, downY, moveX, moveY;
		/**
		 * moves counts finished drags and hints. dragSteps counts single-cell steps. Both are
		 * saved in history entries and restored by undo.
		 */
		int moves = 0, dragSteps = 0;
		boolean moved = false;
		int pendingCell = -1;
		int selectedBlock = -1;
		/**
		 * Indexed grid[row][column]; 0 is empty and n means the block in slot n - 1.
		 */
		int[][] grid = new int[6][6];
		int targetIndex;		    
		private boolean levelWon;
		Bitmap yellowBitmap, hor2Bitmap, hor3Bitmap, ver2Bitmap, ver3Bitmap,boardBitmap;
		/**
		 * Decodes the six bitmaps once. Blocks come from LevelParser's current level, and the grid
		 * is then filled from their start cells.
		 */
		public GraphicsView(Context context) {
			super(context);							   	

			yellowBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.yellow);
			hor2Bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.hor2);
			hor3Bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.hor3);
			ver2Bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ver2);
			ver3Bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ver3);
			boardBitmap =BitmapFactory.decodeResource(getResources(),
					R.drawable.board);

			setFocusable(true);
			setFocusableInTouchMode(true);

			blocks = LevelParser.getInstance().parseBlocks();
			indexBlocks();
			layoutBlocks();

		}

		/**
		 * Hands the 36-character board string to PuzzleSolver and returns the board string it
		 * produces, which hint() loads as the new level.
		 */
		public String boardAfterHint(String currBoard) {
			return new PuzzleSolver().solve(currBoard);

		}

		/**
		 * The grid must be a fresh all-zero array before layoutBlocks, because layoutBlocks writes
		 * only occupied cells and old entries would remain.
		 */
		private void resetLevel() {
			moves = 0;
			dragSteps = 0;
			grid = new int[6][6];
			LevelParser.getInstance().setLevel(
					LevelParser.getInstance().getLevelBoard(getContext()));
			blocks = LevelParser.getInstance().parseBlocks();
			indexBlocks();
			layoutBlocks();
			moveHistory.clear();
			invalidate();


			movesView.setText("" + 0);
		}

		/**
		 * Same rebuild as resetLevel, run after currentLevel has changed, so the level text,
		 * labels and record come from the new level.
		 */
		private void reloadLevel() {
			moves = 0;
			dragSteps = 0;
			grid = new int[6][6];
			LevelParser.getInstance().setLevel(
					LevelParser.getInstance().getLevelBoard(getContext()));
			blocks = LevelParser.getInstance().parseBlocks();
			indexBlocks();
			layoutBlocks();
			moveHistory.clear();
			invalidate();

			movesView.setText("" + moves);
		}	    

		/**
		 * A block's slot equals its list index. Undo entries store slots, so this must run after
		 * every parse.
		 */
		private void indexBlocks() {
			for (int i = 0; i < blocks.size(); i++) {
				blocks.get(i).slot = i;
			}
		}
	    
		/**
		 * Fills the level, best and record labels from columns 0, 2 and 3 of the current level's
		 * row.
		 */
		private void updateLevelInfo() {
			String level = GameProgress.getLevelRow(getContext(),
					GameProgress.currentLevel)[0];
			String best = GameProgress.getLevelRow(getContext(),
					GameProgress.currentLevel)[2];
			String record = GameProgress.getLevelRow(getContext(),
					GameProgress.currentLevel)[3];

			bestView.setText(best);
			levelView.setText(level);
			recordView.setText(record);
		}

		/**
		 * Writes slot + 1 into every covered cell and finds the target's slot. If no block is
		 * marked target, targetIndex keeps its previous value.
		 */
		private void layoutBlocks() {
			updateLevelInfo();
			levelWon = false;
			for (int i = 0; i < blocks.size(); i++) {
				Vehicle temp = blocks.get(i);
				int[] ij = cellToRowCol(temp.start);
				int pi = ij[0], pj = ij[1];

			
				if(temp.target){
					targetIndex = i;
				}

				// horizontal blocks run along a row and the others down a column.
				if (temp.horizontal) {		            			
					// For example, a horizontal block of length 2 starting at cell 12 fills
					// grid[2][0] and grid[2][1].
					for (int j = 0; j < temp.length; j++) {
						grid[pi][pj] = i + 1;
						pj++;
					}  		            		
		            			
				} else {	            		

					for (int j = 0; j < temp.length; j++) {
						grid[pi][pj] = i + 1;
						pi++;
					}

				}
			}
		}

		/**
		 * Row-major: cell 17 gives row 2, column 5, which is the cell checkWin tests.
		 */
		private int[] cellToRowCol(int pos) {
			int[] result = new int[2];
			int i = pos / 6;
			int j = pos % 6;
			result[0] = i;
			result[1] = j;
			return result;
		}
		/**
		 * Encodes the grid row by row as 36 characters: X for the target, 2 or 3 for horizontal
		 * blocks and B or C for vertical blocks of that length. Empty cells keep '.'.
		 */
		public String boardState() {
			String nBoard = "....................................";
			StringBuffer strbuf = new StringBuffer(nBoard);

			int pi, pj, blockID;
			int[] ij;

			for (int pos = 0; pos < 36; pos++) {
				ij = cellToRowCol(pos);
				pi = ij[0];
				pj = ij[1];
				blockID = grid[pi][pj] - 1;
				
				if (blockID != -1) {
					if (blocks.get(blockID).target) {
						// insert, not replace: positions are visited in rising order, and
						// inserting at pos pushes only later dots right. For example, inserting X
						// at 16 leaves 0 to 15 unchanged and makes 16 an X; substring(0, 36) drops
						// the surplus.
						strbuf.insert(pos, 'X');
					}
					else if (blocks.get(blockID).horizontal && blocks.get(blockID).length == 2) {

						strbuf.insert(pos, '2');
					} 
					else if (blocks.get(blockID).horizontal && blocks.get(blockID).length == 3) {

						strbuf.insert(pos, '3');
					} 
					else if (!blocks.get(blockID).horizontal && blocks.get(blockID).length == 2) {

						strbuf.insert(pos, 'B');
					} 
					else if (!blocks.get(blockID).horizontal && blocks.get(blockID).length == 3) {

						strbuf.insert(pos, 'C');
					}

				}
			}
			return strbuf.substring(0, 36);
		}

		/**
		 * pos must be in 0..35, or the grid index is out of range.
		 */
		private boolean isCellEmpty(int pos) {
			int[] ij = cellToRowCol(pos);
			return grid[ij[0]][ij[1]] == 0;
		}
		/**
		 * Down picks a block and saves an undo entry, move steps it cell by cell, and up either
		 * counts a move or drops the entry.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = (int) event.getX();
				downY = (int) event.getY();

				int cell = cellAt(downX, downY);
				// cellAt returns above 35 for a touch right of the grid or below the sixth row,
				// and such touches select nothing.
				if (cell <= 35) {
					selectedBlock = pickBlock(cell);
					if(selectedBlock!=-1){
						// The entry holds the block's slot and start cell and the counters, which
						// undoMove reads back. The grid is copied because drags change it in
						// place.
						PuzzleBoard entry = new PuzzleBoard();
						entry.slot = blocks.get(selectedBlock).slot;
						entry.start = blocks.get(selectedBlock).start;
						entry.moves = moves;
						entry.dragSteps = dragSteps;

						int[][] gridCopy = new int[6][6];
						copyGrid(grid, gridCopy);
						entry.grid = gridCopy;
						moveHistory.add(entry);
					}

				} else {
					selectedBlock = -1;
				}
				return true;
			}

			// A drag counts as one move however many cells it covered; moved is cleared so the
			// next drag starts fresh.
			case MotionEvent.ACTION_UP:
				if (selectedBlock != -1) {
					if (moved) {
						moves++;
						movesView.setText("" + moves);
						moved = false;
					} else {
						// the block did not move, so its history entry is dropped
						int lastItem = moveHistory.size() - 1;
						moveHistory.remove(lastItem);
					}
					blocks.get(selectedBlock).selected = false;
					selectedBlock = -1;
				}
				invalidate();
				return true;

			// A block steps once the pointer is half a cell past the anchor, and the anchor then
			// moves a full cell. With cellWidth 100 and the anchor at 200, the pointer steps the
			// block at 250 and again at 350.
			case MotionEvent.ACTION_MOVE: {
				if (selectedBlock != -1) {
					Vehicle temp = blocks.get(selectedBlock);
					int[] ij = cellToRowCol(temp.start);

					if (temp.horizontal) {
						moveX = (int) event.getX();
						if (moveX > downX) {
							// This first invalidate only redraws the drag offset when the next
							// cell is free.
							if (temp.start + temp.length <= 35 && isCellEmpty(temp.start + temp.length)) {
								invalidate();
							}
							// Moving right needs the right end not to be in the last column ((end
							// cell) % 6 < 5) and the next cell empty. A length-2 block on cells 12
							// and 13 moves to 13 and 14.
							if ((moveX - downX) >= (cellWidth / 2)
									&& ((temp.start + temp.length - 1) % 6 < 5)
									&& isCellEmpty(temp.start + temp.length)) { 
								grid[ij[0]][ij[1]] = 0;
								grid[ij[0]][ij[1] + temp.length] = selectedBlock + 1;
								temp.start += 1;
								dragSteps++;
								moved = true;
								downX = downX + cellWidth;
								// The win is checked only on rightward target steps because the
								// exit is at row 2, column 5. checkWin(true) adds the drag that
								// ACTION_UP has not counted yet.
								if (temp.target)
									checkWin(true);
								invalidate();
							}

						} else {

							if (temp.start - 1 >= 0
									&& isCellEmpty(temp.start - 1)) {
								invalidate();
							}
							// start % 6 > 0 keeps the block inside its row; the right end is
							// cleared and the cell before the start is filled.
							if ((downX - moveX) >= (cellWidth / 2)
									&& ((temp.start % 6 > 0)) 
									&& isCellEmpty(temp.start - 1)) {
								grid[ij[0]][ij[1] + temp.length - 1] = 0;
								grid[ij[0]][ij[1] - 1] = selectedBlock + 1;
								temp.start -= 1;
								dragSteps++;
								moved = true;
								downX = downX - cellWidth;
								invalidate();
							}
						}
					} else {

						moveY = (int) event.getY();
						if (moveY > downY) {
							// For a vertical length-3 block on cells 8, 14 and 20, the cell below
							// is 8 + 18 = 26; it must be within 35 and empty, and the block then
							// covers 14, 20 and 26.
							if (temp.start + (temp.length * 6) <= 35 && isCellEmpty(temp.start + (temp.length * 6))) {
								invalidate();
							}
							if ((moveY - downY) >= (cellHeight / 2)
									&& temp.start
											+ (temp.length * 6) <= 35 && isCellEmpty(
									temp.start + (6 * temp.length))) {
								grid[ij[0]][ij[1]] = 0;
								int[] P = cellToRowCol(temp.start
										+ 6
										* temp.length);
								
								grid[P[0]][P[1]] = selectedBlock + 1;
								
								temp.start += 6;
								
								
								
								dragSteps++;
								moved = true;
								
								downY = downY + cellHeight;
								
								

								invalidate();
							}

						} else {

							// Moving up needs the cell above the start to exist and be empty; the
							// bottom cell is cleared and the new top cell filled.
							if (temp.start - 6 >= 0
									&& isCellEmpty(temp.start - 6)) {
								invalidate();
							}
							if ((downY - moveY) >= (cellHeight / 2)
									&& temp.start - 6 >= 0
									&& isCellEmpty(temp.start - 6)) {

								
								int[] P = cellToRowCol(temp.start - 6);
								int[] Q = cellToRowCol(temp.start + 6
										* (temp.length - 1));

								    grid[P[0]][P[1]] = selectedBlock + 1;
								    grid[Q[0]][Q[1]] = 0;

									temp.start -= 6;
									
									dragSteps++;
								moved = true;
								downY = downY - cellHeight;
								

								invalidate();
							}

						}
					}

					// Only a move with a selected block is consumed; other moves fall out of the
					// switch and return false.
					return true;

				}
			}
			}
			return false;
		}
		/**
		 * Returns the slot under the cell or -1 when empty. Marking it selected makes drawBlocks
		 * skip it while onDraw draws it at the drag offset.
		 */
		private int pickBlock(int cell) {
			
			int pos;
			int[] ij = cellToRowCol(cell);
			pos = grid[ij[0]][ij[1]] - 1;

			if (pos != -1) {
				
				blocks.get(pos).selected = true;
			}

			return pos;
		}

		/**
		 * Stores tempMove as the record when it beats the saved one or when none is saved (0),
		 * then shows the win dialog.
		 */
		private void checkWin(boolean user) {
			int tempMove = moves;
			if (user) {
				tempMove++;
			}

			// the target block has reached the exit cell
			if (grid[2][5] == targetIndex + 1) {

				if (GameProgress.getLevelRecord(getContext(),
						GameProgress.currentLevel) > tempMove
						|| GameProgress.getLevelRecord(getContext(),
								GameProgress.currentLevel) == 0) {
					GameProgress.setLevelRecord(getContext(),
							GameProgress.currentLevel, tempMove);

				}

				GameProgress.getTotalScore(getContext());

				showWinDialog("You win");
			}

		}

		/**
		 * While the app is unrated, every fifth level shows the rate dialog instead of the plain
		 * completed dialog.
		 */
		private void showWinDialog(String msg) {
			
			if (!GameProgress.isAppRated(getContext())
					&& GameProgress.currentLevel % 5 == 0) {
				
				((Activity) getContext()).showDialog(DIALOG_RATE_US);
			}else{
				((Activity) getContext()).showDialog(DIALOG_LVL_COMPLETED);
			}
			if (GameProgress.currentLevel % 100 == 0 || GameProgress.currentLevel == 2760 ||GameProgress.currentLevel == 10 ||GameProgress.currentLevel == 50) {
				onLevelWon();
			}
			levelWon = true;
			// An interstitial is requested after every win.
			loadInterstitial();
		}

		private void onLevelWon() {		
		}

		private int cellAt(int x, int y) {
			// x selects the column and y the row. For example, with cellWidth 100, x=250 and y=120
			// give 2 + 1*6 = cell 8. A result above 35 means the touch landed outside the 6x6
			// grid, as a touch right of the sixth column does.
			int column = x / cellWidth;
			int row = y / cellHeight;
			if (column > 5)
				return 36;

			return (row * 6) + column;
		}	    
	    
		/**
		 * The board bitmap is stretched over the whole view, then the selected block is drawn with
		 * its drag offset, then the others.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			
			canvas.drawBitmap(boardBitmap,null, new Rect(0, 0,this.getWidth(), this.getHeight()), null);

			if (selectedBlock != -1) {
				Vehicle temp = blocks.get(selectedBlock);

				if (temp.horizontal) {
					int x1 = temp.start % 6 * cellWidth + 15	+ (moveX - downX);
					int x2 = temp.start % 6
							* cellWidth
							+ temp.length
							* cellWidth
							+ 15 + (moveX - downX);
					int y1 = (temp.start / 6)	* cellHeight + 15;
					int y2 = (temp.start / 6) * cellHeight	+ cellHeight + 15;

					// If the dragged right edge passes width - 9, the block is drawn at its grid
					// cell without offset; an x1 below 6 is drawn from x 5.
					if (x2 > this.getWidth() - 9) {
						x2 = this.getWidth() - 9;
						x1 = temp.start % 6 * cellWidth + 15;
					}

					if (x1 < 6) {
						x1 = 5;
						x2 = temp.length * cellWidth + 15;
					}

					if (temp.target) {
						
						canvas.drawBitmap(yellowBitmap, null, new Rect(x1, y1,
								x2, y2), null);
		            			
					} else if (temp.length == 2) {
						
						
						canvas.drawBitmap(hor2Bitmap, null, new Rect(x1, y1,
								x2, y2), null);
					} else {
						
						
						canvas.drawBitmap(hor3Bitmap, null, new Rect(x1, y1,
								x2, y2), null);

					}

				} else {
					int x1 = temp.start % 6	* cellWidth + 15;
					int x2 = x1 + cellWidth;
					int y1 = (temp.start / 6)	* cellHeight + 15 + (moveY - downY);
					int y2 = y1 + temp.length * cellHeight;

					// The vertical block is clamped to y 5 at the top; past height - 9 at the
					// bottom, it is drawn ending at height - 10.
					if (y1 < 6) {
						y1 = 5;
						y2 = y1 + temp.length * cellHeight;
					}

					if (y2 > this.getHeight() - 9) {
						y2 = this.getHeight() - 10;
						y1 = this.getHeight() - 10 - temp.length * cellHeight;
					}

					if (temp.target) {
						
						
						canvas.drawBitmap(yellowBitmap, null, new Rect(x1, y1,
								x2, y2), null);
					} else if (temp.length == 2) {
						
						canvas.drawBitmap(ver2Bitmap, null, new Rect(x1, y1,
								x2, y2), null);
					} else {
						
						
						canvas.drawBitmap(ver3Bitmap, null, new Rect(x1, y1,
								x2, y2), null);

					}
				}
			}			

			// Passing targetIndex lets drawBlocks skip the target in its loops and draw it last.
			drawBlocks(targetIndex, canvas);
		}
	    
		/**
		 * Each block's rectangle starts at column * cellWidth + 15 and row * cellHeight + 15. With
		 * cells of 100, a horizontal length-2 block at cell 13 gets left 115, top 215, right 315
		 * and bottom 315.
		 */
		private void drawBlocks(int pos, Canvas canvas) {

			for (int i = 0; i < pos; i++) {
				Vehicle temp = blocks.get(i);
				if (!temp.selected) {
					if (temp.horizontal) {
						if (temp.length == 2) {
							canvas.drawBitmap(hor2Bitmap, null, new Rect(temp.start
									% 6 * cellWidth + 15,(temp.start / 6) * cellHeight + 15,
									temp.start % 6 * cellWidth
											+ temp.length * cellWidth + 15,
											(temp.start / 6) * cellHeight
											+ cellHeight + 15),null);
						} else {
							canvas.drawBitmap(hor3Bitmap, null, new Rect(temp.start
									% 6 * cellWidth + 15,(temp.start / 6)
									* cellHeight + 15, temp.start
									% 6 * cellWidth
									+ temp.length * cellWidth + 15,
									(temp.start / 6)
											* cellHeight + cellHeight + 15),null);

						}

					} else {
						if (temp.length == 2) {
							canvas.drawBitmap(ver2Bitmap, null, new Rect(temp.start
									% 6 * cellWidth + 15,(temp.start / 6)
									* cellHeight + 15, temp.start
									% 6 * cellWidth + 15
									+ cellWidth, (temp.start / 6
									+ temp.length)
									* cellHeight + 15),null);

						} else {
							canvas.drawBitmap(ver3Bitmap, null, new Rect(temp.start
									% 6 * cellWidth + 15,(temp.start / 6)
									* cellHeight + 15, temp.start
									% 6 * cellWidth + 15
									+ cellWidth, (temp.start / 6
									+ temp.length)
									* cellHeight + 15),null);

						}

					}
				}
			}

			// When the target is the last block there is nothing after it to draw.
			if(pos<blocks.size()-1){
				for (int i = pos+1; i < blocks.size(); i++) {
					Vehicle temp = blocks.get(i);
					if (!temp.selected) {
						if (temp.horizontal) {
							if (temp.length == 2) {
								canvas.drawBitmap(hor2Bitmap, null, new Rect(temp.start
										% 6 * cellWidth + 15,(temp.start / 6) * cellHeight + 15,
										temp.start % 6 * cellWidth
												+ temp.length * cellWidth + 15,
												(temp.start / 6) * cellHeight
												+ cellHeight + 15),null);
							} else {
								canvas.drawBitmap(hor3Bitmap, null, new Rect(temp.start
										% 6 * cellWidth + 15,(temp.start / 6)
										* cellHeight + 15, temp.start
										% 6 * cellWidth
										+ temp.length * cellWidth + 15,
										(temp.start / 6)
												* cellHeight + cellHeight + 15),null);

							}

						} else {
							if (temp.length == 2) {
								canvas.drawBitmap(ver2Bitmap, null, new Rect(temp.start
										% 6 * cellWidth + 15,(temp.start / 6)
										* cellHeight + 15, temp.start
										% 6 * cellWidth + 15
										+ cellWidth, (temp.start / 6
										+ temp.length)
										* cellHeight + 15),null);

							} else {
								canvas.drawBitmap(ver3Bitmap, null, new Rect(temp.start
										% 6 * cellWidth + 15,(temp.start / 6)
										* cellHeight + 15, temp.start
										% 6 * cellWidth + 15
										+ cellWidth, (temp.start / 6
										+ temp.length)
										* cellHeight + 15),null);

							}

						}
					}
				}
			}

			// the target block is drawn last so it stays on top
			Vehicle temp = blocks.get(pos);
			// The target is skipped by both loops above and drawn here, after the others. Selected
			// blocks are skipped because onDraw already draws the selected block at its dragged
			// offset.
			if (!temp.selected) {
				if (temp.horizontal) {            		
					canvas.drawBitmap(yellowBitmap, null, new Rect(temp.start
									% 6 * cellWidth + 15,(temp.start / 6) * cellHeight + 15,
							temp.start % 6 * cellWidth
									+ temp.length * cellWidth + 15,
									(temp.start / 6) * cellHeight
									+ cellHeight + 15),null);            		
				} else {            		
					canvas.drawBitmap(yellowBitmap, null, new Rect(temp.start
									% 6 * cellWidth + 15,
									(temp.start / 6)
									* cellHeight + 15, temp.start
									% 6 * cellWidth + 15
									+ cellWidth,
									(temp.start / 6 + temp.length)
									* cellHeight + 15),null);            		

				}   
			}       	
		}	    
	    
		/**
		 * A hint entry reparses its saved board string. A drag entry restores the block's start,
		 * both counters and the grid copy. Both pop the last history entry, so the caller must
		 * pass the newest one, as performUndo does.
		 */
		public void undoMove(PuzzleBoard entry) {
	    	
			// -9 marks a history entry recorded by a hint
			if(entry.slot==-9){
				String currentState = entry.state;
				LevelParser.getInstance().setLevel(currentState);
				grid = new int[6][6];
				blocks = LevelParser.getInstance().parseBlocks();
				indexBlocks();
				layoutBlocks();
				int lastItem = moveHistory.size()-1;	    		
				moveHistory.remove(lastItem);	    		
				invalidate();
				
				// The hint had added one move; dragSteps is left as it is.
				moves--;
				movesView.setText("" + moves);
			}else{
				Vehicle temp = blocks.get(entry.slot);
				
				temp.start=entry.start;
				dragSteps=entry.dragSteps;
				moves=entry.moves;
				// Copied into the live grid rather than shared, so later drags cannot change the
				// entry's saved grid.
				copyGrid(entry.grid, grid);
				
				movesView.setText("" + moves);
				int lastItem = moveHistory.size()-1;
				
				moveHistory.remove(lastItem);				
				invalidate();
			}
		}

		/**
		 * Does nothing when the target already sits at cells 16 and 17. Otherwise it loads the
		 * solver's board, saves the old one for undo, counts one move and checks for a win.
		 */
		public void hint() {

			String currentState = boardState();
			if(!(currentState.substring(16, 18).equalsIgnoreCase("XX"))){
				String afterHint = boardAfterHint(currentState);

				LevelParser.getInstance().setLevel(afterHint);
				grid = new int[6][6];
				blocks = LevelParser.getInstance().parseBlocks();
				// Hint entries are stored with slot -9 and the pre-hint board string, so
				// undo can restore the board.
				PuzzleBoard entry = new PuzzleBoard();
				entry.slot = -9;
				entry.state = currentState;

				moveHistory.add(entry);
				
				moves++;
				movesView.setText("" + moves);
				indexBlocks();
				layoutBlocks();
				invalidate();

				/* check for win */   

				if((afterHint.substring(16, 18).equalsIgnoreCase("XX"))){
					checkWin(false);	    			
				}
			}

			

		}
	    
		/**
		 * Copies row by row; destination rows must be at least as long as source rows.
		 */
		public void copyGrid(int[][] source, int[][] destination) {
			for (int i = 0; i < source.length; i++) {
				System.arraycopy(source[i], 0, destination[i], 0, source[i].length);
			}

		}	  
		
	}
	
	/**
	 * Same lock check and reload as performNext.
	 */
	public void clickNextLevel(View v){		
	if(GameProgress.isLevelLocked(getApplicationContext(), GameProgress.currentLevel+1)){
		showDialog(DIALOG_LVL_LOCKED);					
	}else{
		if (GameProgress.nextLevel(getApplicationContext()))
			boardView.reloadLevel();
	}
	}
	
	/**
	 * Errors from attaching are swallowed; the banner is then requested at the bottom under the
	 * name declared in onCreate.
	 */
	private void loadBanners() {
        try {
            StaticAds.attach(this);
        } catch (Throwable t) {}
        StaticAds.showBanner(this, "MainScreenBottomBanner", BannerPosition.BOTTOM);
    }
	
	/**
	 * Success needs no action; an error is only logged.
	 */
	private static void loadInterstitial() {
    	StaticAds.showInterstitial("Interstitial", new InterstitialListener() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {

				Log.d("interstiatial", "error");
			}
		});
    }
	

}
