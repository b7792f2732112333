/*
 * Shows a notification as a vertical list whose first row is its title and whose following rows
 * are its item texts, one per row, built in code as plain TextViews. setNotification stores the
 * model and tells the adapter to rebind. The anonymous adapter reads the shared notification field
 * on every count, type and bind call, so a null notification gives an empty list. Row types depend
 * on position alone, and the view caps its measured height at 100dp.
 */
package com.ixdeto.thebeast.view.voicecard.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdeto.thebeast.R;
import com.ixdeto.thebeast.model.voicecard.VoiceCardNotification;

public class NotificationView extends RecyclerView {

    /**
     * Shared with the adapter below. It stays null until setNotification is called, and the
     * adapter treats null as zero rows.
     */
    VoiceCardNotification notification;

    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so the three values must stay distinct.
     */
    public final int VIEW_TYPE_TITLE = 0;
    public final int VIEW_TYPE_ITEM = 1;
    public final int VIEW_TYPE_LAST = 2;

    private final float TEXT_SIZE_TITLE_IN_SP = 14;
    private final float TEXT_SIZE_MESSAGE_IN_SP = 12;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() is already
     * set here. Sizes below are multiplied by DENSITY to turn dp into pixels.
     */
    private final int NOTIFICATION_TEXT_COLOR =getContext().getResources().getColor(R.color.notification_text);
    private final float DENSITY = getContext().getResources().getDisplayMetrics().density;

    public NotificationView(Context context) {
        this(context, null);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A linear manager stacks rows vertically. The adapter is created once here, and
        // setNotification reaches it later through getAdapter().
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(new Adapter() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ViewHolder viewHolder;
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                // 5dp on every side, e.g. 10 px at density 2; only the title row receives these
                // params.
                int globalMargin = (int) (5 * DENSITY);
                layoutParams.setMargins(globalMargin, globalMargin, globalMargin, globalMargin);
                if (VIEW_TYPE_TITLE == viewType) {
                    TextView titleView = new TextView(getContext());
                    titleView.setTextColor(NOTIFICATION_TEXT_COLOR);
                    titleView.setTextSize(TEXT_SIZE_TITLE_IN_SP);
                    titleView.setLayoutParams(layoutParams);
                    viewHolder = new NotificationTitleViewHolder(titleView);
                } else if (VIEW_TYPE_ITEM == viewType || VIEW_TYPE_LAST == viewType) {
                    TextView itemView = new TextView(getContext());
                    itemView.setTextColor(NOTIFICATION_TEXT_COLOR);
                    itemView.setTextSize(TEXT_SIZE_MESSAGE_IN_SP);
                    // The last item row gets its own params with only a 5dp bottom margin, which
                    // leaves a gap below the final line.
                    if(viewType ==VIEW_TYPE_LAST){
                        RecyclerView.LayoutParams lastLayoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                        lastLayoutParams.setMargins(0,0,0,(int) (5 * DENSITY));
                        itemView.setLayoutParams(lastLayoutParams);
                    }
                    viewHolder = new NotificationItemViewHolder(itemView);
                } else {
                    throw new RuntimeException("Wrong view type passed in.");
                }

                return viewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // Position 0 is checked first, so with no items the single row is the title. With
                // two items the rows are title, item, last at positions 0, 1, 2.
                if (position == 0) {
                    return VIEW_TYPE_TITLE;
                } else if (position == getItemCount() - 1) {
                    return VIEW_TYPE_LAST;
                } else {
                    return VIEW_TYPE_ITEM;
                }
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                switch (holder.getItemViewType()) {
                    case VIEW_TYPE_TITLE:
                        ((NotificationTitleViewHolder) holder).setText(notification.title);
                        break;
                    case VIEW_TYPE_ITEM:
                    case VIEW_TYPE_LAST:
                        ((NotificationItemViewHolder) holder).setText(notification.items[position - 1].notification);
                        break;
                    default:
                        throw new RuntimeException("Wrong View type;");
                }
            }

            @Override
            public int getItemCount() {
                if(notification==null){
                    return 0;
                }
                // One title row plus one row per item, e.g. three items give four rows.
                return notification.items.length + 1;
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int height = getMeasuredHeight();

        // The limit is 100dp in pixels, e.g. 300 px at density 3; smaller heights pass through
        // unchanged.
        if (MeasureSpec.getSize(height) > (100 * DENSITY)) {
            //max height is 100dp
            height = MeasureSpec.makeMeasureSpec((int) (100 * DENSITY), MeasureSpec.EXACTLY);
        }

        int width = getMeasuredWidth();
        setMeasuredDimension(width, height);

    }

    public void setNotification(VoiceCardNotification notification) {
        this.notification = notification;
        // Every row is rebound because the count and all texts may change with the new model;
        // passing null empties the list.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Holds an item row. The view passed in must be a TextView, as onCreateViewHolder ensures.
     */
    public static class NotificationItemViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public NotificationItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        public void setText(String text) {
            textView.setText(text);
        }
    }

    /**
     * Holds the title row. Like the item holder, it casts its view to TextView.
     */
    public static class NotificationTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public NotificationTitleViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView;
        }

        public void setText(String text){
            this.textView.setText(text);
        }
    }
}
