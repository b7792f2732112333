/*
 * Stand-in for PickerView 3.x's com.bigkoo.pickerview.adapter.WheelAdapter (not served by any
 * registry): the entries of a WheelView.
 */
package com.bigkoo.pickerview.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}
