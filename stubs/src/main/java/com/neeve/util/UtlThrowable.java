// Stand-in for the platform's UtlThrowable (not the real one): formats stack traces.
package com.neeve.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class UtlThrowable {
    private UtlThrowable() {}

    public static String prepareStackTrace(Throwable t) {
        final StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
