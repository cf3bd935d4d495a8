/*
 * Feeds synthetic touch sequences to a TouchGestureHandler whose four scroll callbacks each record
 * a direction and a distance in one shared list. Tests then compare that list against the calls
 * they expect. Each event the touch helper sends is 10 ms later than the one before. drag sends a
 * down at the first point, a move at each later point and an up at the last point.
 */
package com.fenrovex;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which scroll call a finger's move gives. */
@RunWith(RobolectricTestRunner.class)
public class TouchGestureHandlerTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * The four scroll callbacks are overridden to record each call, and the handler is built on
     * the application context.
     */
    private final TouchGestureHandler handler = new TouchGestureHandler(RuntimeEnvironment.getApplication()) {
        @Override
        public void onScrollLeft(Float distance) {
            calls.add("left " + distance);
        }

        @Override
        public void onScrollRight(Float distance) {
            calls.add("right " + distance);
        }

        @Override
        public void onScrollUp(Float distance) {
            calls.add("up " + distance);
        }

        @Override
        public void onScrollDown(Float distance) {
            calls.add("down " + distance);
        }
    };
    private long time;

    private void touch(int action, float x, float y) {
        // Each event is stamped 10 ms after the one before, so the events arrive in time order.
        time += 10;
        // onTouch is given no view, only the event.
        handler.onTouch(null, MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private List<String> drag(float... points) {
        touch(MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) touch(MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        // The up repeats the last point, so lifting the finger adds no extra move.
        touch(MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
        return calls;
    }

    @Test
    public void theLongerAxisPicksTheCallAndATieGoesVertical() {
        // Distances are measured from the down point at (100, 100). (140, 120) gives dx 40 and dy
        // 20, so right 40. (60, 100) gives left -40. (100, 140) gives dy 40, which is reported as
        // up. (100, 60) gives down -40. At (130, 130) dx and dy are both 30, and the tie goes
        // vertical, so up 30.
        drag(100, 100, 140, 120, 60, 100, 100, 140, 100, 60, 130, 130);
        assertEquals(Arrays.asList("right 40.0", "left -40.0", "up 40.0", "down -40.0", "up 30.0"), calls);
        // The handler's touch point follows the last event, the up at x 130.
        assertEquals(130, handler.getTouchPoint().x);
    }

    @Test
    public void stepsOfOnePixelOrLessAreIgnored() {
        // 131 and 131.5 each lie within 1 px of the point before, so neither gives a call; 133
        // then gives right 33, still measured from the down point at 100.
        drag(100, 100, 130, 100, 131, 100, 131.5f, 100, 133, 100);
        assertEquals(Arrays.asList("right 30.0", "right 33.0"), calls);
    }
}
