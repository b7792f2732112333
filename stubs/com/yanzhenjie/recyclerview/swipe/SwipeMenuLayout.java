/*
 * Part of the yanzhenjie swipe-recyclerview 1.0.x stand-in (that API is not served by any
 * registry): the row that holds a list item's content and, to its right, the buttons of its right
 * menu. Dragging the row to the left reveals the menu; letting go opens it fully or shuts it.
 * (A left menu is not shown: the app only fills the right one.)
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenuLayout extends ViewGroup implements Closeable {

    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private final View contentView;
    private final List<View> menuViews = new ArrayList<>();
    private final List<SwipeMenuItem> menuItems;
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private OnSwipeMenuItemClickListener itemClickListener;

    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public SwipeMenuLayout(Context context, View contentView, SwipeMenu rightMenu) {
        super(context);
        this.contentView = contentView;
        this.menuItems = rightMenu.getMenuItems();
        this.scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        int rowWidth = contentParams != null ? contentParams.width : LayoutParams.MATCH_PARENT;
        int rowHeight = contentParams != null ? contentParams.height : LayoutParams.WRAP_CONTENT;
        RecyclerView.LayoutParams rowParams = new RecyclerView.LayoutParams(rowWidth, rowHeight);
        if (contentParams instanceof MarginLayoutParams) {
            MarginLayoutParams margins = (MarginLayoutParams) contentParams;
            rowParams.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
        setLayoutParams(rowParams);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                rowHeight == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT : rowHeight));

        for (int i = 0; i < menuItems.size(); i++) {
            final int menuPosition = i;
            SwipeMenuItem item = menuItems.get(i);
            TextView button = new TextView(context);
            if (item.getBackgroundRes() != 0) {
                button.setBackgroundResource(item.getBackgroundRes());
            }
            button.setText(item.getText());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
            button.setTextColor(item.getTextColor());
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(SwipeMenuLayout.this, adapterPosition(), menuPosition, RIGHT_DIRECTION);
                    }
                }
            });
            addView(button, new LayoutParams(item.getWidth(), item.getHeight()));
            menuViews.add(button);
        }
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isMenuOpen() {
        return getScrollX() > 0;
    }

    @Override
    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    public void smoothOpenMenu() {
        smoothScrollTo(menuWidth());
    }

    private int adapterPosition() {
        ViewParent parent = getParent();
        return parent instanceof RecyclerView ? ((RecyclerView) parent).getChildAdapterPosition(this) : RecyclerView.NO_POSITION;
    }

    private int menuWidth() {
        int width = 0;
        for (View view : menuViews) {
            width += view.getMeasuredWidth();
        }
        return width;
    }

    private void smoothScrollTo(int x) {
        scroller.abortAnimation();
        int start = getScrollX();
        scroller.startScroll(start, 0, x - start, 0, 250);
        removeCallbacks(scrollAnimation);
        postOnAnimation(scrollAnimation);
    }

    /** Moves the row frame by frame until the open or close animation ends. */
    private final Runnable scrollAnimation = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : contentView.getMeasuredHeight();
        if (contentView.getMeasuredHeight() != height || contentView.getMeasuredWidth() != width) {
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        for (View menu : menuViews) {
            LayoutParams params = menu.getLayoutParams();
            int menuWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int menuHeightSpec = params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            menu.measure(menuWidthSpec, menuHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        contentView.layout(0, 0, width, height);
        int left = width;
        for (View menu : menuViews) {
            int top = (height - menu.getMeasuredHeight()) / 2;
            menu.layout(left, top, left + menu.getMeasuredWidth(), top + menu.getMeasuredHeight());
            left += menu.getMeasuredWidth();
        }
        if (getScrollX() > menuWidth()) {
            scrollTo(menuWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuViews.isEmpty()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // A tap on the content of an open row closes the menu instead of clicking the item.
                return isMenuOpen() && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuViews.isEmpty()) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    int target = (int) (getScrollX() + (lastX - ev.getX()));
                    scrollTo(Math.max(0, Math.min(menuWidth(), target)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    if (velocity < -minFlingVelocity * 4) {
                        smoothOpenMenu();
                    } else if (velocity > minFlingVelocity * 4) {
                        smoothCloseMenu();
                    } else if (getScrollX() > menuWidth() / 2) {
                        smoothOpenMenu();
                    } else {
                        smoothCloseMenu();
                    }
                } else if (isMenuOpen()) {
                    smoothCloseMenu();
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
