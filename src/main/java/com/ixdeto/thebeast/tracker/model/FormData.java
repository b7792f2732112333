/*
 * Plain holder that pairs a single string with a list of strings.
 */
package com.ixdeto.thebeast.tracker.model;

import java.util.List;

public class FormData {
    public String m;
    public List<String> d;
}
