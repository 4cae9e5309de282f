/*
 * Turns an ImageView into a draggable floating button inside a RelativeLayout. The listener keeps
 * the finger's and the view's positions from the last down event, moves the view by the finger's
 * offset once that offset passes the touch slop, and on release calls the given click listener
 * only if no drag happened. It consumes every event, so the image's own click handling never runs.
 */
package com.altelio.povertyalleviation.utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Makes an image follow a dragging finger inside its layout; a tap without a drag clicks it.
 */
public class FloatDragView {

    public static void addFloatDragView(ImageView imageView, Activity activity, final RelativeLayout parent, final View.OnClickListener onClickListener) {
        final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        imageView.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state: the finger's raw down position, the view's position at that
            // moment, and whether this gesture has become a drag.
            private float downX, downY, startX, startY;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because event coordinates relative to
                        // the view would shift as the view itself moves.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = v.getX();
                        startY = v.getY();
                        dragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once past the slop, the gesture stays a drag until the next down. With a
                        // slop of 8, an offset of (3,4) has length 5 and moves nothing, while
                        // (6,8) has length 10 and starts the drag.
                        if (dragged || Math.hypot(dx, dy) > touchSlop) {
                            dragged = true;
                            // The clamp keeps the view within the parent. With a parent 1080 wide
                            // and a view 200 wide the maximum is 880, so a start of 850 plus an
                            // offset of 100 lands at 880.
                            v.setX(inside(startX + dx, parent.getWidth() - v.getWidth()));
                            v.setY(inside(startY + dy, parent.getHeight() - v.getHeight()));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragged) {
                            onClickListener.onClick(v);
                        }
                        break;
                }
                // Returning true for ACTION_DOWN is what keeps the move and up events coming to
                // this listener.
                return true;
            }
        });
    }

    /**
     * If the view is larger than the parent, max is negative and the result is 0. For example, max
     * -50 with position 10 gives min -50, and then 0.
     */
    private static float inside(float position, int max) {
        return Math.max(0, Math.min(position, max));
    }
}
