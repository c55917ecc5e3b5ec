/*
 * A ListView that combines three gestures: a pull-down refresh header, a load-more footer shown
 * when scrolling stops at the bottom, and horizontal swiping of SwipeItemLayout rows to open their
 * menus. onScroll records the visible range that both the pull logic and the load-more check read.
 * onTouchEvent records the down point and, on the first move, decides whether the gesture is
 * horizontal or vertical. It forwards horizontal moves to the touched row and passes every move to
 * onMove, which drives the pull state. Both listeners must be set before the user can reach a
 * refresh or the list bottom, and callers end each cycle with reflashComplete or loadCompleted.
 */
package com.elvanix.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvanix.patient.R;

/**
 * 滑动删除效果的listview
 */

public class SwipeListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Holds the first visible position plus the visible count, so it equals totalItems exactly
     * when the last row, footer included, is on screen. For example, first 5, 6 visible and 11 in
     * total gives 11, which counts as the bottom.
     */
    private int lastVisibleItem; // 最后的可视项索引
    private int totalItems; // 总数量
    private View footer;
    private ILoadListener iListener;
    /**
     * Set when onLoad fires and cleared only by loadCompleted, so idle stops at the bottom trigger
     * at most one load until the caller reports completion.
     */
    private boolean isLoading = false;
    private int footerHeight;

    private View header;
    private View pullup_icon;
    private TextView loadstate_tv;
    /**
     * Start point of a pull, recorded only when the down event happens while position 0 is the
     * first visible item.
     */
    private int startY;
    private int startX;
    /**
     * Natural height of the header, used both as the negative padding that hides it and as the
     * drag distance needed to reach RELEASE.
     */
    private int headerHeight;
    /**
     * True while the current gesture began with position 0 visible; onMove ignores every move
     * while this is false.
     */
    private boolean isRemark = false;
    /**
     * Pull states run NONE -> PULL -> RELEASE -> REFLASHING. Only reflashComplete() returns from
     * REFLASHING to NONE.
     */
    final int NONE = 0;
    final int PULL = 1;
    final int RELEASE = 2;
    final int REFLASHING = 3;
    private RLoadListener rLoadListener;
    private int state = NONE;

    private View refreshStateImageView;
    private TextView tip;
    private ProgressBar header_pb;


    /**
     * Row being swiped or left open. It is kept between gestures so the next down event can tell
     * whether it lands on that open row.
     */
    private SwipeItemLayout mTouchView;
    private float mDownX;
    private float mDownY;
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;
    /**
     * Direction chosen for the current gesture: NONE until a move where the distances differ, then
     * X for a row swipe or Y for a vertical scroll.
     */
    private int mTouchState;
    /**
     * Position under the last down event, counting the header; it is set to -1 when a swipe ends
     * with the row closed.
     */
    private int mTouchPosition;
    private int firstVisibleItem;
    /**
     * Latest value from onScrollStateChanged; onMove checks it to tell a finger drag from a list
     * at rest.
     */
    private int scrollState;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    /**
     * The header and footer are added here, before any adapter can be set, which older ListView
     * versions require for addHeaderView and addFooterView.
     */
    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initViews(context);
    }

    //初始化
    private void init() {
        mTouchState = TOUCH_STATE_NONE;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        //脚布局
        footer = inflater.inflate(R.layout.message_load_more, null);
        footer.findViewById(R.id.ll_footer).setVisibility(View.GONE);//隐藏布局
        //加载头的布局
        header = inflater.inflate(R.layout.refresh_head, null);
        refreshStateImageView = header.findViewById(R.id.state_iv);

        // The header has no parent yet, so it is measured by hand to learn its height before it is
        // hidden.
        measureView(header);
        headerHeight = header.getMeasuredHeight();

        footerHeight = footer.getMeasuredHeight();
        // A negative top padding equal to the header height pushes the header fully above the
        // list; for example, a 120 px header gets a padding of -120.
        topPadding(-headerHeight);
        addHeaderView(header);
        addFooterView(footer);
        setOnScrollListener(this);
    }

    //设置刷新页面的位置
    private void topPadding(int topPadding) {
        header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
        //重绘
        header.invalidate();
    }

    /**
     * INVISIBLE keeps the status text's space, so hiding the text does not change the header
     * height.
     */
    public void setInvisible(boolean b) {
        if (b) {
            header.findViewById(R.id.state_tv).setVisibility(View.INVISIBLE);
            //重绘
            header.invalidate();
        } else {
            header.findViewById(R.id.state_tv).setVisibility(View.VISIBLE);
            //重绘
            header.invalidate();

        }
    }

    /**
     * A view inflated without a parent may have no layout params, so a match-parent width and
     * wrap-content height are assumed. A positive fixed height is measured exactly; any other
     * height is measured unspecified, so the view reports the height its content needs.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        if (vlp == null) {
            vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, vlp.width);
        int height;
        int tempHeight = vlp.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //第一个可见的条目是0时才记录下拉起点
                if (firstVisibleItem == 0) {
                    isRemark = true;
                    startY = (int) ev.getY();
                    startX = (int) ev.getX();
                } else {
                    isRemark = false;
                }
                // Down point for choosing the direction, recorded for every gesture, unlike startY
                // and startX.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                int oldPos = mTouchPosition;
                //触摸的点所对应的条目的位置
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // A down event on the same row whose menu is still open keeps swiping that row and
                // consumes the event, so an open menu can be dragged closed without the list
                // scrolling.
                if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen()) {
                    mTouchState = TOUCH_STATE_X;
                    mTouchView.onSwipe(ev);
                    return true;
                }
                //当前触摸点所在的View
                View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
                // A down event anywhere else while a row is open only closes that row, and the
                // event then reaches the list as a normal touch.
                if (mTouchView != null && mTouchView.isOpen()) {
                    mTouchView.smoothCloseMenu();
                    mTouchView = null;
                    return super.onTouchEvent(ev);
                }
                if (view instanceof SwipeItemLayout) {
                    mTouchView = (SwipeItemLayout) view;
                }
                if (mTouchView != null) {
                    mTouchView.onSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pull tracking runs on every move, before the direction checks, so the header
                // keeps updating whatever direction the row logic chooses.
                onMove(ev);
                float dy = Math.abs((ev.getY() - mDownY));
                float dx = Math.abs((ev.getX() - mDownX));
                // Once the gesture is horizontal, the row gets each move and the list receives a
                // CANCEL instead, which stops it scrolling or treating the gesture as a click.
                // Resetting the selector state removes the pressed highlight.
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                    }
                    getSelector().setState(new int[]{0});
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                } else if (mTouchState == TOUCH_STATE_NONE) {
                    // The direction is fixed on the first move where the distances differ; for
                    // example, dx 12 and dy 3 gives X. Equal distances leave NONE until the next
                    // move.
                    if (dy > dx) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (dx > dy) {
                        mTouchState = TOUCH_STATE_X;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the finger in RELEASE starts a refresh: the header is pinned open at
                // padding 0 and onRefresh runs, so rLoadListener must already be set. Lifting it
                // in PULL only hides the header again.
                if (state == RELEASE) {
                    state = REFLASHING;
                    //加载最新数据
                    reflashViewByState();
                    rLoadListener.onRefresh();
                } else if (state == PULL) {
                    state = NONE;
                    isRemark = false;
                    reflashViewByState();
                }
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                        // The last swipe event lets the row settle open or closed. If it ended
                        // closed, the row and its position are dropped, so the next down event is
                        // not treated as touching an open row.
                        if (!mTouchView.isOpen()) {
                            mTouchPosition = -1;
                            mTouchView = null;
                        }
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void smoothOpenMenu(int position) {
        // Only rows on screen have a view that can open, so positions outside the visible range
        // are ignored. Any other open row is closed first.
        if (position >= getFirstVisiblePosition()
                && position <= getLastVisiblePosition()) {
            View view = getChildAt(position - getFirstVisiblePosition());
            if (view instanceof SwipeItemLayout) {
                mTouchPosition = position;
                if (mTouchView != null && mTouchView.isOpen()) {
                    mTouchView.smoothCloseMenu();
                }
                mTouchView = (SwipeItemLayout) view;
                mTouchView.smoothOpenMenu();
            }
        }
    }

    /**
     * For example, 10 dp on a screen with density 2.0 gives 20 px; the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    // 滚动状态改变时回调，停在列表底部时加载更多
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // The bottom test uses the values from the last onScroll. The footer is shown and onLoad
        // is called only once scrolling has come to rest there, so iListener must be set by then.
        if (this.lastVisibleItem == this.totalItems && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                footer.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
                // 加载更多
                iListener.onLoad();
                isLoading = true;
            }
        }
    }

    // 滚动时回调，记录可见项的位置
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItems = totalItemCount;
        this.firstVisibleItem = firstVisibleItem;

    }

    // 加载更多数据的回调接口
    public interface ILoadListener {
        public void onLoad();
    }

    public void setInterface(ILoadListener iListener) {
        this.iListener = iListener;
    }

    public interface RLoadListener {
        public void onRefresh();
    }

    public void setReflashInterface(RLoadListener rLoadListener) {
        this.rLoadListener = rLoadListener;
    }

    /**
     * 加载完毕
     */
    public void loadCompleted() {
        // Clearing the flag lets the next idle stop at the bottom load again; the footer row is
        // hidden until then.
        isLoading = false;
        footer.findViewById(R.id.ll_footer).setVisibility(View.GONE);

    }


    private void onMove(MotionEvent ev) {
        if (!isRemark) {
            return;
        }
        int tempY = (int) ev.getY();
        int tempX = (int) ev.getX();
        // A positive space means the finger moved down from the start point. The header's top
        // padding becomes space minus the header height; for example, a 120 px header dragged 200
        // px down gets a padding of 80.
        int space = tempY - startY;
        int spaceX = tempX - startX;
        int topPadding = space - headerHeight;
        switch (state) {
            case NONE:
                //下拉
                if (space > 0 && space > Math.abs(spaceX)) {
                    state = PULL;
                    reflashViewByState();
                } else if (space < 0 && (-space > Math.abs(spaceX))) {
                    state = PULL;
                    footerReflashViewByState();
                }
                break;
            case PULL:
                //下拉到刷新
                if (space > headerHeight && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    state = RELEASE;
                    reflashViewByState();
                }
                //上拉到加载
                else if (lastVisibleItem == totalItems && scrollState == SCROLL_STATE_IDLE) {
                    state = RELEASE;
                    footerReflashViewByState();
                }
                break;
            case RELEASE:
                // Header padding follows the finger only in RELEASE.
                topPadding(topPadding);
                // Dropping back under the header height returns to PULL. The header keeps the
                // padding set just above until the state goes back to NONE.
                if (space < headerHeight) {
                    state = PULL;
                    reflashViewByState();
                } else if (space <= 0) {

                    state = NONE;
                    isRemark = false;
                    reflashViewByState();
                } else if (space < -footerHeight && lastVisibleItem == totalItems) {

                    state = PULL;
                    footerReflashViewByState();
                }
                break;

        }
    }

    /**
     * 下拉刷新
     */
    private void reflashViewByState() {
        // The views are looked up again and fresh animations are built on every call; each
        // animation lasts one second and keeps its end rotation.
        tip = (TextView) header.findViewById(R.id.state_tv);
        ImageView arrow = (ImageView) header.findViewById(R.id.pull_icon);
        header_pb = (ProgressBar) header.findViewById(R.id.refreshing_icon);
        RotateAnimation animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        RotateAnimation reverseAnimation = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setDuration(1000);
        reverseAnimation.setFillAfter(true);
        switch (state) {
            case NONE:
                // NONE hides the header again, while REFLASHING below pins it fully open at
                // padding 0.
                arrow.clearAnimation();
                topPadding(-headerHeight);
                break;
            case PULL:
                arrow.setVisibility(View.VISIBLE);
                header_pb.setVisibility(View.GONE);
                refreshStateImageView.setVisibility(View.GONE);
                tip.setText("下拉可以刷新！");
                arrow.clearAnimation();
                // reverseAnimation turns the arrow from 180 to 0 degrees, while RELEASE spins it
                // through a full turn.
                arrow.setAnimation(reverseAnimation);
                break;
            case RELEASE:
                arrow.setVisibility(View.VISIBLE);
                header_pb.setVisibility(View.GONE);
                refreshStateImageView.setVisibility(View.GONE);
                tip.setText("松开可以刷新！！");
                arrow.clearAnimation();
                arrow.setAnimation(animation);
                break;
            case REFLASHING:
                topPadding(0);
                arrow.setVisibility(View.GONE);
                header_pb.setVisibility(View.VISIBLE);
                tip.setText("正在刷新...");
                refreshStateImageView.setVisibility(View.GONE);
                refreshStateImageView.setBackgroundResource(R.drawable.refresh_succeed);
                arrow.clearAnimation();
                break;

        }
    }

    /**
     * 加载更多数据
     */
    public void footerReflashViewByState() {
        // The same display switch for the footer, with two-second animations. It reads the shared
        // state field, so it shows whichever state onMove set last.
        loadstate_tv = (TextView) footer.findViewById(R.id.loadstate_tv);
        ImageView pullup_icon = (ImageView) footer.findViewById(R.id.pullup_icon);
        RotateAnimation animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        RotateAnimation reverseAnimation = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setDuration(2000);
        reverseAnimation.setFillAfter(true);
        switch (state) {
            case NONE:
                pullup_icon.clearAnimation();
                break;
            case PULL:
                pullup_icon.setVisibility(View.VISIBLE);
                loadstate_tv.setText("释放立即加载！");
                pullup_icon.clearAnimation();
                pullup_icon.setAnimation(reverseAnimation);
                break;
            case RELEASE:
                pullup_icon.setVisibility(View.VISIBLE);
                loadstate_tv.setText("释放立即加载！");
                pullup_icon.clearAnimation();
                pullup_icon.setAnimation(animation);
                break;
            case REFLASHING:
                // This branch resets the header's padding, not the footer's.
                topPadding(0);
                pullup_icon.setVisibility(View.GONE);
                loadstate_tv.setText("加载完成!");
                pullup_icon.clearAnimation();
                break;
        }
    }

    /**
     * Callers call this once a refresh finishes; it hides the header and lets a new pull start.
     */
    public void reflashComplete() {
        state = NONE;
        isRemark = false;
        reflashViewByState();
    }
}
