// Stand-in for the platform's SmaPermanentException (not the real one): a failure that retrying won't cure.
package com.neeve.sma;

public class SmaPermanentException extends Exception {
    private static final long serialVersionUID = 1L;

    public SmaPermanentException(String message) {
        super(message);
    }
}
