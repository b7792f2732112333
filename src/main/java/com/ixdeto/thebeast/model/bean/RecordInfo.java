/*
 * Pairs a url string with a hash string, both null until set.
 */
package com.ixdeto.thebeast.model.bean;

public class RecordInfo {
    public String url;
    public String hash;
}
