// Stand-in for the platform's IAepApplicationStateFactory (not the real one): makes an application's state.
package com.neeve.aep;

import com.neeve.rog.IRogContainerNode;
import com.neeve.sma.MessageView;

public interface IAepApplicationStateFactory {
    /**
     * Called once, with the first message that the application handles.
     */
    IRogContainerNode createState(MessageView view);
}
