// Stand-in for the platform's MessageReflector (not the real one): marks a type whose fields can be read by name.
package com.neeve.sma;

public interface MessageReflector {
}
