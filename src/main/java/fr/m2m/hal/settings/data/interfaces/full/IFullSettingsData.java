/*
 * Holds what both settings kinds share: the trigger, the auto-stop flag and the real and simulated
 * coders. Code that reads only these values can therefore take either kind.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * Complete settings of an acquisition, passed to a settings generator. Each firmware takes one
 * kind: IFullSettingsDataGeneric or IFullSettingsDataATFM.
 */
public interface IFullSettingsData {
	/**
	 * The trigger's type decides which of its other fields matter.
	 */
	ITrigger getTrigger();

	/** True to stop the recording by itself (firmware auto_stop_recording). */
	boolean isAcquisitionAutoStopped();

	/** Coder inputs; the TFM and ATFM firmwares need it non-null. */
	ICoder getCoder();

	/** Simulated coders, or null for none. */
	ICoderSimu getCoderSimu();
}
