/*
 * Immutable carrier of a trigger change: the constructor stores the three values and the getters
 * return them unchanged. The constructor checks nothing, so keeping the coder non-null is up to
 * the caller.
 */
package fr.m2m.hal.settings.data.implementations.partial;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;

/**
 * New trigger, with the coder (not null) that is rewritten with it.
 */
public class PartialSettingsAcquisitionTrigger implements IPartialSettingsAcquisitionTrigger {
	public final ITrigger trigger;
	public final boolean isAcquisitionAutoStopped;
	public final ICoder coder;

	/**
	 * All three values are kept as given, including the trigger and coder references.
	 */
	public PartialSettingsAcquisitionTrigger(final ITrigger trigger, final boolean isAcquisitionAutoStopped, final ICoder coder) {
		this.trigger = trigger;
		this.isAcquisitionAutoStopped = isAcquisitionAutoStopped;
		this.coder = coder;
	}

	@Override public ITrigger getTrigger() { return trigger; }
	@Override public boolean isAcquisitionAutoStopped() { return isAcquisitionAutoStopped; }
	@Override public ICoder getCoder() { return coder; }
}
