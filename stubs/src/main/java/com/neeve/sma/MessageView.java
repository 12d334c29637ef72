// Stand-in for the platform's MessageView (not the real one): a message as applications see it.
package com.neeve.sma;

public interface MessageView {
}
