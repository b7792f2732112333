/*
 * Implements an endlessly looping, swipeable media banner on a RecyclerView that snaps one page at
 * a time and advances on its own every ten seconds. setDatas wires it up: an adapter reports a
 * huge item count and maps each position back onto the list with a modulo. A snap helper and a
 * scroll listener refresh the "n / total" text indicator, and a touch listener pauses auto-play
 * while a finger is down. Auto-play is a Handler message loop: start and stop messages toggle a
 * flag, and a delayed next-page message reschedules itself while the flag is set. Visibility
 * changes start and stop the loop.
 */
package com.ixdeto.thebeast.view.productdetail.banner;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.bean.mediaresource.BeastMediaBean;
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductVideo;
import com.ixdeto.thebeast.utils.FontLoader;
import com.ixdeto.thebeast.utils.LoadBitmapUtils;
import com.ixdeto.thebeast.utils.StringUtils;
import com.ixdeto.thebeast.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AutoLoopScrollBanner extends FrameLayout {
    /**
     * Passed to the handler as arg1 of the start message, in milliseconds; the handler rejects
     * values of 0 or less.
     */
    private final int AUTOPLAY_DELAY_LENGTH = 10 * 1000;//自动轮播的时间间隔
    private Context mContext;
    private BannerItemClickListener mBannerItemClickListener;
    /**
     * Set to the screen width, and each auto-advance scrolls by exactly this many pixels.
     */
    private int mItemViewWidth;                  //每一个item的宽度
    private RecyclerView recyclerview_banner;
    private LinearLayout layout_page_indicator;
    private TextView tvIndicatorMiddle;
    private TextView tvIndicatorPosition;
    private TextView tvIndicatorTotalNum;
    private PagerSnapHelper mPagerSnapHelper;
    private RecyclerView.OnScrollListener mPageScrollListener;
    private AutoScrollHandler mAutoPlayHandler;
    /**
     * Same list object that was passed to setDatas; the snap helper's modulo and setPageIndicator
     * both read it.
     */
    private ArrayList<BeastMediaBean> dataList = new ArrayList<>();
    /**
     * Bar indicator views built by setPageIndicator, indexed like dataList.
     */
    private ArrayList<ImageView> mIndecatorViews = new ArrayList<>();

    public void setBannerItemClickListener(BannerItemClickListener bannerItemClickListener) {
        mBannerItemClickListener = bannerItemClickListener;
    }

    public AutoLoopScrollBanner(@NonNull Context context) {
        this(context, null);
    }

    public AutoLoopScrollBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoopScrollBanner(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The handler holds this view only weakly, and it is created without an explicit Looper,
        // so it is bound to the thread that constructs the view.
        mAutoPlayHandler = new AutoScrollHandler(this);
        mItemViewWidth = UIUtils.getScreenWidth(mContext);

        LayoutInflater.from(context)
                .inflate(R.layout.layout_auto_loop_scroll_banner, this);

        initViews();

    }

    private void initViews() {
        recyclerview_banner = findViewById(R.id.recyclerview_banner);
        layout_page_indicator = findViewById(R.id.layout_page_indicator);

        tvIndicatorMiddle = findViewById(R.id.tvIndicatorMiddle);
        tvIndicatorPosition = findViewById(R.id.tvIndicatorPosition);
        tvIndicatorTotalNum = findViewById(R.id.tvIndicatorTotalNum);

    }

    /**
     * Can be called again with a new list: the snap helper is reused, while the adapter and layout
     * manager are replaced and the previous scroll listener is removed first.
     */
    public void setDatas(final ArrayList<BeastMediaBean> imageList) {

        this.dataList = imageList;
        if (mPagerSnapHelper == null) {
            // Updates the text indicator as soon as a fling picks its target, before the scroll
            // ends. Example: with 4 items, target 41 gives 41 % 4 + 1 = 2.
            mPagerSnapHelper = new PagerSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    int targetPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                    setNumPageIndicator(targetPos % dataList.size() + 1, dataList.size());
                    return targetPos;
                }
            };
        }

        recyclerview_banner.setAdapter(new RecyclerView.Adapter() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_product_detail_banner, parent, false);
                return new ViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

                // Maps the virtual position onto the list. Example: with 3 items, position 31
                // gives index 1.
                final int realPosition = position % imageList.size();

                ViewHolder viewHolder = (ViewHolder) holder;

                String url = "";
                // A video shows the play overlay and loads its thumbnail; any other item loads its
                // own url.
                if (imageList.get(realPosition) instanceof BeastProductVideo) {
                    viewHolder.imageView_video_start.setVisibility(View.VISIBLE);
                    url = ((BeastProductVideo) imageList.get(realPosition)).thumbnailUrl;
                } else {
                    viewHolder.imageView_video_start.setVisibility(View.GONE);
                    url = imageList.get(realPosition).url;
                }

                // An empty url skips the image load for this bind.
                if (StringUtils.isNotEmpty(url)) {
                    LoadBitmapUtils.INSTANCE.loadBitmap(viewHolder.imageView_photo, url);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {

                        // 正在显示的view
                        final View snapView = mPagerSnapHelper.findSnapView(recyclerview_banner.getLayoutManager());
                        // A click on the centred (snapped) page reports its real list index to the
                        // listener. A click on a partly visible neighbour instead scrolls by the
                        // left-edge difference, so that neighbour becomes the centred page.
                        if (snapView != null) {

                            if (snapView.equals(v)) {
                                if (mBannerItemClickListener != null) {
                                    mBannerItemClickListener.onItemClick(realPosition);
                                }
                            } else {

                                recyclerview_banner.smoothScrollBy(v.getLeft() - snapView.getLeft(), 0 );
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            @Override
            public int getItemCount() {

                // With 0 or 1 items the count is exact, so a single item cannot loop. Two or more
                // items report Integer.MAX_VALUE to fake an endless list.
                if (imageList == null || imageList.size() == 0) {
                    return 0;
                } else if ( imageList.size() == 1 ){
                    return 1;
                } else {
                    return Integer.MAX_VALUE;
                }
            }
        });
        // Down or move pauses auto-play and up or cancel resumes it; returning false lets the
        // RecyclerView still handle the gesture itself.
        recyclerview_banner.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_MOVE == event.getAction()
                        || event.getAction() == MotionEvent.ACTION_DOWN) {
                    stopAutoScroll();

                } else if (MotionEvent.ACTION_UP == event.getAction()
                        || MotionEvent.ACTION_CANCEL == event.getAction()) {

                    startAutoScroll();
                }
                return false;
            }
        });
        recyclerview_banner.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {

            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 1;
            }
        });

        // Removing the listener kept from the previous call keeps a single indicator listener
        // across repeated setDatas calls.
        recyclerview_banner.removeOnScrollListener(mPageScrollListener);
        recyclerview_banner.addOnScrollListener(mPageScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Once scrolling settles, the first visible position, reduced with the same
                // modulo, becomes the page number shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (layoutManager instanceof LinearLayoutManager) {
                        int i = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        setNumPageIndicator(i % imageList.size() + 1, imageList.size());
                    }
                }
            }
        });

        // Starts ten rounds into the virtual list so backward swipes have room. The offset is a
        // multiple of the size, so it lands on item 0 and matches the indicator set to 1 below.
        // Example: 3 items give position 30, and 30 % 3 = 0.
        recyclerview_banner.scrollToPosition(imageList.size() * 10);
        // Attaches the snap helper on a later pass, after the initial jump. A later call that
        // attaches the same helper to the same RecyclerView does nothing.
        recyclerview_banner.post(new Runnable() {
            @Override
            public void run() {
                mPagerSnapHelper.attachToRecyclerView(recyclerview_banner);
            }
        });

        setFonts();
        setNumPageIndicator(1, imageList.size());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final SimpleDraweeView imageView_photo;
        final ImageView imageView_video_start;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView_photo = itemView.findViewById(R.id.imageView_photo);
            imageView_video_start = itemView.findViewById(R.id.imageView_video_start);

        }
    }

    /**
     * Writes the 1-based page number and the total into the text indicator.
     */
    private void setNumPageIndicator(int position, int count) {
        tvIndicatorPosition.setText(String.valueOf(position));
        tvIndicatorTotalNum.setText(String.valueOf(count));
    }

    private void setFonts() {
        Typeface typeface = FontLoader.INSTANCE.getFont("fonts/FGroteskDemi.otf");
        tvIndicatorMiddle.setTypeface(typeface);
        tvIndicatorPosition.setTypeface(typeface);
        tvIndicatorTotalNum.setTypeface(typeface);
    }

    /**
     * Builds one 45×5 pixel bar per data item, separate from the text indicator, after clearing
     * earlier bars, then marks the first bar as selected.
     */
    public void setPageIndicator() {
        mIndecatorViews.clear();
        layout_page_indicator.removeAllViews();

        if (dataList == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(45, 5);
            params.setMargins(3, 0, 3, 0);
            imageView.setLayoutParams(params);
            mIndecatorViews.add(imageView);
            layout_page_indicator.addView(imageView);
        }

        setIndicatorSelected(0);
    }

    /**
     * Every bar gets the normal drawable except the one at position, so an out-of-range position
     * leaves none selected.
     */
    public void setIndicatorSelected(int position) {
        for (int i = 0; i < mIndecatorViews.size(); i++) {
            if (i == position) {
                mIndecatorViews.get(i).setBackgroundResource(R.drawable.indicator_selected);
            } else {
                mIndecatorViews.get(i).setBackgroundResource(R.drawable.indicator_normal);
            }
        }
    }

    /**
     * 滚动到下一个item
     */
    private void scrollToNextItem() {
        recyclerview_banner.smoothScrollBy(mItemViewWidth, 0);
    }

    /**
     * 开始自动轮播
     */
    private void startAutoScroll() {
        // The flag is set only when the handler processes the start message, so this guard skips a
        // second start only once the first start has been handled; the handler keeps one loop.
        if (mAutoPlayHandler.isAutoScrolling()) {
            return;
        }
        mAutoPlayHandler.obtainMessage(WHAT_START_AUTO_SCROLL, AUTOPLAY_DELAY_LENGTH, 0)
                .sendToTarget();
    }

    /**
     * 停止自动轮播
     */
    private void stopAutoScroll() {
        // Sends a stop only when the loop is running or a start is still queued. Messages run in
        // order, so a stop sent after a queued start cancels it once both are handled.
        if (!mAutoPlayHandler.isAutoScrolling()
                && !mAutoPlayHandler.hasMessages(WHAT_START_AUTO_SCROLL)) {
            return;
        }
        mAutoPlayHandler.obtainMessage(WHAT_STOP_AUTO_SCROLL)
                .sendToTarget();
    }

    /**
     * Runs for this view or an ancestor: visible starts auto-play, and invisible or gone stops it.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    public interface BannerItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Message codes for AutoScrollHandler; the start message carries its delay in arg1.
     */
    private static final int WHAT_START_AUTO_SCROLL = 1;
    private static final int WHAT_STOP_AUTO_SCROLL = 2;
    private static final int WHAT_LOOP_SCROLL_TO_NEXT = 3;

    private static class AutoScrollHandler extends Handler {

        @NonNull
        private final WeakReference<AutoLoopScrollBanner> mAutoLoopScrollBannerWeakReference;
        private boolean mIsAutoScrolling = false;
        /**
         * Stays -1 until a start message stores the delay, which every loop step then reuses.
         */
        private int mRepeatScrollTime = -1;

        private AutoScrollHandler(AutoLoopScrollBanner autoLoopScrollBanner) {
            mAutoLoopScrollBannerWeakReference = new WeakReference<>(autoLoopScrollBanner);
        }

        /**
         * Reflects only handled messages, not ones still waiting in the queue.
         */
        private boolean isAutoScrolling() {
            return mIsAutoScrolling;
        }

        @Override
        public void handleMessage(Message msg) {
            AutoLoopScrollBanner autoLoopScrollBanner = mAutoLoopScrollBannerWeakReference.get();
            // Once the banner has been collected, queued messages are ignored and the loop ends.
            if (autoLoopScrollBanner == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_START_AUTO_SCROLL:
                    if (msg.arg1 <= 0) {
                        Log.e(getClass().getSimpleName(), "Error delay time can not equal or less than 0");
                        return;
                    }
                    // Removing pending steps before scheduling keeps a single chain of next-page
                    // messages, even if start is handled twice.
                    mRepeatScrollTime = msg.arg1;
                    mIsAutoScrolling = true;
                    removeMessages(WHAT_LOOP_SCROLL_TO_NEXT);
                    sendMessageDelayed(obtainMessage(WHAT_LOOP_SCROLL_TO_NEXT), mRepeatScrollTime);
                    break;
                case WHAT_STOP_AUTO_SCROLL:
                    // Clearing the flag and removing queued steps ends the chain; a step that is
                    // already running checks the flag and does not reschedule.
                    mIsAutoScrolling = false;
                    removeMessages(WHAT_LOOP_SCROLL_TO_NEXT);
                    break;
                case WHAT_LOOP_SCROLL_TO_NEXT:
                    // Scrolls first, then schedules the next step only while the loop is still
                    // running. With the 10 s delay, the first page turn comes 10 s after start and
                    // then every 10 s.
                    autoLoopScrollBanner.scrollToNextItem();
                    if (mIsAutoScrolling) {
                        sendMessageDelayed(obtainMessage(WHAT_LOOP_SCROLL_TO_NEXT), mRepeatScrollTime);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
