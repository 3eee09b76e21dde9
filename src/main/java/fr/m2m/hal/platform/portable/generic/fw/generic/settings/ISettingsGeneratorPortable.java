/*
 * Extends the general settings generator contract with an update driven by a frame quantity.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.ISettingsGenerator;

public interface ISettingsGeneratorPortable extends ISettingsGenerator {

	void updateSettings(int framesQuantity);
	
}
