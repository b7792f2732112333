/*
 * Presents the wrapped adapter's items followed by one footer, placed at the position equal to the
 * wrapped count, whose look follows loadState. Positions below the footer map straight onto the
 * wrapped adapter, so each change it reports is forwarded with the same positions. View types,
 * holder creation and binding are delegated to it except for the footer, and setLoadState is how
 * callers change what the footer shows.
 */
package com.ixdeto.thebeast.recyclerview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixdeto.thebeast.utils.UIUtils;

/**
 * Wraps a list adapter and adds a footer row that shows the load-more state: loading, loaded
 * (footer hidden) or no more data. The footer spans the whole width in grid and staggered lists.
 * Changes the wrapped adapter reports are passed on.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * No view type of the wrapped adapter may equal this value, or its rows would be created and
     * bound as footers.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;

    /**
     * 正在加载
     */
    public final int LOADING = 1;
    /**
     * 加载完成
     */
    public final int LOADING_COMPLETE = 2;
    /**
     * 加载到底 (no more data)
     */
    public final int LOADING_END = 3;

    private final RecyclerView.Adapter adapter;
    /**
     * Starts as LOADING_COMPLETE, so the footer stays hidden until a caller sets another state.
     */
    private int loadState = LOADING_COMPLETE;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Forwarding keeps positions as they are, which holds only because the footer comes after
        // every wrapped item.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            // Adapter can announce a move of a single item only, so a move of any count becomes a
            // full refresh.
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Sets the state the footer shows (LOADING, LOADING_COMPLETE or LOADING_END).
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // The footer's position equals the wrapped count: with 10 items it is 10, so only that row
        // is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty wrapped adapter the count is 1, and position 0 is the footer.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FootViewHolder(createFooterView(parent));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * The footer: a spinner and a text in one centred row.
     */
    protected View createFooterView(ViewGroup parent) {
        LinearLayout footer = new LinearLayout(parent.getContext());
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp2px(44)));
        // FootViewHolder expects the progress bar as child 0 and the text as child 1, so the order
        // of the adds below matters.
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        int size = UIUtils.dp2px(20);
        footer.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(parent.getContext());
        text.setPadding(UIUtils.dp2px(8), 0, 0, 0);
        footer.addView(text);
        return footer;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            if (loadState == LOADING) {
                // Each state sets every view it needs again, since a recycled footer may still
                // carry the GONE progress bar or hidden row of an earlier state.
                footViewHolder.itemView.setVisibility(View.VISIBLE);
                footViewHolder.progressBar.setVisibility(View.VISIBLE);
                footViewHolder.text.setText("正在加载...");
            } else if (loadState == LOADING_END) {
                footViewHolder.itemView.setVisibility(View.VISIBLE);
                footViewHolder.progressBar.setVisibility(View.GONE);
                footViewHolder.text.setText("没有更多了");
            } else {
                // LOADING_COMPLETE, or any value other than the two above, hides the whole footer
                // row.
                footViewHolder.itemView.setVisibility(View.GONE);
            }
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // This is one more than the wrapped count, for the footer, even when there is no data.
        return adapter.getItemCount() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The manager is read once, when the adapter is attached; a manager set on the
        // RecyclerView later gets no footer span lookup.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == TYPE_FOOTER) {
                        return gridManager.getSpanCount();
                    }
                    // Other positions keep the lookup that was in place before, and it sees the
                    // same positions because the footer is last.
                    return lookup == null ? 1 : lookup.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Staggered lists have no span lookup, so the footer's own layout params are marked
        // full-span when it is shown; other managers' params are left alone.
        if (holder instanceof FootViewHolder && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    private static class FootViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final TextView text;

        FootViewHolder(View itemView) {
            super(itemView);
            ViewGroup group = (ViewGroup) itemView;
            // A footer view from an overridden createFooterView must keep this child order and
            // these types, or these casts throw ClassCastException.
            progressBar = (ProgressBar) group.getChildAt(0);
            text = (TextView) group.getChildAt(1);
        }
    }
}
