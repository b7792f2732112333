/*
 * Holds the request timeout in milliseconds and a tracker file key.
 */
package com.ixdeto.thebeast.tracker;

public class Constant {
	public static final int TIME_OUT = 8000;
	public static final String TRACKER_FILE = "TRACKER_FILE";
}
