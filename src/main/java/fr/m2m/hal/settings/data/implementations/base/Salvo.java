/*
 * Standard salvo: adds a fixed-length timeslot array, a replaceable gate list, a signal type and
 * C-scan gate ids to the common salvo values. The copy constructor reads any ISalvo through its
 * getters, and cloneSettings uses it, so copies are shallow.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ESignalType;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard salvo: its timeslots and gates.
 */
public class Salvo extends ASalvoBase implements ISalvo {
	/**
	 * The array length is fixed when the salvo is built; its slots stay null until a builder fills
	 * them.
	 */
	public final ITimeslot[] timeslots;
	public List<IGate> gates = new ArrayList<>();
	public ESignalType signalType;
	/** Ids of the gates used for the C-scan, or null for none. */
	public List<Integer> gateIdUsedForCScan;

	public Salvo(final int timeslotCount) {
		timeslots = new ITimeslot[timeslotCount];
	}

	/**
	 * Copies the salvo as it reads; its timeslots and gates are shared.
	 */
	public Salvo(final ISalvo salvo) {
		super(salvo);
		// The copy gets a new array of its own but holds the same timeslot objects as the source.
		timeslots = new ITimeslot[salvo.getTimeslotCount()];
		for (int i = 0; i < timeslots.length; i++) {
			timeslots[i] = salvo.getTimeslot(i);
		}
		// Gates go into this salvo's own new list, so replacing or reordering gates in the copy
		// leaves the source list alone, though the gate objects are shared.
		gates.addAll(salvo.getGates());
		signalType = salvo.getSignalType();
		// This list is shared by reference, not copied.
		gateIdUsedForCScan = salvo.getGateIdUsedForCScan();
	}

	@Override public int getTimeslotCount() { return timeslots.length; }
	@Override public ITimeslot getTimeslot(final int timeslotIdx) { return timeslots[timeslotIdx]; }
	@Override public List<IGate> getGates() { return gates; }
	@Override public ESignalType getSignalType() { return signalType; }
	@Override public List<Integer> getGateIdUsedForCScan() { return gateIdUsedForCScan; }
	/**
	 * Returns a shallow copy built by the copy constructor.
	 */
	@Override public Salvo cloneSettings() { return new Salvo(this); }
}
