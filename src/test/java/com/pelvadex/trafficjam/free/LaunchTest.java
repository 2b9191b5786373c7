/*
 * The launcher activity is found through the package manager rather than named, so the test
 * follows whatever the manifest declares. deviceMedia is shared with GameTest's reset.
 */
package com.pelvadex.trafficjam.free;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as a device would: the launcher's activity, its screen printed and saved to target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    /** The device's part: the music that the screens play is known to the media player. */
    static void deviceMedia() {
        // ShadowMediaPlayer rejects data sources it has no info for. This registers the raw "high"
        // resource URI as lasting 3,600,000 ms, one hour, with no preparation delay.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.high),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @Test
    public void launch() throws Exception {
        deviceMedia();
        Context context = RuntimeEnvironment.getApplication();
        // Null here, and a failure on the next line, if the manifest declares no launcher
        // activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(main, launch).setup().get();
        View root = home.getWindow().getDecorView();
        for (int id : new int[] {R.id.btnPlay, R.id.levelsHard, R.id.hintsID, R.id.btnUnlockLevels, R.id.btnMoreGames, R.id.soundToggle}) {
            // isShown also needs every ancestor visible and the view attached to a window.
            assertTrue(home.findViewById(id).isShown());
        }
        printTexts(root);
        // createBitmap rejects a zero width or height, so this relies on setup having laid out the
        // decor view.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first; Button extends TextView, so button labels are printed too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
