/*
 * A standard salvo: narrows getTimeslot to ITimeslot and adds its gate list, signal type and
 * C-scan gate ids.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

/**
 * Standard (or zoom) salvo, with its gates.
 */
public interface ISalvo extends ISalvoBase {
	@Override
	ITimeslot getTimeslot(int timeslotIdx);

	List<IGate> getGates();

	ESignalType getSignalType();

	/** Ids of the gates used for the C-scan, or null for none. */
	List<Integer> getGateIdUsedForCScan();
}
