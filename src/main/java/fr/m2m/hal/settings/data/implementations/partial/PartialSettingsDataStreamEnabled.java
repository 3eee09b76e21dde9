/*
 * Immutable carrier of one salvo's stream change, addressed by salvoIdx. A stream counts as
 * enabled exactly when the given set contains it.
 */
package fr.m2m.hal.settings.data.implementations.partial;

import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;

import java.util.Set;

/**
 * New output streams of a salvo, and whether it stores the raw FMC signals.
 */
public class PartialSettingsDataStreamEnabled implements IPartialSettingsDataStreamEnabled {
	public final int salvoIdx;
	/**
	 * Kept by reference and not copied, so later changes to the set show through isEnabled.
	 */
	public final Set<EStream> enabledStreams;
	public final boolean isFMCEnabled;

	public PartialSettingsDataStreamEnabled(final int salvoIdx, final Set<EStream> enabledStreams, final boolean isFMCEnabled) {
		this.salvoIdx = salvoIdx;
		this.enabledStreams = enabledStreams;
		this.isFMCEnabled = isFMCEnabled;
	}

	@Override public int getSalvoIdx() { return salvoIdx; }
	/**
	 * An empty set disables every stream.
	 */
	@Override public boolean isEnabled(final EStream stream) { return enabledStreams.contains(stream); }
	@Override public boolean isFMCEnabled() { return isFMCEnabled; }
}
