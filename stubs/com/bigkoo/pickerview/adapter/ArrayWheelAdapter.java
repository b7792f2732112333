/*
 * Stand-in for PickerView 3.x's com.bigkoo.pickerview.adapter.ArrayWheelAdapter (not served by any
 * registry): a WheelView's entries from a list.
 */
package com.bigkoo.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;
    /** Longest entry length the wheel should expect (kept for callers; the wheel measures text itself). */
    private final int length;

    public ArrayWheelAdapter(List<T> items) {
        this(items, 4);
    }

    public ArrayWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int indexOf(T item) {
        return items == null ? -1 : items.indexOf(item);
    }

    public int getMaximumLength() {
        return length;
    }
}
