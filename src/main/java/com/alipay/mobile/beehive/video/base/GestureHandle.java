/*
 * Turns a view's raw touch stream into tap and single-axis scroll callbacks on an
 * IGestureListener. DOWN records the start point and resets the gesture; MOVE marks it as moved
 * once it leaves a slop box scaled from the view size, fixes the axis on the first moved step and
 * reports each step; UP reports a click if it never moved or a scroll end if it did, and CANCEL
 * ends a scroll. lastX and lastY are refreshed after every event, so steps are measured between
 * consecutive events while slop is measured from the down point. Once discarded is set, every
 * event is swallowed with no callback.
 */
package com.alipay.mobile.beehive.video.base;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;

public class GestureHandle implements View.OnTouchListener {
    public IPlayerPlugin.IGestureListener gestureListener;

    /**
     * Position of the previous event, refreshed at the end of every onTouch call, so MOVE steps
     * are deltas from the last event, not from downPoint.
     */
    public int lastX;

    public int lastY;

    public boolean moved = false;

    // 1 为水平方向，-1 为垂直方向，0 为未确定
    public int direction = 0;

    /**
     * Holds only the latest step along the locked axis, not the total since DOWN.
     */
    public int distance = 0;

    public Point downPoint = new Point(0, 0);

    public Point currentPoint = new Point(0, 0);

    /**
     * When true, onTouch returns true with no callbacks; onTouch never resets it.
     */
    public boolean discarded = false;

    public GestureHandle(IPlayerPlugin.IGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public boolean onTouch(View v, MotionEvent event) {
        LogUtils.logDebug("GestureHandle", "onTouch, event=" + event);
        if (this.discarded) {
            LogUtils.logDebug("GestureHandle", "onTouch, discarded");
            return true;
        }
        // Only MOVE returns false, so the view's own touch handling also sees moves while the
        // other actions are reported as handled.
        boolean consumed = true;
        // Masking drops the pointer index bits so secondary-pointer actions match the POINTER_DOWN
        // and POINTER_UP cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.logDebug("GestureHandle", "onTouch, ACTION_DOWN");
                this.lastX = (int) event.getX();
                this.lastY = (int) event.getY();
                this.downPoint.x = this.lastX;
                this.downPoint.y = this.lastY;
                this.moved = false;
                this.direction = 0;
                this.distance = 0;
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.logDebug("GestureHandle", "onTouch, ACTION_UP");
                if (!this.moved) {
                    // The log shows screen coordinates, while the click point passed on uses
                    // view-local ones.
                    LogUtils.logInfo("GestureHandle", "postClickedEvent, (" + event.getRawX() + ", " + event.getRawY() + ")");
                    if (this.gestureListener != null) {
                        this.gestureListener.onClicked(new Point((int) event.getX(), (int) event.getY()));
                        break;
                    }
                } else if (this.gestureListener != null) {
                    this.gestureListener.onScrollEnd();
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                consumed = false;
                LogUtils.logDebug("GestureHandle", "onTouch, ACTION_MOVE");
                int disX = ((int) event.getX()) - this.downPoint.x;
                int disY = ((int) event.getY()) - this.downPoint.y;
                // Slop grows with the view, e.g. 1500 by 1000 px gives 10 and 10, so moving 11 px
                // right of downPoint sets moved; a view under 150 px wide gets 0, so any
                // horizontal movement counts.
                int touchSlopX = v.getWidth() / 150;
                int touchSlopY = v.getHeight() / 100;
                LogUtils.logDebug("GestureHandle", "disX=" + disX + ", disY=" + disY + ", touchSlopX=" + touchSlopX + ", touchSlopY=" + touchSlopY);
                if (Math.abs(disX) > touchSlopX || Math.abs(disY) > touchSlopY) {
                    this.moved = true;
                }
                // moved stays true until the next DOWN, so returning inside the slop box still
                // reports scrolling.
                if (this.moved) {
                    int stepX = ((int) event.getX()) - this.lastX;
                    int stepY = ((int) event.getY()) - this.lastY;
                    LogUtils.logDebug("GestureHandle", "stepX=" + stepX + ", stepY=" + stepY);
                    // The axis comes from the first moved step and ties go horizontal, e.g. a step
                    // of (5, -3) gives 1; it stays fixed until the next DOWN.
                    if (this.direction == 0) {
                        if (Math.abs(stepX) >= Math.abs(stepY)) {
                            this.direction = 1;
                        } else {
                            this.direction = -1;
                        }
                        if (this.gestureListener != null) {
                            this.gestureListener.onScrollStart(this.direction);
                        }
                    }
                    if (this.direction == 1) {
                        this.distance = stepX;
                    } else {
                        this.distance = stepY;
                    }
                    if (this.gestureListener != null) {
                        this.currentPoint.x = (int) event.getX();
                        this.currentPoint.y = (int) event.getY();
                        Point delta = new Point();
                        // Jitter is cut only from the deltas sent to the listener, not from
                        // distance: a horizontal step of (2, 5) gives distance 2 but delta (0, 5).
                        if (Math.abs(stepX) < 3) {
                            stepX = 0;
                        }
                        delta.x = stepX;
                        if (Math.abs(stepY) < 2) {
                            stepY = 0;
                        }
                        delta.y = stepY;
                        this.gestureListener.onScroll(this.direction, this.distance, this.downPoint, delta.x, delta.y);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL /*3*/:
                LogUtils.logDebug("GestureHandle", "onTouch, ACTION_CANCEL");
                // A parent that takes over the gesture sends CANCEL in place of UP: a scroll
                // still ends, but it is no click.
                if (this.moved && this.gestureListener != null) {
                    this.gestureListener.onScrollEnd();
                }
                break;
            // Extra fingers are only logged; getX below still reads the first pointer, which feeds
            // lastX and lastY.
            case MotionEvent.ACTION_POINTER_DOWN /*5*/:
                LogUtils.logDebug("GestureHandle", "onTouch, ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_UP /*6*/:
                LogUtils.logDebug("GestureHandle", "onTouch, ACTION_POINTER_UP");
                break;
        }
        // Runs for every action, including UP and CANCEL, so a following gesture always starts
        // from a fresh DOWN position.
        this.lastX = (int) event.getX();
        this.lastY = (int) event.getY();
        return consumed;
    }
}
