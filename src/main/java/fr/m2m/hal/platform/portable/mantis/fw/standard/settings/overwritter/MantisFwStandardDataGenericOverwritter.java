/*
 * Wraps settings so that the always-RX flag reads true whatever the wrapped data says. The salvoes
 * are the wrapped settings' own list, unchanged.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter;

import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.decimation.FullSettingsDataGenericSalvoAgregator;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Settings whose conventional salvo emits and receives on two different channels: the receiving
 * channel takes no pulse, so the receivers stay on during the emission (always-RX mode). Every
 * other value is the wrapped settings'.
 */
public class MantisFwStandardDataGenericOverwritter extends FullSettingsDataGenericSalvoAgregator {

	public MantisFwStandardDataGenericOverwritter(IFullSettingsDataGeneric data) {
		super(data, data.getSalvoes());
	}

	@Override
	public boolean isAlwaysRxModeEnabled() {
		// A constant: the wrapped settings' own flag is never read.
		return true;
	}
}
