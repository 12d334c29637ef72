// Stand-in for the platform's Tracer (not the real one): a named logger that prints to standard error.
package com.neeve.trace;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Prints messages at or above its level. The level comes from the setting nv.trace.&lt;name&gt;, else
 * nv.trace, else INFO; debug and verbose tell whether those levels print.
 */
public final class Tracer {
    public enum Level {SEVERE, INFO, VERBOSE, DEBUG}

    private final String _name;
    private final Level _level;
    public final boolean debug;
    public final boolean verbose;

    private Tracer(String name) {
        _name = name;
        _level = Level.valueOf(com.neeve.config.Config.getValue("nv.trace." + name, com.neeve.config.Config.getValue("nv.trace", "info")).toUpperCase());
        debug = _level.compareTo(Level.DEBUG) >= 0;
        verbose = _level.compareTo(Level.VERBOSE) >= 0;
    }

    public static Tracer get(String name) {
        return new Tracer(name);
    }

    public void log(String message, Level level) {
        if (level.compareTo(_level) <= 0) System.err.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [" + _name + "] " + level + ": " + message);
    }
}
