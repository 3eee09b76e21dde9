/*
 * Declares setters for the settings identifier, passed as a short, and the settings version.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkFrameIdSetter {
	void set_staticParam_settings_id(short id);
	void set_staticParam_settings_version(int version);
}
