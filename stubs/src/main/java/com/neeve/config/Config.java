// Stand-in for the platform's Config (not the real one): settings from system properties, else the environment.
package com.neeve.config;

/**
 * A setting named a.b.c is read from the system property a.b.c (-Da.b.c=value), else from the
 * environment variable a.b.c or A_B_C.
 */
public final class Config {
    private Config() {}

    public static String getValue(String name) {
        String val = System.getProperty(name);
        if (val == null) val = System.getenv(name);
        if (val == null) val = System.getenv(name.toUpperCase().replace('.', '_'));
        return val;
    }

    public static String getValue(String name, String dflt) {
        final String val = getValue(name);
        return val != null ? val : dflt;
    }

    public static boolean getValue(String name, boolean dflt) {
        final String val = getValue(name);
        return val != null ? Boolean.parseBoolean(val) : dflt;
    }

    /**
     * Whether entities free their members when reset (setting nv.conservememory).
     */
    public static boolean conserveMemory() {
        return getValue("nv.conservememory", false);
    }
}
