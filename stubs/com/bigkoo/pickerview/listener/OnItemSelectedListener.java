/*
 * Stand-in for PickerView 3.x's com.bigkoo.pickerview.listener.OnItemSelectedListener (not served
 * by any registry): told the index a WheelView settled on.
 */
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
