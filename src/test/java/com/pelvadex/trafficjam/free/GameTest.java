/*
 * Robolectric tests that drive the free game through its real activities. HomeActivity starts
 * LevelOne, and touch drags and button taps then change the board; dialogs, level select, sound,
 * unlocking, push messages, the install referrer and all level data are also checked. GameProgress
 * statics and the PuzzleDbHelper and ConversionTracker singletons outlive a test, so reset clears
 * them first. Helpers idle the main looper after each action so that posted work runs. A board is
 * a 36-character string read row by row, six cells to a row, with 'X' for the target piece and '.'
 * for a free cell.
 */
package com.pelvadex.trafficjam.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.gardavan.ConversionTracker;
import com.gardavan.InstallReferrerReceiver;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Context app;
    /**
     * Controller of the LevelOne that play last built, kept so a test can recreate it.
     */
    private ActivityController<LevelOne> playing;

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so a kept instance would still hold the
        // previous test's context.
        field(PuzzleDbHelper.class, "instance").set(null, null);
        field(ConversionTracker.class, "instance").set(null, null);
        // These are the starting values the tests assert, such as "20" on the hints counter.
        GameProgress.currentLevel = 1;
        GameProgress.hints = 20;
        LaunchTest.deviceMedia();
    }

    /**
     * Finds only fields declared on that class itself, private ones included; any other name
     * throws NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs every posted task that falls due within the given time; idle(0) runs only the tasks
     * already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matching is by contained text, ignoring case, so the first Button in view order whose label
     * contains the word is clicked. If no Button matches, nothing is clicked and the test goes on.
     */
    private static void tap(Activity activity, int word) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(word), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
                idle(0);
                return;
            }
        }
    }

    private static void tapDialog(Activity activity, int id, int button) {
        ((AlertDialog) shadowOf(activity).getDialogById(id)).getButton(button).performClick();
        idle(0);
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private LevelOne play() {
        return play(R.id.btnPlay);
    }

    /** A home button, then LevelOne as the home screen starts it, its board built after the delayed post. */
    private LevelOne play(int button) {
        HomeActivity home = home();
        home.findViewById(button).performClick();
        // Robolectric records started intents but does not launch them, so LevelOne is built here
        // from the intent the home screen sent.
        playing = Robolectric.buildActivity(LevelOne.class, shadowOf(home).getNextStartedActivity()).setup();
        // The tests assert the built board right after this, so one second covers the delay.
        idle(1);
        return playing.get();
    }

    /** One touch drag on the board from a cell by whole cells, one move event a cell. */
    private static void drag(LevelOne game, int cell, int dx, int dy, int cells) {
        // The cell size takes 20 off the board size and splits the rest in six. With a board size
        // of 620 a cell is 100, and cell 13 (row 2, column 1) is touched at its centre, (150,
        // 250).
        int size = (game.boardSize - 20) / 6;
        drag(game, cell % 6 * size + size / 2, cell / 6 * size + size / 2, dx, dy, cells);
    }

    /** The same drag from a point of the board view. */
    private static void drag(LevelOne game, float x, float y, int dx, int dy, int cells) {
        int size = (game.boardSize - 20) / 6;
        game.boardView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Move i lands i whole cells from the start, so the view sees one move event per cell
        // crossed before the up event at the final point.
        for (int i = 1; i <= cells; i++) {
            game.boardView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx * i * size, y + dy * i * size, 0));
        }
        game.boardView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx * cells * size, y + dy * cells * size, 0));
    }

    /**
     * Column 1 of a level row is the stored board string.
     */
    private String board(int level) {
        return GameProgress.getLevelRow(app, level)[1];
    }

    /**
     * Before any win the record reads 0, while the best count shown is column 2 of the level row.
     */
    @Test
    public void playShowsTheSavedLevel() {
        LevelOne game = play();
        String[] row = GameProgress.getLevelRow(app, 1);
        assertEquals(row[1], game.boardView.boardState());
        assertEquals("1", text(game, R.id.levelNumber));
        assertEquals(row[2], text(game, R.id.cntBest));
        assertEquals("0", text(game, R.id.cntRecord));
        assertEquals("20", text(game, R.id.hintsNumber));
    }

    /** Level 1 has its target at the left edge or against a block, and free cells on its right. */
    @Test
    public void dragSlidesIntoFreeCellsOnly() {
        LevelOne game = play();
        String start = board(1);
        int target = start.indexOf('X');
        // Level 1's target cannot move left, so both the board and the move count stay as they
        // were.
        drag(game, target, -1, 0, 1);
        assertEquals(start, game.boardView.boardState());
        assertEquals("0", text(game, R.id.movesCount));
        int size = (game.boardSize - 20) / 6;
        // The touch starts 5 pixels past the sixth column of row 2, outside the cells.
        drag(game, 6 * size + 5, 2 * size + 5, 1, 0, 1);
        assertEquals("the right margin of row 2 is off the board", start, game.boardView.boardState());
        drag(game, target, 1, 0, 1);
        // A one-cell move right frees the target's left cell and fills the cell after its right
        // one. With the target at 12, cells 12 to 14 go from "XX." to ".XX".
        assertEquals(start.substring(0, target) + ".XX" + start.substring(target + 3), game.boardView.boardState());
        assertEquals("1", text(game, R.id.movesCount));
    }

    @Test
    public void winStoresTheRecordAndNextLoadsTheNextLevel() {
        LevelOne game = play();
        // Next on an unbeaten level is refused with dialog 211, whose negative button opens
        // UnlockLevels.
        tap(game, R.string.str_next);
        assertEquals(211, (int) shadowOf(game).getLastShownDialogId());
        tapDialog(game, 211, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(UnlockLevels.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        int target = board(1).indexOf('X');
        // Sliding 16 - target cells puts the target's right cell on 17, the exit. With the target
        // at 12 that is four cells in one drag, recorded as one move.
        drag(game, target, 1, 0, 16 - target);
        assertEquals(1, GameProgress.getLevelRecord(app, 1));
        assertEquals(212, (int) shadowOf(game).getLastShownDialogId());
        tap(game, R.string.str_next);
        assertEquals(board(2), game.boardView.boardState());
        assertEquals("2", text(game, R.id.levelNumber));
        tap(game, R.string.str_prev);
        assertEquals("1", text(game, R.id.levelNumber));
    }

    @Test
    public void everyFifthLevelAsksForARating() {
        // commit writes synchronously, so level 5 is saved before the home screen starts.
        app.getSharedPreferences("game_prefs", Context.MODE_PRIVATE).edit().putInt("current_level", 5).commit();
        LevelOne game = play();
        // Hints are tapped until the first dialog shows. On level 5 that is the rating dialog 213
        // rather than 212, and the win on the way leaves a record.
        while (shadowOf(game).getLastShownDialogId() == null) {
            tap(game, R.string.str_hint);
        }
        assertEquals(213, (int) shadowOf(game).getLastShownDialogId());
        assertTrue(GameProgress.getLevelRecord(app, 5) > 0);
    }

    @Test
    public void restartAndUndo() {
        LevelOne game = play();
        String start = board(1);
        drag(game, start.indexOf('X'), 1, 0, 1);
        String dragged = game.boardView.boardState();
        tap(game, R.string.str_restart);
        assertEquals(start, game.boardView.boardState());
        assertEquals("0", text(game, R.id.movesCount));
        drag(game, start.indexOf('X'), 1, 0, 1);
        // A hint counts as a move, and each undo takes back one move, the hint's included.
        tap(game, R.string.str_hint);
        assertEquals("2", text(game, R.id.movesCount));
        tap(game, R.string.str_undo);
        assertEquals(dragged, game.boardView.boardState());
        assertEquals("1", text(game, R.id.movesCount));
        tap(game, R.string.str_undo);
        assertEquals(start, game.boardView.boardState());
        assertEquals("0", text(game, R.id.movesCount));
    }

    @Test
    public void hintMakesTheSolversMove() {
        LevelOne game = play();
        String start = board(1);
        tap(game, R.string.str_hint);
        // solve gives the board after the solver's next move, which the hint applies at the cost
        // of one saved hint.
        assertEquals(new PuzzleSolver().solve(start), game.boardView.boardState());
        assertEquals("1", text(game, R.id.movesCount));
        assertEquals("19", text(game, R.id.hintsNumber));
        assertEquals(19, GameProgress.getHints(app));
        tap(game, R.string.str_hint);
        // That one move wins level 1, so another hint only shows the completed toast.
        assertEquals(game.getString(R.string.str_levelcompleted), ShadowToast.getTextOfLatestToast());
        tap(game, R.string.str_restart);
        // With no hints left, the hint button shows dialog 221 and the board stays at its start.
        GameProgress.hints = 0;
        tap(game, R.string.str_hint);
        assertEquals(221, (int) shadowOf(game).getLastShownDialogId());
        assertEquals(start, game.boardView.boardState());
    }

    @Test
    public void levelSelectPagesAndReturnsTheChosenLevel() {
        LevelOne game = play();
        tap(game, R.string.str_levels);
        Intent started = shadowOf(game).getNextStartedActivity();
        LevelSelect select = Robolectric.buildActivity(LevelSelect.class, started).setup().get();
        assertEquals("1 to 100", text(select, R.id.levelsText));
        GridView grid = (GridView) select.findViewById(R.id.gridView1);
        assertEquals(100, grid.getAdapter().getCount());
        tap(select, R.string.str_prev);
        assertEquals("1 to 100", text(select, R.id.levelsText));
        // Thirty nexts overshoot, and paging stops at the last page: levels 2701 to 2760, 60
        // items.
        for (int i = 0; i < 30; i++) {
            tap(select, R.string.str_next);
        }
        assertEquals("2701 to 2760", text(select, R.id.levelsText));
        assertEquals(60, grid.getAdapter().getCount());
        // Twenty-two prevs from page 28 land on page 6.
        for (int i = 0; i < 22; i++) {
            tap(select, R.string.str_prev);
        }
        assertEquals("501 to 600", text(select, R.id.levelsText));
        // Position 1, level 502, is locked and shows dialog 111. Position 0, level 501, opens and
        // comes back as the string extra SELECTED_LEVEL.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 502);
        assertEquals(111, (int) shadowOf(select).getLastShownDialogId());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 501);
        assertEquals("501", shadowOf(select).getResultIntent().getStringExtra("SELECTED_LEVEL"));
        // Hands the select screen's result to the game as if that screen had returned.
        shadowOf(game).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(board(501), game.boardView.boardState());
        assertEquals("501", text(game, R.id.levelNumber));
    }

    @Test
    public void hardLevelsOpenOnPageEleven() {
        // The hard-levels button sends the game straight to level select, opened on page 11.
        LevelOne game = play(R.id.levelsHard);
        Intent started = shadowOf(game).getNextStartedActivity();
        LevelSelect select = Robolectric.buildActivity(LevelSelect.class, started).setup().get();
        assertEquals("1001 to 1100", text(select, R.id.levelsText));
        // Recreated while level select is open: taps and the result come before the board is built.
        game = playing.recreate().get();
        GridView grid = (GridView) select.findViewById(R.id.gridView1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 1001);
        shadowOf(game).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // With every level unlocked, no tap below is held back by a lock. All of the taps come
        // before the board is built, and afterwards the board must still be level 1001's.
        GameProgress.setLevelsUnlocked(app, true);
        for (int word : new int[] { R.string.str_prev, R.string.str_restart, R.string.str_next, R.string.str_undo, R.string.str_hint }) {
            tap(game, word);
        }
        idle(1);
        assertEquals(board(1001), game.boardView.boardState());
    }

    @Test
    public void soundToggleStopsAndStartsTheMusic() throws Exception {
        HomeActivity home = home();
        Field music = field(HomeActivity.class, "music");
        // music is the home screen's private MediaPlayer, read by reflection.
        assertTrue(((MediaPlayer) music.get(home)).isPlaying());
        home.findViewById(R.id.soundToggle).performClick();
        assertFalse(GameProgress.isSoundOn(app));
        // Sound off stores the setting and drops the player; sound on stores it and plays again.
        assertNull(music.get(home));
        home.findViewById(R.id.soundToggle).performClick();
        assertTrue(GameProgress.isSoundOn(app));
        assertTrue(((MediaPlayer) music.get(home)).isPlaying());
    }

    @Test
    public void unlockAllLevelsSpendsAThousandHintsOnce() {
        // 999 is one short of the 1000 hints that unlocking costs, so this click changes nothing.
        GameProgress.hints = 999;
        ActivityController<UnlockLevels> unlock = Robolectric.buildActivity(UnlockLevels.class).setup();
        unlock.get().findViewById(R.id.ul_unlockLevels).performClick();
        assertFalse(GameProgress.areLevelsUnlocked(app));
        assertEquals(999, GameProgress.hints);
        GameProgress.hints = 1000;
        // The count is raised between a pause and a resume, as when coming back to this screen.
        unlock.pause().resume();
        unlock.get().findViewById(R.id.ul_unlockLevels).performClick();
        assertTrue(GameProgress.areLevelsUnlocked(app));
        assertEquals(0, GameProgress.getHints(app));
        unlock.get().findViewById(R.id.ul_unlockLevels).performClick();
        assertEquals(0, GameProgress.hints);
    }

    @Test
    public void homeHintsUnlockAndBack() {
        HomeActivity home = home();
        home.findViewById(R.id.hintsID).performClick();
        // The hints button leaves at least one log line under the tag "interstiatial".
        assertFalse(ShadowLog.getLogsForTag("interstiatial").isEmpty());
        home.findViewById(R.id.btnUnlockLevels).performClick();
        assertEquals("market://details?id=com.pelvadex.trafficjam.pro", shadowOf(home).getNextStartedActivity().getDataString());
        // The CrossPromo stub answers false, so back shows dialog 114. Both of its buttons finish
        // the home screen, and only the positive one opens the pro listing.
        home.onBackPressed();
        tapDialog(home, 114, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.pelvadex.trafficjam.pro", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        home = home();
        home.onBackPressed();
        tapDialog(home, 114, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushMessagePostsItsTitle() {
        PAFirebaseMessagingService service = Robolectric.buildService(PAFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without a notification posts nothing. One with a notification posts it, with
        // its title as EXTRA_TITLE.
        service.onMessageReceived(new RemoteMessage(null));
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("New levels")));
        assertEquals("New levels", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void installReferrerKeepsClickIdAndUtmParams() {
        String referrer = "utm_source%3Dx%26click_id%3D7%26other%3D1";
        // Called directly with another action, the receiver stores nothing.
        new InstallReferrerReceiver().onReceive(app, new Intent("other.ACTION").putExtra("referrer", referrer));
        assertTrue(app.getSharedPreferences("conversion_tracker", Context.MODE_PRIVATE).getAll().isEmpty());
        // With the install referrer action, the broadcast is delivered once the looper idles. Only
        // utm_source and click_id are saved, and the other key is dropped.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        idle(0);
        java.util.Map<String, ?> saved = app.getSharedPreferences("conversion_tracker", Context.MODE_PRIVATE).getAll();
        assertEquals("x", saved.get("utm_source"));
        assertEquals("7", saved.get("click_id"));
        assertEquals(2, saved.size());
    }

    /** Every level is there once, parses into exactly its pieces, and a sample is solved by hints in its best. */
    @Test
    public void levelData() {
        Set<String> boards = new HashSet<String>();
        // Across the 28 sets, the numbers in column 0 must run 1, 2, 3 without gaps, and no board
        // may repeat.
        for (int set = 1; set <= 28; set++) {
            Cursor rows = GameProgress.loadLevelSet(app, set);
            while (rows.moveToNext()) {
                String board = rows.getString(1);
                assertEquals(boards.size() + 1, rows.getInt(0));
                assertTrue(boards.add(board));
                // pieces redraws the board from the parser's pieces, so equality means every piece
                // was found and nothing else.
                assertEquals(board, pieces(board));
                if (rows.getInt(0) % 100 == 1 || rows.getInt(0) == 2760) {
                    int moves = 0;
                    // The solver is applied until the target's right cell reaches 17, the exit of
                    // row 2. The number of moves taken must equal the best in column 2.
                    for (String state = board; state.charAt(17) != 'X'; moves++) {
                        state = new PuzzleSolver().solve(state);
                    }
                    assertEquals(rows.getInt(2), moves);
                }
            }
            rows.close();
        }
        assertEquals(2760, boards.size());
    }

    /** The board that LevelParser's pieces cover, with each piece's letter. */
    private static String pieces(String board) {
        LevelParser.getInstance().setLevel(board);
        char[] cells = new char[36];
        java.util.Arrays.fill(cells, '.');
        for (Vehicle piece : LevelParser.getInstance().parseBlocks()) {
            for (int i = 0; i < piece.length; i++) {
                // Horizontal pieces step one cell and vertical ones six, a whole row; a vertical 2
                // starting at 5 covers 5 and 11.
                int cell = piece.start + i * (piece.horizontal ? 1 : 6);
                assertEquals('.', cells[cell]);
                // The target is 'X', horizontal pieces show their length as a digit, and vertical
                // ones show 'B' for length 2 and 'C' otherwise.
                cells[cell] = piece.target ? 'X' : piece.horizontal ? (char) ('0' + piece.length) : piece.length == 2 ? 'B' : 'C';
            }
        }
        return new String(cells);
    }

    /** Adjacent pieces of one kind in a row, a run that ends the board, and stacked vertical pieces in one column. */
    @Test
    public void parserSplitsRunsAndGroupsColumns() {
        // Column 5 stacks B at 5, 11, 17 and 23, which is read as two pieces. Add "22" and "333"
        // in row 1, the target, B at 18 and 24, C at 19, 25 and 31, two 2s in "2222", and the
        // final "333": that is 10 pieces.
        String board = ".....B22333BXX...BBC...BBC2222.C.333";
        assertEquals(board, pieces(board));
        assertEquals(10, LevelParser.getInstance().parseBlocks().size());
        // A board holding only the target, already at cells 16 and 17, gets null from solve.
        assertNull(new PuzzleSolver().solve("................XX.................."));
    }

    @Test
    public void lockRuleLevelBoundsAndScore() {
        // 501 and 1001 open without records, while level 2 waits for a record on level 1, and that
        // record opens level 2 only.
        assertFalse(GameProgress.isLevelLocked(app, 501));
        assertFalse(GameProgress.isLevelLocked(app, 1001));
        assertTrue(GameProgress.isLevelLocked(app, 2));
        GameProgress.setLevelRecord(app, 1, 2);
        assertFalse(GameProgress.isLevelLocked(app, 2));
        assertTrue(GameProgress.isLevelLocked(app, 3));
        assertEquals(500, GameProgress.getTotalScore(app));
        GameProgress.setLevelsUnlocked(app, true);
        assertFalse(GameProgress.isLevelLocked(app, 3));
        // Sets hold 100 levels: 100 is in set 1 and 101 in set 2.
        GameProgress.currentLevel = 100;
        assertEquals(1, GameProgress.getCurrentSet());
        GameProgress.currentLevel = 101;
        assertEquals(2, GameProgress.getCurrentSet());
        // At either end, nextLevel and previousLevel return false and leave the level unchanged.
        GameProgress.currentLevel = 2760;
        assertFalse(GameProgress.nextLevel(app));
        assertEquals(2760, GameProgress.currentLevel);
        GameProgress.currentLevel = 1;
        assertFalse(GameProgress.previousLevel(app));
        assertEquals(1, GameProgress.currentLevel);
    }
}
