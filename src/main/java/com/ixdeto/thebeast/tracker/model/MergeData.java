/*
 * Pairs event parameters with the counter that BeastTrackUtils.onEvent fills from its type
 * argument.
 */
package com.ixdeto.thebeast.tracker.model;

import java.util.Map;

public class MergeData {
    public Map<String, String> params;
    public int counter;
}
