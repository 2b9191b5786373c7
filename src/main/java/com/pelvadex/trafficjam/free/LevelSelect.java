/*
 * Grid for picking a level, 100 levels per page. Each page is a Cursor from
 * GameProgress.loadLevelSet shown through LevelGridAdapter; paging closes the old cursor and sets
 * a new adapter. Tapping an unlocked level returns its number as the "SELECTED_LEVEL" extra with
 * RESULT_OK, and a locked one shows a dialog that can open UnlockLevels.
 */
package com.pelvadex.trafficjam.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

public class LevelSelect extends Activity {
    private GridView levelGrid;
    private int currentPage;
    private MediaPlayer music;
    /**
     * Owned here: closed before each reload and in onDestroy.
     */
    private Cursor levelCursor;
    private Typeface font;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 111:
                // OK only dismisses; the other button opens UnlockLevels without closing this
                // screen.
                dialog = new AlertDialog.Builder(LevelSelect.this)
                        .setIcon(R.drawable.lock_dialog)
                        .setTitle(getString(R.string.str_levelLocked))
                        .setMessage(getString(R.string.str_clearOtherLevels))
                        .setPositiveButton(R.string.str_Ok, new DialogInterface.OnClickListener()  {
                            @Override
                            public void onClick (DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setNegativeButton(getString(R.string.str_unlockLevels), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent unLockLevels = new Intent(LevelSelect.this, UnlockLevels.class);
                                startActivity(unLockLevels);
                            }
                        })
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void startMusic() {
        if (music == null) {
            music = MediaPlayer.create(this, R.raw.high);
        }

        music.setLooping(true);
        if (GameProgress.isSoundOn(this))
            music.start();
    }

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

    @Override
    protected void onResume() {
        startMusic();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        levelCursor.close();
        super.onDestroy();
    }

    private void applyFont() {
        if (font == null)
            font = Typeface.createFromAsset(getAssets(), "font/1.ttf");
        TextView txt = (TextView) findViewById(R.id.labelLevels);
        txt.setTypeface(font);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.levelscreen);
        super.onCreate(savedInstanceState);
        applyFont();
        Bundle bundle = getIntent().getExtras();
        // Any extras at all open page 11; otherwise the page comes from
        // GameProgress.getCurrentSet.
        if(bundle!=null){
            currentPage = 11;
        }
        else{
            currentPage = GameProgress.getCurrentSet();
        }
        levelGrid = (GridView) findViewById(R.id.gridView1);
        levelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The level number comes from the clicked cell's tag, not its position; a
                // non-numeric tag throws NumberFormatException.
                int lev = Integer.parseInt("" + view.getTag());
                if(!GameProgress.isLevelLocked(getApplicationContext(),lev)){
                    // This activity's own starting intent is returned with the extra added, so any
                    // extras it arrived with go back as well.
                    Intent intent = getIntent();
                    intent.putExtra("SELECTED_LEVEL","" + view.getTag());
                    setResult(Activity.RESULT_OK,intent);
                    LevelSelect.this.finish();
                }
                else {
                    showDialog(111);
                }
            }

        });
        loadLevels();
    }

    private void loadLevels() {
        if (levelCursor != null)
            levelCursor.close();
        levelCursor = GameProgress.loadLevelSet(this,currentPage);
        // Page p covers (p-1)*100+1 to that plus 99, capped at 2760: page 28 shows 2701 to 2760,
        // not 2800.
        int start = (currentPage-1) * 100 + 1;
        int last = start+99;
        if (last > 2760) {
            last = 2760;
        }
        TextView levelsLabel = (TextView) findViewById(R.id.levelsText);
        levelsLabel.setText(start + " " + getString(R.string.str_to) + " " + last);

        // Only the _id column is bound, onto the standard text1 view.
        String[] from = new String[] { "_id" };
        int[] to = new int[] { android.R.id.text1 };

        LevelGridAdapter mAdapter = new LevelGridAdapter(this, android.R.layout.simple_list_item_1,levelCursor, from, to);
        levelGrid.setAdapter(mAdapter);
    }

    public void upSet(View v) {
        // Paging is clamped to pages 1 to 28. Each move closes the cursor, loads the next one and
        // builds a new adapter.
        if (currentPage < 28) {
            currentPage++;
            loadLevels();
        }
    }

    /**
     * Mirrors upSet, with page 1 as the lower bound.
     */
    public void downSet(View v) {
        if (currentPage > 1) {
            currentPage--;
            loadLevels();
        }
    }
}
