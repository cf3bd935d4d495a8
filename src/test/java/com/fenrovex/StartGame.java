/*
 * Runs the app the way a launcher would and prints what its screen shows, without asserting
 * anything. It resolves the package's launch intent and builds whichever activity that intent
 * names. It then lets three seconds of timers run and prints each text drawn on the last posted
 * frame, followed by each options menu title.
 */
package com.fenrovex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.Menu;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its launcher does and prints what the screen shows:
 * mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenrovex");
        // asSubclass throws a ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast assumes that the launcher is GameActivity; any other class fails here.
        GameActivity game = (GameActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Three seconds of idling lets the view post at least one frame; before that,
        // getPostedCanvas returns null.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        ShadowDisplaySurface surface = Shadow.extract(GameState.getGameView());
        ShadowCanvas frame = Shadow.extract(surface.getPostedCanvas());
        System.out.println("Drawn on the last frame:");
        // ShadowCanvas keeps each drawText call, so the printed lines follow the order of drawing.
        for (int i = 0; i < frame.getTextHistoryCount(); i++) {
            System.out.println("  " + frame.getDrawnTextEvent(i).text);
        }
        Menu menu = game.menu;
        System.out.println("Options menu:");
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
    }
}
