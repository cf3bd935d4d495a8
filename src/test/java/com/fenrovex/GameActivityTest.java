/*
 * Drives GameActivity end to end the way a user would: menu selections, dialog buttons, taps and
 * drags, with the main looper's clock advanced to run the game's timers. Each test builds a fresh
 * activity, then reads the PuzzleState view that GameState hands out, along with the texts drawn
 * on the last frame the view posted. Helpers build on each other. startRound selects New and
 * confirms it. toAnswerPhase seeds the path and waits for the answer prompt. tapPathCell turns a
 * path step into a screen point through pathPoints. Many assertions read static PuzzleState fields
 * next to the view's own fields.
 */
package com.fenrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToneGenerator;

/** The app's jobs, each through GameActivity as Robolectric builds it, with the surface stand-in on. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity game;
    /**
     * Taken after setup so that each test works on the view this test's activity built.
     */
    private PuzzleState view;

    @Before
    public void launch() {
        // setup runs the activity through create, start and resume, so the view and menu exist
        // before any test body runs.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = GameState.getGameView();
    }

    /**
     * Runs every task the main looper has due within the given number of seconds, which is how the
     * game's timers tick in a test.
     */
    private static void seconds(int count) {
        ShadowLooper.idleMainLooper(count, TimeUnit.SECONDS);
    }

    /**
     * Asserts that the activity handles the item, then runs whatever that handling posted, such as
     * a dialog or a started screen.
     */
    private void select(int item) {
        assertTrue(game.onOptionsItemSelected(game.menu.findItem(item)));
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        // Assumes that the most recently shown dialog is an AlertDialog; the cast fails otherwise.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        // The click is followed by an idle so that work the button's listener posts has run before
        // the test reads any state.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Texts drawn on the last frame the view posted. */
    private List<String> drawn() {
        // The view's shadow is a ShadowDisplaySurface, which keeps the canvas of the last frame
        // unlocked and posted; callers let at least one frame be posted first.
        ShadowDisplaySurface surface = Shadow.extract(view);
        ShadowCanvas frame = Shadow.extract(surface.getPostedCanvas());
        List<String> texts = new ArrayList<>();
        // ShadowCanvas records each drawText call in order, so this list holds every string drawn
        // on that frame, in drawing order.
        for (int i = 0; i < frame.getTextHistoryCount(); i++) {
            texts.add(frame.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private void startRound() {
        select(R.id.action_new);
        // Confirming with the positive button is what starts the round; the negative button leaves
        // the game unstarted.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** A round on a fixed path, whose two cells to find lie on faces that end up visible. */
    private void toAnswerPhase() {
        // Seed 2 makes the generated path the same on every run, so the face checks at the end of
        // this helper hold every time.
        view.random = new Random(2);
        // A one-second memorize time keeps the wait for the answer phase short.
        view.setMemorizeTime(1);
        startRound();
        // Polls at most 30 seconds for the answer prompt; if it never appears, the loop still ends
        // and the input assertion below fails.
        for (int i = 0; i < 30 && !"\u00a1INDIQUE EL CAMINO!".equals(PuzzleState.statusMessage); i++) {
            seconds(1);
        }
        // Taps can only be scored once input is on, and the cells of steps 1 and 2 must sit on
        // visible faces so tapPathCell can reach them.
        assertEquals(1, PuzzleState.inputEnabled);
        assertEquals(1, view.visibleFaces[view.stepType[1]]);
        assertEquals(1, view.visibleFaces[view.stepType[2]]);
    }

    private void touch(int action, float x, float y) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; both times
        // are zero here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(float x, float y) {
        // A down and an up at the same point make a tap rather than a scroll.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the middle of the path's cell at the given step. */
    private void tapPathCell(int step) {
        // pathIndex maps a step to a cell number, and pathPoints[corner][cell] holds that cell's
        // screen x and y at each of its four corners.
        int cell = view.pathIndex[step];
        float x = 0, y = 0;
        for (int corner = 0; corner < 4; corner++) {
            // Summing quarters of the four corners gives the centre; corners at x 0, 10, 10 and 0
            // give 0 + 2.5 + 2.5 + 0 = 5.
            x += view.pathPoints[corner][cell][0] / 4;
            y += view.pathPoints[corner][cell][1] / 4;
        }
        tap(x, y);
    }

    private <T extends Activity> T startedScreen(Class<T> screen) {
        // The next started intent must name the expected class, and the screen is built from that
        // intent so it sees any extras the game put in it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void type(EditText field, int keyCode) {
        // Only a key-down event is sent, which is enough to reach the field's key handling.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Empties each field of a settings screen, as the soft keyboard may, then presses delete in it. */
    private static void emptyEachField(Activity settings) {
        // These are the four settings fields: grid size, difficulty, memorize time and answer
        // time.
        for (int field : new int[] {R.id.subCubos, R.id.dificultad, R.id.memoTime, R.id.resolTime}) {
            EditText input = (EditText) settings.findViewById(field);
            // Clearing the text first means the delete key is handled with an empty field, so the
            // later assertions show what an empty field does to each setting.
            input.setText("");
            type(input, KeyEvent.KEYCODE_DEL);
        }
    }

    @Test
    public void startBuildsThePuzzleViewAfterLayoutAndTurnsTheCubeBeforeARound() {
        // Resolves the launcher entry of the package and checks that it points at GameActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenrovex");
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        LinearLayout canvas = (LinearLayout) game.findViewById(R.id.linearcanvas);
        // The canvas layout holds exactly one child, and it is the puzzle view that GameState
        // hands out.
        assertEquals(1, canvas.getChildCount());
        assertSame(view, canvas.getChildAt(0));

        // The seed is set before any timer runs, so the idle turning below is the same on every
        // run.
        view.random = new Random(1);
        seconds(2);
        assertTrue(drawn().contains("\u00a1Presione NUEVO para comenzar!"));
        // The matrix is copied because it changes in place; keeping only a reference to it would
        // always compare equal.
        float[][] before = copy(view.model.transform);
        seconds(1);
        // With no round started, one more second changes the transform, so the cube turns while
        // the game waits.
        assertFalse(Arrays.deepEquals(before, view.model.transform));
    }

    private static float[][] copy(float[][] matrix) {
        // Each row is cloned separately, since matrix.clone() alone would share the rows with the
        // original.
        float[][] copy = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) copy[i] = matrix[i].clone();
        return copy;
    }

    @Test
    public void newPathAsksInTheGamesLanguageAndOkStartsARoundOnAConnectedPath() {
        select(R.id.action_new);
        assertEquals("\u00bfUn nuevo recorrido?", message(dialog()));
        // Cancelling leaves the game unstarted and its game-over flag set to 1.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        seconds(1);
        assertTrue(view.notStarted);
        assertEquals(1, PuzzleState.gameOverFlag);

        // A difficulty of 4 gives the path length that the loop below checks step by step.
        view.difficulty = 4;
        startRound();
        seconds(1);
        assertTrue(drawn().contains("\u00a1MEMORIZA EL RECORRIDO!"));
        int n = view.gridSize;
        HashSet<Integer> cells = new HashSet<>();
        for (int step = 0; step < view.difficulty; step++) {
            // Every step's cell must lie inside the n×n×n cube and appear only once on the path.
            int cell = view.pathIndex[step];
            assertTrue(cell >= 0 && cell < n * n * n);
            assertTrue("cell used twice", cells.add(cell));
            if (step > 0) {
                int before = view.pathIndex[step - 1];
                // A cell number holds x = cell % n, y = cell / n % n and z = cell / (n·n); with n
                // = 3, cell 14 is (2, 1, 1). A Manhattan distance of 1 means the two cells differ
                // by one in exactly one axis.
                int distance = Math.abs(cell % n - before % n) + Math.abs(cell / n % n - before / n % n)
                        + Math.abs(cell / (n * n) - before / (n * n));
                assertEquals("step " + step + " is not next to the one before", 1, distance);
            }
        }
    }

    @Test
    public void answerScoresATapInTheNextCellAndTheLastOneWins() {
        toAnswerPhase();
        // A tap at (1, 1) lands off the next cell, so the score stays 0 and the last tone played
        // lasts 150 ms.
        tap(1, 1);
        assertEquals(0, PuzzleState.score.intValue());
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertEquals(150, tones.get(tones.size() - 1).duration().toMillis());

        // Step 0 is where the path starts, so step 1 is the first cell the player has to find.
        tapPathCell(1);
        assertEquals(1, PuzzleState.score.intValue());
        assertTrue(drawn().contains("\u00a1BIEN..SIGUIENTE!"));
        // The path in this round ends at step 2, so finding it scores 2 and wins the round.
        tapPathCell(2);
        assertEquals(2, PuzzleState.score.intValue());
        assertTrue(drawn().contains("\u00a1CONSEGUIDO!"));
        assertEquals(1, PuzzleState.gameWon);
    }

    @Test
    public void theTouchAfterThirtyRecordedOnesEndsTheRound() {
        toAnswerPhase();
        // Tapping step 2 before step 1 is out of order, so each tap scores nothing, yet every one
        // of them raises attemptCount.
        for (int touches = 1; touches <= 30; touches++) {
            tapPathCell(2);
            assertEquals(touches + 1, PuzzleState.attemptCount);
        }
        assertEquals(0, PuzzleState.score.intValue());
        // Even though step 1 is the correct next cell, the touch after thirty recorded ones scores
        // nothing and ends the round.
        tapPathCell(1);
        assertEquals(0, PuzzleState.score.intValue());
        assertTrue(drawn().contains("\u00a1M\u00c1XIMOS INTENTOS!"));
        assertEquals(1, PuzzleState.gameOverFlag);
    }

    @Test
    public void secondTimerRunsMemorizeHideAnswerThenTimeOver() {
        view.random = new Random(2);
        // With memorize time 2 and answer time 3, the phases below count down from those numbers.
        view.setMemorizeTime(2);
        view.setShowDuration(3);
        startRound();
        List<String> phases = new ArrayList<>();
        // The status and seconds are sampled once per second for 20 seconds, keeping only changes,
        // so the list shows the order of the phases whatever their length.
        for (int i = 0; i < 20; i++) {
            seconds(1);
            String phase = PuzzleState.statusMessage + " " + PuzzleState.displaySeconds;
            if (phases.isEmpty() || !phases.get(phases.size() - 1).equals(phase)) phases.add(phase);
        }
        assertEquals(Arrays.asList(
                "\u00a1MEMORIZA EL RECORRIDO! 2", "\u00a1MEMORIZA EL RECORRIDO! 1", "\u00a1MEMORIZA EL RECORRIDO! 0",
                "\u00a1Espere un momento! 3",
                "\u00a1INDIQUE EL CAMINO! 3", "\u00a1INDIQUE EL CAMINO! 2", "\u00a1INDIQUE EL CAMINO! 1",
                "\u00a1INDIQUE EL CAMINO! 0", "\u00a1FINALIZ\u00d3 EL TIEMPO! 0"), phases);
        // elapsedTicks counts the timer ticks the round ran before time ran out.
        assertEquals(8, PuzzleState.elapsedTicks.intValue());
        assertTrue(drawn().contains("\u00a1FINALIZ\u00d3 EL TIEMPO!"));
    }

    @Test
    public void aScrollTurnsTheCubeItsWayUntilTheFingerLifts() {
        startRound();
        float before = view.model.angleX, beforeY = view.model.angleY;
        // The finger goes down and then moves 60 px down the screen.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 160);
        // Ten milliseconds is enough for the turn that the scroll posts to run.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // The change is brought into 0 to 360, so that a wrap at a full turn still reads as a
        // forward turn; for example, a change of -10 gives (-10 + 360) % 360 = 350.
        float turned = ((view.model.angleX - before) % 360 + 360) % 360;
        assertTrue("turned " + turned, turned > 0 && turned < 180);
        // A vertical drag turns the cube about X only, so angleY stays the same.
        assertEquals(beforeY, view.model.angleY, 0f);
        touch(MotionEvent.ACTION_UP, 100, 160);
        float lifted = view.model.angleX;
        // Once the finger lifts, further idling leaves angleX where it was.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(lifted, view.model.angleX, 0f);
    }

    @Test
    public void repeatRestartsTheRoundOnTheSamePathWithTheScoreAtZero() {
        toAnswerPhase();
        // The path is cloned because pathIndex can be rewritten in place when a new round starts.
        int[] path = view.pathIndex.clone();
        tapPathCell(1);
        assertEquals(1, PuzzleState.score.intValue());
        // Repeat sets the score back to 0 and shows the memorize phase again on the same path.
        select(R.id.action_rep);
        assertEquals(0, PuzzleState.score.intValue());
        seconds(1);
        assertTrue(drawn().contains("\u00a1MEMORIZA EL RECORRIDO!"));
        assertArrayEquals(path, view.pathIndex);
    }

    /** The first tap on the radio button turns its feature on, the second unchecks it and turns it off. */
    private void assertToggles(int button, IntSupplier feature) {
        // A RadioButton cannot normally be unchecked by a click, so the second assertion relies on
        // the game's own click handling.
        RadioButton radio = (RadioButton) game.findViewById(button);
        radio.performClick();
        assertTrue(radio.isChecked());
        assertEquals(1, feature.getAsInt());
        radio.performClick();
        assertFalse(radio.isChecked());
        assertEquals(0, feature.getAsInt());
    }

    @Test
    public void helpPathTogglesTheNextCellHint() {
        assertToggles(R.id.helpPath, () -> view.hintMode);
    }

    @Test
    public void compareTogglesTheTouchedCellsWithTheirNumbers() {
        assertToggles(R.id.compara, () -> view.showPoints);
    }

    @Test
    public void settingsKeysChangeTheLiveGameAndOkCloses() {
        select(R.id.action_ajus);
        Adjust settings = startedScreen(Adjust.class);
        EditText size = (EditText) settings.findViewById(R.id.subCubos);
        // Typing 7 into the size field leaves 3, both in the view and in the field, so the grid
        // size is capped at 3; the next key, 2, sets the size to 2.
        type(size, KeyEvent.KEYCODE_7);
        assertEquals(3, view.maxGridSize);
        assertEquals("3", size.getText().toString());
        type(size, KeyEvent.KEYCODE_2);
        assertEquals(2, view.maxGridSize);

        type((EditText) settings.findViewById(R.id.dificultad), KeyEvent.KEYCODE_2);
        assertEquals(3, view.difficulty);
        EditText memorize = (EditText) settings.findViewById(R.id.memoTime);
        // Keys append to the field, so 5 and then 3 give 53.
        type(memorize, KeyEvent.KEYCODE_5);
        type(memorize, KeyEvent.KEYCODE_3);
        assertEquals(53, PuzzleState.memorizeTime);
        type((EditText) settings.findViewById(R.id.resolTime), KeyEvent.KEYCODE_8);
        assertEquals(8, PuzzleState.showDuration);
        // Emptying each field of this screen leaves every live setting as it was.
        emptyEachField(settings);
        assertEquals(2, view.maxGridSize);
        assertEquals(3, view.difficulty);
        assertEquals(53, PuzzleState.memorizeTime);
        assertEquals(8, PuzzleState.showDuration);

        ((Button) settings.findViewById(R.id.OkButton)).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void englishReturnsResultTwoAndTurnsMenuDialogsAndScreensEnglish() {
        select(R.id.action_lang);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        // The language screen is started for a result with request code 1.
        assertEquals(1, request.requestCode);
        Language language = Robolectric.buildActivity(Language.class, request.intent).setup().get();
        language.findViewById(R.id.English).performClick();
        assertTrue(language.isFinishing());
        // Choosing English finishes the screen with result code 2 and sets the view's english flag
        // at once.
        assertEquals(2, shadowOf(language).getResultCode());
        assertTrue(view.english);
        // The result is handed back to the game, which then shows its menu titles in English;
        // positions 0 and 6 hold New and Exit.
        shadowOf(game).receiveResult(request.intent, 2, shadowOf(language).getResultIntent());
        assertEquals("New", game.menu.getItem(0).getTitle().toString());
        assertEquals("Exit", game.menu.getItem(6).getTitle().toString());

        select(R.id.action_new);
        assertEquals("A new path?", message(dialog()));
        select(R.id.action_ajus);
        // The English settings screen is a different class; emptying its fields gives grid size 3,
        // memorize time 15 and answer time 30.
        emptyEachField(startedScreen(Adjuste.class));
        assertEquals(3, view.maxGridSize);
        assertEquals(15, PuzzleState.memorizeTime);
        assertEquals(30, PuzzleState.showDuration);
    }

    @Test
    public void aboutShowsTheAuthorInTheGamesLanguageAndOkCloses() {
        select(R.id.action_about);
        AlertDialog about = dialog();
        // The about dialog's message opens with the author line.
        assertTrue(message(about).startsWith("Autor: Jane Doe"));
        click(about, DialogInterface.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
    }

    @Test
    public void helpOpensTheManualWithItsToolbarAsActionBarAndUpShown() {
        select(R.id.action_help);
        CUManualSpanish manual = startedScreen(CUManualSpanish.class);
        ActionBar bar = manual.getSupportActionBar();
        // The DISPLAY_HOME_AS_UP bit must be set, and the toolbar must show a navigation icon.
        assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertNotNull(((Toolbar) manual.findViewById(R.id.toolbar)).getNavigationIcon());
    }

    @Test
    public void exitKillsTheProcess() {
        select(R.id.action_exit);
        // ShadowProcess records a kill of the app's own pid instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void finishDialogClosesOnlyThroughItsButtons() {
        // After one second the view reports paused, and this is the state the dialog's positive
        // button clears.
        seconds(1);
        assertTrue(view.paused);
        game.exitDialog.show(game.getFragmentManager(), "finish");
        ShadowLooper.idleMainLooper();
        AlertDialog finish = (AlertDialog) game.exitDialog.getDialog();
        // Neither the back key nor a touch far outside the dialog dismisses it; only its buttons
        // close it.
        finish.onBackPressed();
        finish.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -500, -500, 0));
        assertTrue(finish.isShowing());
        click(finish, DialogInterface.BUTTON_POSITIVE);
        assertFalse(finish.isShowing());
        assertTrue(game.exitDialog.confirmed);
        assertFalse(view.paused);

        game.exitDialog.show(game.getFragmentManager(), "finish");
        ShadowLooper.idleMainLooper();
        click((AlertDialog) game.exitDialog.getDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.exitDialog.cancelled);
        // After the negative button the dialog may already be gone, so the null check comes before
        // isShowing.
        assertFalse(game.exitDialog.getDialog() != null && game.exitDialog.getDialog().isShowing());
    }
}
