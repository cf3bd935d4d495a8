package com.fenrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under a round: how a path is drawn, and the caps on grid size and difficulty. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleStateTest {
    private PuzzleState view;

    @Before
    public void launch() {
        Robolectric.buildActivity(GameActivity.class).setup();
        view = GameState.getGameView();
    }

    /** Hands out the given numbers in turn, then random ones. */
    private static class Script extends Random {
        private final int[] numbers;
        private int used;

        Script(int... numbers) {
            this.numbers = numbers;
        }

        @Override
        public int nextInt(int bound) {
            return used < numbers.length ? numbers[used++] : super.nextInt(bound);
        }
    }

    @Test
    public void pathGenerationRedrawsMovesOffTheBorderAndBackOntoAUsedCell() {
        // Start at cell 0, a corner: left (4), back a row (3) and down a layer (5) are blocked,
        // right (1) goes to 1; then left (4) would reuse cell 0, and forward a row (0) goes to 4.
        Script script = new Script(0, 0, 4, 3, 5, 1, 4, 0);
        view.random = script;
        view.startGame(true);
        assertEquals(8, script.used);
        assertArrayEquals(new int[] {0, 1, 4}, Arrays.copyOf(view.pathIndex, 3));
    }

    @Test
    public void difficultyAndGridSizeAreCapped() {
        view.setDifficulty(9);
        assertEquals(4, view.difficulty);
        view.setDifficulty(0);
        assertEquals(1, view.difficulty);

        view.difficulty = 9;
        view.limitDifficulty();
        assertEquals(9, view.difficulty);
        view.maxGridSize = 2;
        view.limitDifficulty();
        assertEquals(7, view.difficulty);

        view.maxGridSize = 5;
        view.startGame(true);
        assertEquals(3, view.maxGridSize);
        assertEquals(4, view.difficulty);
    }
}
