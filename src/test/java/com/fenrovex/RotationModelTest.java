package com.fenrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Turns, scale and projection of the cube's 18 points. */
public class RotationModelTest {
    private static final float NEAR = 1e-3f;

    /** The perspective divide of computeSegment for a point at depth z. */
    private static float seen(float coordinate, float z) {
        return coordinate * 1000000f / (z + 1000000f);
    }

    @Test
    public void laterTurnsApplyAboutTheFixedAxes() {
        RotationModel model = new RotationModel();
        model.rotateX(90);
        model.rotateY(90);
        // Point 2, (50, -50, 50): X turns it to (50, -50, -50), then Y about the fixed axis to
        // (-50, -50, -50); about the cube's own turned axes it would end at (50, 50, -50).
        float[] point = model.computeSegment(2);
        assertArrayEquals(new float[] {seen(-50, -50), seen(-50, -50), 1, -50, 0}, point, NEAR);
    }

    @Test
    public void scaleStretchesEachAxis() {
        RotationModel model = new RotationModel();
        model.scale(2, 3, 4);
        float[] point = model.computeSegment(2);
        assertArrayEquals(new float[] {seen(100, 200), seen(-150, 200), 1, 200, 0}, point, NEAR);
        // A later half turn about X keeps x and the scale, and only flips y and z.
        model.rotateX(180);
        point = model.computeSegment(2);
        assertArrayEquals(new float[] {seen(100, -200), seen(150, -200), 1, -200, 0}, point, NEAR);
    }

    @Test
    public void anglesWrapToZeroAtAFullTurn() {
        RotationModel model = new RotationModel();
        for (int i = 0; i < 89; i++) {
            model.rotateX(4);
            model.rotateY(-4);
        }
        assertEquals(356, model.angleX, 0);
        assertEquals(-356, model.angleY, 0);
        model.rotateX(4);
        model.rotateY(-4);
        assertEquals(0, model.angleX, 0);
        assertEquals(0, model.angleY, 0);
    }

    @Test
    public void pointsTakenInOrderJoinIntoTheEdgeSegments() {
        RotationModel model = new RotationModel();
        float[][] seen = new float[18][];
        for (int i = 0; i < 18; i++) seen[i] = model.computeSegment(i);
        // Edge 0 runs from point 0 to point 1, edge 1 from point 1 to point 2.
        assertArrayEquals(new float[] {seen[0][0], seen[0][1]}, model.segments[0][0], 0);
        assertArrayEquals(new float[] {seen[1][0], seen[1][1]}, model.segments[0][1], 0);
        assertArrayEquals(new float[] {seen[1][0], seen[1][1]}, model.segments[1][0], 0);
        assertArrayEquals(new float[] {seen[2][0], seen[2][1]}, model.segments[1][1], 0);
        assertArrayEquals(new float[] {seen[17][0], seen[17][1]}, model.segments[11][1], 0);
        assertEquals(0, seen[0][2], 0);
    }
}
