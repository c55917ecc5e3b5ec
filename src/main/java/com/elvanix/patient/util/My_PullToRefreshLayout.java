/*
 * Lays out header, content and footer as one stack shifted vertically by offset, and drives offset
 * both from touch and from a self-reposting animation. dispatchTouchEvent moves offset with the
 * finger and picks the state. On lift, release either starts a refresh or load-more, holding the
 * bar open and calling the listener, or springs back to zero. The caller must then call
 * refreshFinish, after which hider slides the bar back and mover resets the state to INIT once
 * offset reaches zero.
 */
package com.elvanix.patient.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvanix.patient.R;

/**
 * Pull-to-refresh layout with load-more. Its content is the child that implements My_Pullable
 * (or its only child); a child before it is the header and one after it the footer, and any that
 * is missing is made here as a line of text. Pulling the content down past the header's height
 * and letting go refreshes; pulling it up past the footer's height loads more. refreshFinish
 * ends either one: the result shows for a moment, then the bar slides away.
 */
public class My_PullToRefreshLayout extends ViewGroup {
    public interface OnRefreshListener {
        void onRefresh(My_PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(My_PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * The two RELEASE states mean a pull is past its threshold; REFRESHING and LOADING hold the
     * bar open; DONE shows the result until the bar has slid back.
     */
    private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3,
            LOADING = 4, DONE = 5;
    private int state = INIT;
    private OnRefreshListener listener;
    private View header, content, footer;
    private TextView headerText, footerText;
    /** Content offset: above 0 the header shows, below 0 the footer. */
    private float offset, target;
    private float lastY;
    /**
     * True once a move has shifted the content, meaning the layout owns the current gesture.
     */
    private boolean pulling;

    private final Runnable mover = new Runnable() {
        @Override
        public void run() {
            // Each frame covers a third of the remaining distance, but at least 4 pixels, and
            // snaps to the target when within one step. From 90 toward 0 the offset goes 60, 40,
            // 26.7, 17.8, 11.9, 7.9, 3.9, then 0.
            float step = Math.max(4, Math.abs(target - offset) / 3);
            offset = Math.abs(target - offset) <= step ? target : offset + Math.signum(target - offset) * step;
            requestLayout();
            if (offset != target) {
                postDelayed(this, 10);
            } else if (offset == 0 && state == DONE) {
                state = INIT;
                showTexts();
            }
        }
    };

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            moveTo(0);
        }
    };

