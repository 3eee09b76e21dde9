/*
 * Adds a boost enable flag to the gain setters of IChunkGainSetter.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkGainTFMSetter extends IChunkGainSetter {
	void setBoostEnabled(boolean enabled);
}
