package com.midabex.homebuh.lists;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A list that reacts to horizontal swipes: the activity feeds its touch events to the fragment's
 * gestureDetector, whose listener turns a fast horizontal fling into onSwipeLeft/onSwipeRight.
 */
public class SwipeableFragment extends TransactionListFragment2 {

    /** A fling must cover this distance (px) and speed (px/s), mostly horizontally. */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    public static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /** The list the swipes go to. */
        public TransactionListFragment2 fragment;

        public SwipeGestureListener(TransactionListFragment2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (fragment == null || e1 == null || e2 == null) {
                return false;
            }
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH
                    || Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
                return false;
            }
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                return fragment.onSwipeLeft();
            }
            if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                return fragment.onSwipeRight();
            }
            return false;
        }
    }
}
