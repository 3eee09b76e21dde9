/*
 * Immutable pair of a salvo index and its new pulse repetition frequency, returned unchanged by
 * the getters.
 */
package fr.m2m.hal.settings.data.implementations.partial;

import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;

/**
 * New pulse repetition frequency of a salvo.
 */
public class PartialSettingsPRF implements IPartialSettingsPRF {
	public final int salvoIdx;
	public final double prf;

	public PartialSettingsPRF(final int salvoIdx, final double prf) {
		this.salvoIdx = salvoIdx;
		// No range check: any double, including zero or a negative value, is kept.
		this.prf = prf;
	}

	@Override public int getSalvoIdx() { return salvoIdx; }
	@Override public double getPRF() { return prf; }
}
