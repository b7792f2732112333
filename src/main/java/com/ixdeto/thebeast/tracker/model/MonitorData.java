/*
 * Record for end-to-end monitoring of a page. The constructor sets p to the page, sets n to a
 * fixed tag and creates the Action that holds the error code and timing.
 */
package com.ixdeto.thebeast.tracker.model;

public class MonitorData {

    public String p;
    public String n;
    public Action action;
    public long at;
    public long bt;
    public long ct;
    public long dt;

    public MonitorData(String page) {
        this.p = page;
        this.n = "_e2e-track";
        this.action = new Action();
    }

    public class Action {
        /** 错误码 */
        public int code;
        /** 耗时 */
        public float timing;
    }
}
