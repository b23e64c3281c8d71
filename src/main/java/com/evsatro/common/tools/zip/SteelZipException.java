/*
 * Checked exception for the zip operations that wraps a caught exception as its cause or carries a
 * message.
 */
package com.evsatro.common.tools.zip;

/**
 * Steel zip exception.
 */
public class SteelZipException extends Exception {
    private static final long serialVersionUID = 663344250482736452L;

    public SteelZipException(Exception e) {
        super(e);
    }

    public SteelZipException(String message) {
        super(message);
    }
}
