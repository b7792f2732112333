/*
 * Stand-in for the pull-to-refresh fork's com.handmark.pulltorefresh.library.PullToRefreshBase
 * (the forked module is not served by any registry). A vertical LinearLayout holding a header
 * loading layout, the refreshable view (in a frame that can also hold an empty view) and a footer
 * loading layout. Pulling the view down at its top (or up at its end) grows the header (footer);
 * letting go past its full height starts a refresh and calls the listener; onRefreshComplete()
 * folds it away again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.lang.reflect.InvocationTargetException;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final String HEADER_LAYOUT_CLASS = "com.handmark.pulltorefresh.library.internal.BeastRefreshHeaderLayout";
    /** Pull distance shown per finger distance. */
    private static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    protected final FrameLayout mRefreshableViewWrapper;
    protected final LoadingLayout mHeaderLayout;
    protected final LoadingLayout mFooterLayout;

    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private Mode mCurrentPull = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;

    private final int mTouchSlop;
    private float mInitialY;
    private float mLastY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray array = context.obtainStyledAttributes(attrs, new int[0]);
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, array);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, array);

        mRefreshableView = createRefreshableView(context, attrs);
        // Layout attributes given to this view apply to it once, not again to the inner view.
        mRefreshableView.setVisibility(VISIBLE);
        mRefreshableView.setBackground(null);
        setPadding(0, 0, 0, 0);

        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        onRefreshableViewAdded(context, array);
        array.recycle();
    }

    /** Creates the view that scrolls and refreshes; it may take this view's attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Hook for subclasses to add their extra views once the refreshable view is in place. */
    protected void onRefreshableViewAdded(Context context, TypedArray attrs) {
    }

    /**
     * The header and footer are the app's BeastRefreshHeaderLayout. It sits in the app's source
     * tree (it draws the app's loading frames), so it is found by name rather than compiled against.
     */
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        try {
            return (LoadingLayout) Class.forName(HEADER_LAYOUT_CLASS)
                    .getConstructor(Context.class, Mode.class, Orientation.class, TypedArray.class)
                    .newInstance(context, mode, Orientation.VERTICAL, attrs);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("pull-to-refresh header " + HEADER_LAYOUT_CLASS + " is not available", e);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        if (mode != null) {
            mMode = mode;
        }
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final OnRefreshListener2<T> getOnRefreshListener() {
        return mOnRefreshListener;
    }

    /** Ends a refresh: the loading layout folds away and is reset. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            resetLayouts();
        }
    }

    /** Starts a refresh from the given end as if the user had pulled it, and calls the listener. */
    protected final void startRefreshing(Mode from) {
        if (isRefreshing()) {
            return;
        }
        mCurrentPull = from;
        LoadingLayout layout = from == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        setLayoutHeight(layout, layout.getContentSize());
        layout.onPull(1f);
        mState = State.REFRESHING;
        layout.refreshing();
        if (mOnRefreshListener != null) {
            if (from == Mode.PULL_FROM_END) {
                mOnRefreshListener.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        }
    }

    private void resetLayouts() {
        mState = State.RESET;
        mIsBeingDragged = false;
        setLayoutHeight(mHeaderLayout, 0);
        setLayoutHeight(mFooterLayout, 0);
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    private static void setLayoutHeight(View layout, int height) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            layout.setLayoutParams(params);
        }
    }

    private boolean isReadyForPullStart() {
        return mMode.showHeaderLoadingLayout() && !mRefreshableView.canScrollVertically(-1);
    }

    private boolean isReadyForPullEnd() {
        return mMode.showFooterLoadingLayout() && !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && isReadyForPullStart()) {
                        beginDrag(Mode.PULL_FROM_START, event.getY());
                    } else if (dy < 0 && isReadyForPullEnd()) {
                        beginDrag(Mode.PULL_FROM_END, event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    private void beginDrag(Mode from, float y) {
        mIsBeingDragged = true;
        mCurrentPull = from;
        mInitialY = mLastY = y;
        mState = State.PULL_TO_REFRESH;
        (from == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout).pullToRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    float dy = event.getY() - mLastY;
                    if (dy > mTouchSlop && isReadyForPullStart()) {
                        beginDrag(Mode.PULL_FROM_START, event.getY());
                    } else if (dy < -mTouchSlop && isReadyForPullEnd()) {
                        beginDrag(Mode.PULL_FROM_END, event.getY());
                    }
                }
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pullTo(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH) {
                        mState = State.RESET;
                        startRefreshing(mCurrentPull);
                    } else {
                        resetLayouts();
                    }
                    return true;
                }
                return false;
            default:
                return mIsBeingDragged;
        }
    }

    private void pullTo(float y) {
        boolean fromEnd = mCurrentPull == Mode.PULL_FROM_END;
        LoadingLayout layout = fromEnd ? mFooterLayout : mHeaderLayout;
        float distance = (fromEnd ? mInitialY - y : y - mInitialY) / FRICTION;
        int height = (int) Math.max(0, distance);
        setLayoutHeight(layout, height);
        int contentSize = layout.getContentSize();
        layout.onPull(height / (float) contentSize);
        if (mState == State.PULL_TO_REFRESH && height >= contentSize) {
            mState = State.RELEASE_TO_REFRESH;
            layout.releaseToRefresh();
        } else if (mState == State.RELEASE_TO_REFRESH && height < contentSize) {
            mState = State.PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }
}