    public My_PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh or a load-more; result 0 is success. */
    public void refreshFinish(int result) {
        // Calls in any other state, such as a second call or one before any refresh began, are
        // ignored.
        if (state == REFRESHING) {
            headerText.setText(result == 0 ? "刷新成功" : "刷新失败");
        } else if (state == LOADING) {
            footerText.setText(result == 0 ? "加载成功" : "加载失败");
        } else {
            return;
        }
        state = DONE;
        // The result text stays for 800 ms before the bar slides back; pulling is disabled while
        // the state is DONE.
        postDelayed(hider, 800);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the last child that implements My_Pullable as the content, or child 0 if none
        // does.
        int at = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof My_Pullable) {
                at = i;
            }
        }
        content = getChildAt(at);
        // The header is the child just before the content; when the content is first, a text bar
        // is inserted at index 0, which moves the content up by one index.
        header = at > 0 ? getChildAt(at - 1) : addBar(0);
        // indexOfChild is read again because adding a header changes the content's position; index
        // -1 appends the footer at the end.
        footer = indexOfChild(content) + 1 < getChildCount() ? getChildAt(indexOfChild(content) + 1) : addBar(-1);
        headerText = textOf(header, R.id.state_tv);
        footerText = textOf(footer, R.id.loadstate_tv);
        showTexts();
    }

    private View addBar(int index) {
        TextView tv = new TextView(getContext());
        // 15 dp of padding converted to pixels by the screen density; the bar's measured height is
        // also the pull threshold.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#666666"));
        addView(tv, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    private TextView textOf(View bar, int id) {
        View v = bar.findViewById(id);
        if (v instanceof TextView) {
            return (TextView) v;
        }
        // A supplied bar that has no TextView with that id and is not one itself gets a detached
        // TextView, so its text updates show nowhere instead of failing on null.
        return bar instanceof TextView ? (TextView) bar : new TextView(getContext());
    }

    private void showTexts() {
        headerText.setText(state == RELEASE_TO_REFRESH ? "释放立即刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
        footerText.setText(state == RELEASE_TO_LOAD ? "释放立即加载" : state == LOADING ? "正在加载..." : "上拉加载更多");
    }

    private void moveTo(float target) {
        this.target = target;
        removeCallbacks(mover);
        post(mover);
    }

    private boolean canPullDown() {
        // Content that is not My_Pullable falls back to the view's own scroll check: it can be
        // pulled down when it cannot scroll further up.
        return content instanceof My_Pullable ? ((My_Pullable) content).canPullDown() : !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return content instanceof My_Pullable ? ((My_Pullable) content).canPullUp() : !content.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pulling is only possible from INIT or a RELEASE state; during REFRESHING, LOADING and
        // DONE, moves pass straight to the children.
        boolean idle = state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger movement makes the content follow at half speed, so a
                // 100-pixel drag moves it 50.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (!idle) {
                    break;
                }
                // A pull already under way continues in its own direction, clamped at 0 so it
                // cannot cross into the other bar; a new pull only starts from rest, and only when
                // the content is at that edge.
                if (offset > 0 || (offset == 0 && dy > 0 && canPullDown())) {
                    offset = Math.max(0, offset + dy);
                } else if (offset < 0 || (offset == 0 && dy < 0 && canPullUp())) {
                    offset = Math.min(0, offset + dy);
                }
                // This also runs when a pull has returned to 0, so the state drops back to INIT
                // and the gesture stays with the layout.
                if (offset != 0 || pulling) {
                    // Past the bar's height the state asks for release: with a 50-pixel header,
                    // offset 60 gives RELEASE_TO_REFRESH and offset 40 gives INIT.
                    state = offset >= header.getMeasuredHeight() && offset > 0 ? RELEASE_TO_REFRESH
                            : -offset >= footer.getMeasuredHeight() && offset < 0 ? RELEASE_TO_LOAD : INIT;
                    showTexts();
                    // A running animation is stopped so that it does not fight the finger.
                    removeCallbacks(mover);
                    requestLayout();
                    if (!pulling) {
                        // The content stops its own gesture once the layout takes it over.
                        pulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A lift that ends a pull is consumed, so the children, already sent a cancel, do
                // not see it.
                if (pulling) {
                    pulling = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        // Without a listener, a release past the threshold just springs back.
        if (state == RELEASE_TO_REFRESH && listener != null) {
            state = REFRESHING;
            showTexts();
            // While refreshing, the content stays pushed down by exactly the header's height,
            // keeping the header fully visible.
            moveTo(header.getMeasuredHeight());
            // The state is set before the listener runs, so a listener that calls refreshFinish at
            // once is handled.
            listener.onRefresh(this);
        } else if (state == RELEASE_TO_LOAD && listener != null) {
            state = LOADING;
            showTexts();
            moveTo(-footer.getMeasuredHeight());
            listener.onLoadMore(this);
        } else {
            state = INIT;
            moveTo(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first, then the layout takes the content's size within the
        // parent's limits and measures the content again at exactly that size, so it fills the
        // layout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int w = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int h = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int o = (int) offset, w = r - l, h = b - t;
        // The header sits right above the content's top and the footer right below its bottom, all
        // moved together by offset; at offset 0 both lie outside the layout's own area.
        header.layout(0, o - header.getMeasuredHeight(), w, o);
        content.layout(0, o, w, o + h);
        footer.layout(0, o + h, w, o + h + footer.getMeasuredHeight());
    }
}
