/*
 * Stand-in for the device's display surface, which Robolectric does not have: a shadow of
 * SurfaceView whose holder hands out a valid Surface, a new Canvas on each lockCanvas, and keeps
 * the last canvas posted, so that a run can read what the view drew.
 */
package com.fenrovex;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
    private final DisplayHolder holder = new DisplayHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The canvas of the last frame posted, or null before the first. */
    public Canvas getPostedCanvas() {
        return holder.posted;
    }

    static class DisplayHolder extends FakeSurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0));
        private Canvas posted;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted = canvas;
        }
    }
}
