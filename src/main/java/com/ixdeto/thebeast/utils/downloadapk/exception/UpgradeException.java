package com.ixdeto.thebeast.utils.downloadapk.exception;

/**
 * Raised when downloading or saving the upgrade package fails.
 */
public class UpgradeException extends Exception {

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}
