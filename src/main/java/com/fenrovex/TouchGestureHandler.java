/*
 * Turns raw touches on a view into single-direction scroll callbacks. onTouch stores the touch
 * position in a reused Point, calls handleTouch, then feeds the event to a GestureDetector. The
 * detector's listener classifies each scroll step by whichever of the total x or y movement is
 * larger. It then calls one of the four empty onScroll hooks, which subclasses override.
 */
package com.fenrovex;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/* This is the super class for touch listeners of views that need to handle single touch scrolling gestures
* It will listen for up/down/left/right gestures on the view, and calls the onScrollXXX method
* based on the type of gesture. Subclasses should override the onXXX methods to create their
* behavior.
*/
public class TouchGestureHandler implements View.OnTouchListener{
    private final GestureDetector gestureDetector;
    Point touchPoint;
    float touchX, touchY;

    public TouchGestureHandler(Context context){
        gestureDetector = new GestureDetector(context,new ScrollGestureListener());
        touchPoint = new Point();
    }

    /**
     * Returns the live Point that onTouch overwrites on every event, not a copy.
     */
    public Point getTouchPoint(){
        return touchPoint;
    }

    public void onScrollLeft(Float distance){
    }
    public void onScrollRight(Float distance){
    }
    public void onScrollUp(Float distance){
    }
    public void onScrollDown(Float distance){
    }

    public void handleTouch (MotionEvent e){ }

    private final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY){
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Movement must exceed one pixel both since the gesture began and in this
                    // step. For example, with a start of (100,200) and a current point of
                    // (40,210), diffX is -60 and diffY is 10, so x wins and onScrollLeft(-60) is
                    // called.
                    if (Math.abs(diffX) > 1 && Math.abs(distanceX) > 1) {
                        if (diffX > 0) {
                            onScrollRight(diffX);
                        } else {
                            onScrollLeft(diffX);
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 1 && Math.abs(distanceY) > 1) {
                        if (diffY > 0) {
                            // A positive diffY means the pointer moved to a larger y, and it goes
                            // to onScrollUp; the passed values are signed.
                            onScrollUp(diffY);
                        } else {
                            onScrollDown(diffY);
                        }
                    }
                }
                result = true;

            } catch (Exception exception){
                // Any exception is printed, and false is returned for this step.
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes onTouch consume ACTION_DOWN, so the view keeps receiving the
            // rest of the gesture.
            return true;
        }

    }
    @Override
    public boolean onTouch(View v, MotionEvent event){
        touchX=event.getX();
        touchY=event.getY();
        touchPoint.x = (int) touchX;
        touchPoint.y = (int) touchY;
        handleTouch(event);
        return gestureDetector.onTouchEvent(event);
    }
}
