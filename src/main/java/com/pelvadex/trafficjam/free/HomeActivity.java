/*
 * Main menu of the free game. On creation it starts the ad library and conversion tracking, loads
 * the hint count into GameProgress, sets the bundled font on the menu buttons and shows a bottom
 * banner. Looping music is created in onResume and released in onPause, and the sound button
 * starts or stops it at once. Clicks go through onBtnClick by view id, and the back key shows
 * either a cross-promo screen or a remove-ads dialog.
 */
package com.pelvadex.trafficjam.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.gardavan.ConversionTracker;
import com.pelvadex.xpromo.CrossPromo;
import com.staticads.lib.BannerPosition;
import com.staticads.lib.InterstitialListener;
import com.staticads.lib.StaticAds;

import java.util.Arrays;

public class HomeActivity extends Activity {

    /**
     * Null while paused: stopMusic releases the player and startMusic builds a new one.
     */
    private MediaPlayer music;
    private Typeface buttonFont;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_layout);

        // These banner and interstitial names are the ones showBottomBanner and showInterstitial
        // ask for below.
        StaticAds.init(Arrays.asList("MainScreenBottomBanner"), Arrays.asList("Interstitial"), getApplicationContext());
        StaticAds.start();
        ConversionTracker.getInstance(getApplicationContext()).start();

        // Fills the shared static count that UnlockLevels reads in its onResume.
        GameProgress.hints = GameProgress.getHints(this);
        applyFonts();
        showBottomBanner();
    }

    /**
     * With sound off the player is still created and set to loop, but not started.
     */
    private void startMusic() {
        if (music == null) {
            music = MediaPlayer.create(this, R.raw.high);
        }

        music.setLooping(true);
        if (GameProgress.isSoundOn(this)) {
            music.start();
        }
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

    /**
     * The font is loaded from assets once per activity instance and reused for all six buttons.
     */
    private void applyFonts() {
        if (buttonFont == null) {
            buttonFont = Typeface.createFromAsset(getAssets(), "font/1.ttf");
        }
        Button button = (Button) findViewById(R.id.btnPlay);
        button.setTypeface(buttonFont);

        button = (Button) findViewById(R.id.hintsID);
        button.setTypeface(buttonFont);

        button = (Button) findViewById(R.id.btnMoreGames);
        button.setTypeface(buttonFont);

        button = (Button) findViewById(R.id.btnUnlockLevels);
        button.setTypeface(buttonFont);

        button = (Button) findViewById(R.id.soundToggle);
        button.setTypeface(buttonFont);

        button = (Button) findViewById(R.id.levelsHard);
        button.setTypeface(buttonFont);
    }

    @Override
    protected void onResume() {
        startMusic();
        super.onResume();
    }

    // StaticAds Integration:

    @Override
    protected void onStart() {
        super.onStart();
        // Any Throwable from the ad library is swallowed, so these lifecycle callbacks do not fail
        // because of it.
        try {StaticAds.onStart(this);} catch (Throwable ignored) {}
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {StaticAds.onStop(this);} catch (Throwable ignored) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {StaticAds.onDestroy(this);} catch (Throwable ignored) {}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Confirming this dialog records through GameProgress that the game info has been
            // seen.
            case 222: {
                dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.string_game_info))
                    .setMessage(getString(R.string.string_levels_unlocked))
                    .setPositiveButton(getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {GameProgress.markGameInfoSeen(getApplicationContext());}
                    }).create();
                break;
            }
            // Both buttons finish this activity; the positive one first opens the store page for
            // the pro package.
            case 114: {
                dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.str_dialogRemoveAdsTitle))
                    .setMessage(getString(R.string.str_dialogRemoveAdsBody))
                    .setPositiveButton(getString(R.string.str_getPro), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.pelvadex.trafficjam.pro"));
                            startActivity(intent);
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.str_exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {finish();}
                    }).create();
                break;
            }
            default: dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public void onBtnClick(View target) {
        Intent intentPlay;
        switch(target.getId()) {
            // The level screen is started for a result with request code 101.
            case R.id.btnPlay: {
                intentPlay = new Intent(HomeActivity.this, LevelOne.class);
                startActivityForResult(intentPlay, 101);
                break;
            }
            // The same level activity, given the "show1000" extra and started without a result.
            case R.id.levelsHard: {
                Intent levInt = new Intent(HomeActivity.this, LevelOne.class);
                levInt.putExtra("show1000", "show");
                startActivity(levInt);
                break;
            }
            // The new state is saved first, then read back to decide whether music starts or is
            // released.
            case R.id.soundToggle: {
                GameProgress.toggleSound(this);
                if (GameProgress.isSoundOn(HomeActivity.this)) {
                    startMusic();
                } else {
                    stopMusic();
                }
                break;
            }
            // The hints button only shows an interstitial; an ad error is only logged.
            case R.id.hintsID: {
                showInterstitial();
                break;
            }
            case R.id.btnUnlockLevels: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.pelvadex.trafficjam.pro"));
                startActivity(intent);
                break;
            }
        }
    }

    private void showBottomBanner() {
        try {
            StaticAds.attach(this);
        } catch (Throwable ignored) {}

        // showBanner runs even when attach threw.
        StaticAds.showBanner(this, "MainScreenBottomBanner", BannerPosition.BOTTOM);
    }

    private static void showInterstitial() {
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

    @Override
    public void onBackPressed() {
        // The default back behaviour is never called; when the cross-promo shows nothing, dialog
        // 114 decides whether the screen closes.
        if (!CrossPromo.getInstance().showOnExit(this)) {
            showDialog(114);
        }
    }
}
