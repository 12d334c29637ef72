// Stand-in for the platform's IRogMessage (not the real one): a node that travels as a message.
package com.neeve.rog;

import com.neeve.sma.MessageView;

public interface IRogMessage extends MessageView {
}
