/*
 * Turns a list of strings into list rows, each inflated from item_list_tracker and showing one
 * string. The adapter keeps the caller's list rather than a copy, so changes to that list appear
 * when the list view refreshes.
 */
package com.ixdeto.thebeast.tracker.print;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdeto.thebeast.tracker.R;

import java.util.ArrayList;

public class TrackDebugListAdapter extends BaseAdapter {

    ArrayList<String> mList = new ArrayList<>();

    TrackDebugListAdapter(ArrayList<String> arraylist) {
        mList = arraylist;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, which skips inflation and the
        // view lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_tracker, parent, false);
            holder.mTextView = convertView.findViewById(R.id.mTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(mList.get(position));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id moves to a different string when items are inserted
        // or removed.
        return position;
    }

    static class ViewHolder {
        TextView mTextView;
    }
}
