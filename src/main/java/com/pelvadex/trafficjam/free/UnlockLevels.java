/*
 * Screen for spending hints to unlock every level. It shows the shared GameProgress.hints count,
 * refreshed on each resume, and its unlock button takes 1000 hints, saves the new count and sets
 * the unlocked flag. Music is built in onResume and released in onPause, and menu item 150 toggles
 * sound.
 */
package com.pelvadex.trafficjam.free;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class UnlockLevels extends Activity {
    /**
     * Local copy of GameProgress.hints, refreshed in onResume and after an unlock; the 1000-hint
     * check reads it.
     */
    private int hints = 0;
    private Typeface font;
    private MediaPlayer music;
    
    private void startMusic() {
        if (music == null) {
            music = MediaPlayer.create(this, R.raw.high);
        }

        music.setLooping(true);
        if(GameProgress.isSoundOn(this))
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Item 150 toggles sound; every item, this one included, still goes on to the superclass.
        if (id == 150) {
            GameProgress.toggleSound(this);
            if (GameProgress.isSoundOn(this)) {
                startMusic();
            } else {
                stopMusic();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.unlocklevels);
        applyFonts();
    }
    
    @Override
    protected void onResume() {
        startMusic();
        // Read from the static field, not from storage, so it shows whatever was last loaded or
        // changed there, for example by HomeActivity.onCreate.
        hints = GameProgress.hints;
        TextView tV = (TextView) findViewById(R.id.hintsCount);
        tV.setText(" " + hints);
        super.onResume();
    }
    
    private void applyFonts() {
        if (font == null)
            font = Typeface.createFromAsset(getAssets(),"font/1.ttf");
        Button button = (Button) findViewById(R.id.ul_getHints);
        button.setTypeface(font);

        button = (Button) findViewById(R.id.ul_unlockLevels);
        button.setTypeface(font);

        TextView tV = (TextView) findViewById(R.id.hintsCount);
        tV.setTypeface(font);

        tV = (TextView) findViewById(R.id.hintsNeeded);
        tV.setTypeface(font);
        
        tV = (TextView) findViewById(R.id.labelYourHints);
        tV.setTypeface(font);
        tV.setTextColor(Color.GREEN);
    }
    
    public void onBtnClick(View target) {
        Toast toast;
        switch (target.getId()) {
            case R.id.ul_unlockLevels: {
                // The unlocked state is checked first, so hints are not spent once levels are
                // already open.
                if (GameProgress.areLevelsUnlocked(this)) {
                    toast = Toast.makeText(getApplicationContext(), "Already Unlocked.", Toast.LENGTH_LONG);
                    toast.show();
                } else if (hints >= 1000) {
                    GameProgress.hints -= 1000;
                    hints = GameProgress.hints;
                    ((TextView) findViewById(R.id.hintsCount)).setText(" " + hints);
                    GameProgress.saveHints(getApplicationContext());
                    GameProgress.setLevelsUnlocked(getApplicationContext(), true);
                    toast = Toast.makeText(getApplicationContext(), "Unlocked All Levels.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    toast = Toast.makeText(getApplicationContext(), "You need 1000 Hints to Unlock all levels.", Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            }
        }
    }
}
