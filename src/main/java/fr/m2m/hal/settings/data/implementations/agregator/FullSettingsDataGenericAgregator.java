/*
 * Keeps a running copy of full generic settings and folds partial updates into it one at a time.
 * Each update either replaces the acquisition-level fields or swaps one entry of the inherited
 * salvo list for a fresh copy and edits that copy. copySalvo does the index check and the copying,
 * and withPulse builds a replacement emission. Updates accumulate in call order, so the object
 * always reflects the last full settings plus every partial applied since.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.settings.data.implementations.base.ASalvoBase;
import fr.m2m.hal.settings.data.implementations.base.Salvo;
import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;

import java.util.ArrayList;
import java.util.Set;

/**
 * The last configured settings with the partial changes applied since. The given settings and
 * salvoes are never changed: a partial that names a salvo replaces it with a copy (a Salvo or a
 * SalvoTFM, as the salvo was) that carries the new values. A copy keeps the timeslots the salvo
 * gives, so a decimated salvo stays decimated.
 */
public class FullSettingsDataGenericAgregator extends FullSettingsDataGeneric {

	/**
	 * Starts from the given full settings; every later setPartialSettings call changes this
	 * object's own salvo list and fields, never the argument's salvo objects.
	 */
	public FullSettingsDataGenericAgregator(final IFullSettingsDataGeneric data) {
		super(data);
	}

	/**
	 * Applies the partial. As in the generators, the first kind that it implements is applied.
	 * Gates apply to standard salvoes and streams to TFM salvoes only; an unknown kind changes
	 * nothing, the generators reject it.
	 * @throws HALSettingsGeneratorDataInvalidException if the salvo index is out of range
	 */
	public void setPartialSettings(final IPartialSettingsGeneratorData partial) {
		// The acquisition branch touches only the inherited trigger, auto-stop and coder fields
		// and no salvo, so no index is checked for it.
		if (partial instanceof IPartialSettingsAcquisitionTrigger) {
			final IPartialSettingsAcquisitionTrigger p = (IPartialSettingsAcquisitionTrigger) partial;
			trigger = p.getTrigger();
			isAcquisitionAutoStopped = p.isAcquisitionAutoStopped();
			coder = p.getCoder();
		} else if (partial instanceof IPartialSettingsGain) {
			final IPartialSettingsGain p = (IPartialSettingsGain) partial;
			// All four gains are taken from the partial at once, so a partial cannot change one
			// gain and keep the others; the beam balancing array is assigned by reference.
			final ASalvoBase salvo = copySalvo(p.getSalvoIdx());
			salvo.analogicGainOnElementaryChannel = p.getAnalogicGainOnElementaryChannel();
			salvo.firstNumericGainOnSum = p.getFirstNumericGainOnSum();
			salvo.secondNumericGainOnSum = p.getSecondNumericGainOnSum();
			salvo.beamBalancingGains = p.getBeamBalancingGain();
		} else if (partial instanceof IPartialSettingsGates) {
			final IPartialSettingsGates p = (IPartialSettingsGates) partial;
			final ASalvoBase salvo = copySalvo(p.getSalvoIdx());
			// copySalvo runs before this check, so a TFM salvo is still index-checked and replaced
			// by an identical copy even though its gates are left alone. The ArrayList copy keeps
			// later edits to the partial's list out of this salvo.
			if (salvo instanceof Salvo) {
				((Salvo) salvo).gates = new ArrayList<>(p.getGates());
			}
		} else if (partial instanceof IPartialSettingsTransducerEmission) {
			final IPartialSettingsTransducerEmission p = (IPartialSettingsTransducerEmission) partial;
			final ASalvoBase salvo = copySalvo(p.getSalvoIdx());
			// The emission is wrapped instead of changed in place because the salvo copy shares
			// its emission object with the original salvo, so editing it would alter the settings
			// this object was built from.
			salvo.transducerEmission = withPulse(salvo.transducerEmission, p.getPulseTension(), p.getPulseWidth());
		} else if (partial instanceof IPartialSettingsPRF) {
			final IPartialSettingsPRF p = (IPartialSettingsPRF) partial;
			// Only the PRF of the copy changes; every other value keeps what the previous salvo
			// held.
			copySalvo(p.getSalvoIdx()).prf = p.getPRF();
		} else if (partial instanceof IPartialSettingsDataStreamEnabled) {
			final IPartialSettingsDataStreamEnabled p = (IPartialSettingsDataStreamEnabled) partial;
			final ASalvoBase salvo = copySalvo(p.getSalvoIdx());
			if (salvo instanceof SalvoTFM) {
				final SalvoTFM salvoTFM = (SalvoTFM) salvo;
				// Every stream flag is overwritten, so a stream the partial reports as disabled is
				// switched off. The pixel-data and echo-dynamic flags keep the values copied from
				// the old salvo.
				for (final EStream stream : EStream.values()) {
					salvoTFM.isEnabled[stream.ordinal()] = p.isEnabled(stream);
				}
				salvoTFM.isFMCEnabled = p.isFMCEnabled();
			}
		} else if (partial instanceof IPartialSettingsSampling) {
			final IPartialSettingsSampling p = (IPartialSettingsSampling) partial;
			// Only the sampling delay is replaced; the sampling delay offset and depth stay as
			// they were.
			copySalvo(p.getSalvoIdx()).samplingDelay = p.getSamplingDelay();
		}
	}

	/**
	 * Replaces the salvo with a copy of its kind (TFM when it is an ISalvoTFM) and returns it.
	 */
	private ASalvoBase copySalvo(final int salvoIdx) {
		// For example, with 3 salvoes an index of -1 or 3 throws before anything is copied, so the
		// list is left as it was.
		if (salvoIdx < 0 || salvoIdx >= salvoes.size()) {
			throw new HALSettingsGeneratorDataInvalidException("Invalid salvo index !");
		}
		final ISalvoBase salvo = salvoes.get(salvoIdx);
		// An ISalvoTFM gets a TFM copy; anything else is cast to ISalvo. Both copy constructors
		// read through the interface, so a decimated salvo yields a copy holding only its kept
		// timeslots.
		final ASalvoBase copy = salvo instanceof ISalvoTFM ? new SalvoTFM((ISalvoTFM) salvo) : new Salvo((ISalvo) salvo);
		// Each call makes a new copy, so two partials on the same salvo copy it twice, the second
		// time from the first copy, and the earlier edits carry over.
		salvoes.set(salvoIdx, copy);
		return copy;
	}

	/**
	 * The emission with another pulse voltage (V) and width (ns).
	 */
	private static ITransducerEmission withPulse(final ITransducerEmission emission, final double pulseTension,
			final double pulseWidth) {
		// The anonymous emission forwards the phased-array flag, active channels and mapping to
		// the wrapped emission, so only voltage and width differ. Applying pulse partials
		// repeatedly nests one more wrapper each time.
		return new ITransducerEmission() {
			@Override public boolean isPhasedArray() { return emission.isPhasedArray(); }
			@Override public Set<Integer> getActiveChannels() { return emission.getActiveChannels(); }
			@Override public int getChannelMapping(final int channel) { return emission.getChannelMapping(channel); }
			@Override public double getPulseTension() { return pulseTension; }
			@Override public double getPulseWidth() { return pulseWidth; }
		};
	}
}
