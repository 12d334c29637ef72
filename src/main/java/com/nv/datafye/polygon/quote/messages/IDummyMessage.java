/*
 * Declares the copy contract for DummyMessage: copy returns a new DummyMessage and copyInto writes
 * this message's contents into a given instance.
 */
package com.nv.datafye.polygon.quote.messages;

import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.rog.IRogCopyableNode;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.IRogNode;

@AdmGenerated(compatLevel = "5.0.0", admVersion = "nvx-rumi-adm v4.0 (build 518)", date = "1/17/24, 4:00 AM", buildInfo = "nvx-rumi-datafye-polygon-quote-0.0.5 (Rumi ADM Maven Plugin)")
public interface IDummyMessage extends IRogNode, IRogMessage, IRogCopyableNode<IDummyMessage> {

	@Override
	DummyMessage copy();

	void copyInto(DummyMessage dest);
}
