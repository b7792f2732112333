package com.ixdeto.thebeast.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The load-more footer wrapper for lists with a LinearLayoutManager (the footer is one more row).
 */
public class LinearLayoutLoadMoreWrapper extends LoadMoreWrapper {

    public LinearLayoutLoadMoreWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
