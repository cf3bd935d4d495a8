package com.fenrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.LinearLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's jobs, each through GameActivity as Robolectric builds it. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity game;
    private PuzzleState view;

    @Before
    public void launch() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = GameState.getGameView();
    }

    @Test
    public void startBuildsThePuzzleViewAfterLayout() {
        LinearLayout canvas = (LinearLayout) game.findViewById(R.id.linearcanvas);
        assertEquals(1, canvas.getChildCount());
        assertSame(view, canvas.getChildAt(0));
    }
}
