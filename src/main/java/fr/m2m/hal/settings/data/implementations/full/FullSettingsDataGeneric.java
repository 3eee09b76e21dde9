/*
 * Holds salvo-based settings in public fields, each backing its interface getter one to one, so a
 * caller can fill the fields directly or copy another IFullSettingsDataGeneric through the
 * constructor. The copy constructor shares every referenced object with its source. cloneSettings
 * builds on it and then swaps each salvo for that salvo's own clone. The trigger, coders and
 * calibrations stay shared between the original and the clone.
 */
package fr.m2m.hal.settings.data.implementations.full;

import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings made of salvoes. The saturation flags are indexed by EStream.ordinal().
 */
public class FullSettingsDataGeneric implements IFullSettingsDataGeneric {
	/**
	 * Final, so getSalvoes always returns this one list: callers change its contents but can never
	 * replace it.
	 */
	public final List<ISalvoBase> salvoes = new ArrayList<>();
	public ITrigger trigger;
	public boolean isAcquisitionAutoStopped;
	public ICoder coder;
	public ICoderSimu coderSimu;
	/** Null leaves the calibration gains untouched. */
	public List<ITransducerCalibration> transducerCalibrations;
	/**
	 * One flag per stream, so three entries, all false until they are set or copied.
	 */
	public final boolean[] isSaturationDetectionEnabled = new boolean[EStream.values().length];
	public boolean isAlwaysRxModeEnabled;

	public FullSettingsDataGeneric() {
	}

	/**
	 * Copies the settings into a new salvo list that holds the same salvoes.
	 */
	public FullSettingsDataGeneric(final IFullSettingsDataGeneric data) {
		// A null source list leaves this list empty, in line with null counting as no salvoes.
		if (data.getSalvoes() != null) {
			salvoes.addAll(data.getSalvoes());
		}
		trigger = data.getTrigger();
		isAcquisitionAutoStopped = data.isAcquisitionAutoStopped();
		coder = data.getCoder();
		coderSimu = data.getCoderSimu();
		// Stored as the source returns it, without a copy.
		transducerCalibrations = data.getTransducerCalibrations();
		// Looping over EStream.values() fills every slot of the array, whatever the source held
		// before.
		for (final EStream stream : EStream.values()) {
			isSaturationDetectionEnabled[stream.ordinal()] = data.isSaturationDetectionEnabled(stream);
		}
		isAlwaysRxModeEnabled = data.isAlwaysRxModeEnabled();
	}

	@Override public List<ISalvoBase> getSalvoes() { return salvoes; }
	@Override public ITrigger getTrigger() { return trigger; }
	@Override public boolean isAcquisitionAutoStopped() { return isAcquisitionAutoStopped; }
	@Override public ICoder getCoder() { return coder; }
	@Override public ICoderSimu getCoderSimu() { return coderSimu; }
	@Override public List<ITransducerCalibration> getTransducerCalibrations() { return transducerCalibrations; }
	@Override public boolean isSaturationDetectionEnabled(final EStream stream) { return isSaturationDetectionEnabled[stream.ordinal()]; }
	@Override public boolean isAlwaysRxModeEnabled() { return isAlwaysRxModeEnabled; }

	/**
	 * Copies the settings and each of their salvoes.
	 */
	@Override
	public FullSettingsDataGeneric cloneSettings() {
		final FullSettingsDataGeneric clone = new FullSettingsDataGeneric(this);
		// Replaces each shared salvo in place by its clone, so editing a clone's salvo leaves this
		// instance alone. The list order, and with it each salvo's index, is kept.
		clone.salvoes.replaceAll(ISalvoBase::cloneSettings);
		return clone;
	}
}
