package com.ixdeto.thebeast.tracker;

/**
 * Kind of a tracking record, written as its name into the record's "tp" field: A for an action
 * event, V for a page view.
 */
public enum TypeEnum {
    A,
    V
}
