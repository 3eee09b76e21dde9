/*
 * Immutable carrier of a standard salvo's new gate list, addressed by salvoIdx.
 */
package fr.m2m.hal.settings.data.implementations.partial;

import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;

import java.util.List;

/**
 * New gate list of a standard salvo.
 */
public class PartialSettingsGates implements IPartialSettingsGates {
	public final int salvoIdx;
	public final List<IGate> gates;

	public PartialSettingsGates(final int salvoIdx, final List<IGate> gates) {
		this.salvoIdx = salvoIdx;
		// The list is stored by reference, so later edits to it show through getGates.
		this.gates = gates;
	}

	@Override public int getSalvoIdx() { return salvoIdx; }
	@Override public List<IGate> getGates() { return gates; }
}
