/*
 * Serializable record with seven public fields, one of them an untyped Object. It has no behaviour
 * of its own.
 */
package com.ixdeto.thebeast.tracker.model;

import java.io.Serializable;

public class SerializedTrackingData implements Serializable {

    public String tp;
    public Object a;
    public long t;
    public String m;
    public String n;
    public String p;
    public String r;

}
