/*
 * Touch listener that records a swipe direction for callers to read later. ACTION_DOWN stores the
 * start point and clears the result. Each ACTION_MOVE compares the current point with that start
 * and, once an axis passes MIN_DISTANCE, stores LR, RL, TB or BT. The horizontal axis is checked
 * first. Callers read the result through swipeDetected or getAction.
 */
package com.braveto.lifestyleindex.utils;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {
    private static final String logTag = "SwipeDetector";
    /**
     * Measured in the view's pixel coordinates from getX/getY; a move must exceed it strictly.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    private Action mSwipeDetected = Action.None;


    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }

    public enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Logs.v("ACTION_DOWN");
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                Logs.v("ACTION_MOVE");
                upX = event.getX();
                upY = event.getY();

                // Each delta is start minus current, so a rightward move is negative. For example,
                // down at x=50 and now at x=200 gives -150, recorded as LR.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE) {

                    // left or right
                    if (deltaX < 0) {
                        mSwipeDetected = Action.LR;
                        Logs.v("LR");
                        return true;
                    }
                    if (deltaX > 0) {
                        mSwipeDetected = Action.RL;
                        Logs.v("RL");
                        return true;
                    }
                } else

                    // vertical swipe detection
                    if (Math.abs(deltaY) > MIN_DISTANCE) {

                        // top or down
                        if (deltaY < 0) {
                            // Vertical swipes are recorded but return false, so the view's own
                            // touch handling still gets the event; horizontal swipes return true
                            // and consume it.
                            mSwipeDetected = Action.TB;
                            return false;
                        }
                        if (deltaY > 0) {
                            mSwipeDetected = Action.BT;
                            return false;
                        }
                    }
                // Moves under the threshold on both axes are also consumed.
                return true;
            }
        }

        // UP, CANCEL and other actions leave the recorded swipe as it is and are not consumed.
        return false;
    }

}
