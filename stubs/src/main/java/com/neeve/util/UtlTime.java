// Stand-in for the platform's UtlTime (not the real one): the wall clock.
package com.neeve.util;

public final class UtlTime {
    private UtlTime() {}

    /**
     * Milliseconds since the epoch.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}
