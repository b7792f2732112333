package com.ixdeto.thebeast.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Base adapter of the lists that show the items of one ArrayList (mTs). Subclasses create and
 * bind the item views; the adapter works on the list it was given, so callers refill that list
 * and notify.
 */
public abstract class BaseLoadingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The items shown, the same list the caller passed in.
     */
    public ArrayList<T> mTs;

    protected RecyclerView mRecyclerView;

    public BaseLoadingAdapter(RecyclerView recyclerView, ArrayList<T> ts) {
        mRecyclerView = recyclerView;
        mTs = ts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateNormalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindNormalViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mTs == null ? 0 : mTs.size();
    }

    /**
     * The caller has filled the list: show what it holds.
     */
    public void setLoadingComplete() {
        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindNormalViewHolder(RecyclerView.ViewHolder holder, int position);
}
