/*
 * Carries the same three values as the trigger part of the full settings, so a trigger change can
 * be sent on its own.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * New trigger; the coder is always rewritten with it, so it must not be null.
 */
public interface IPartialSettingsAcquisitionTrigger extends IPartialSettingsGeneratorData {
	ITrigger getTrigger();

	boolean isAcquisitionAutoStopped();

	ICoder getCoder();
}
