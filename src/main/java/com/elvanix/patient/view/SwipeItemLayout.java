/*
 * The row scrolls itself horizontally. scrollX 0 shows the content, and scrollX equal to the
 * menu's width shows the whole menu, which is laid out just past the content's right edge. onSwipe
 * turns the touch stream its owner feeds in into scrollTo calls and, on release, starts a Scroller
 * toward one end. computeScroll then steps that Scroller on each redraw. The open flag records the
 * target of the last animation, not the position during a drag.
 */
package com.elvanix.patient.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Scroller;

/**
 * List row made of a content view and a menu view laid out to its right. Swiping left scrolls
 * the row to reveal the menu; a release past half the menu's width opens it, otherwise it closes.
 * The interpolators (null for the default) shape the close and open animations.
 */
public class SwipeItemLayout extends ViewGroup {
    private final View contentView;
    private final View menuView;
    private final Interpolator closeInterpolator;
    private final Interpolator openInterpolator;
    /**
     * A new Scroller is made for each animation so that each can use its own interpolator. It is
     * null until the first animation.
     */
    private Scroller scroller;
    private boolean open;
    private float downX;
    private int downScrollX;

    public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
                           Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentView);
        addView(menuView);
    }

    public boolean isOpen() {
        return open;
    }

    /** Follows a gesture given in any fixed coordinates (the list's). */
    public boolean onSwipe(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Remembering the scroll at touch-down lets a drag continue from a half-open row.
                // Stopping a running animation keeps it from fighting the finger.
                downScrollX = getScrollX();
                if (scroller != null) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left raises x, which is clamped to [0, menu width]. With a 200
                // px menu, downScrollX 0 and a touch-down at 300, a finger now at 180 gives x =
                // 120.
                int x = downScrollX + (int) (downX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuView.getWidth(), x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 200 px menu, a release at scrollX 101 opens the menu and one at 100
                // closes it.
                if (getScrollX() > menuView.getWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
        }
        return true;
    }

    public void smoothOpenMenu() {
        open = true;
        smoothTo(menuView.getWidth(), openInterpolator);
    }

    public void smoothCloseMenu() {
        open = false;
        smoothTo(0, closeInterpolator);
    }

    private void smoothTo(int target, Interpolator interpolator) {
        scroller = new Scroller(getContext(), interpolator);
        // Animates from the current scroll over a fixed 300 ms, so a release mid-drag or
        // mid-animation starts from where the row is.
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the scroll has finished, which ends the chain of
        // redraws.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int h = contentView.getMeasuredHeight();
        // The menu takes its own width but is forced to the content's height.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // The row measures as wide as the content alone, so the menu lies outside its bounds until
        // the row is scrolled.
        setMeasuredDimension(contentView.getMeasuredWidth(), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        contentView.layout(0, 0, w, h);
        menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
    }
}
