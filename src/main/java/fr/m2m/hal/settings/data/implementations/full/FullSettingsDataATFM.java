/*
 * Full ATFM settings held as one flat set of public fields, with no salvo list: trigger and coder,
 * per-stream enables, a single sampling window and PRF, the transducer sides, gains, element
 * positions, velocities and two image zones. Builders write the fields directly and the
 * IFullSettingsDataATFM getters return them unchanged.
 */
package fr.m2m.hal.settings.data.implementations.full;

import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

/**
 * Settings of the ATFM firmware. The stream flags are indexed by EStream.ordinal(), the element
 * positions by logical channel.
 */
public class FullSettingsDataATFM implements IFullSettingsDataATFM {
	public ITrigger trigger;
	public boolean isAcquisitionAutoStopped;
	public ICoder coder;
	public ICoderSimu coderSimu;
	/**
	 * One entry per EStream value; every stream starts disabled.
	 */
	public final boolean[] isStreamEnabled = new boolean[EStream.values().length];
	/**
	 * These are single values for the whole acquisition, not one per salvo.
	 */
	public double samplingDelay, samplingDepth, prf;
	public ITransducerEmission transducerEmission;
	public ITransducerReception transducerReception;
	public ITransducerCalibration transducerCalibration;
	public double analogicGainOnElementaryChannel, firstNumericGainOnSum, secondNumericGainOnSum, numericGainOnSumOfProfil;
	/**
	 * Both arrays are null until a builder sets them and are indexed directly by logical channel.
	 */
	public double[] elementX, elementZ;
	public double couplantVelocity, materialVelocity;
	/**
	 * The couplant and material zones are separate objects, each with its own bounds, pixel counts
	 * and interpolation factors.
	 */
	public IATFMZone couplantZone, materialZone;
	public boolean isEnvelopeEnabled;

	@Override public ITrigger getTrigger() { return trigger; }
	@Override public boolean isAcquisitionAutoStopped() { return isAcquisitionAutoStopped; }
	@Override public ICoder getCoder() { return coder; }
	@Override public ICoderSimu getCoderSimu() { return coderSimu; }
	@Override public boolean isStreamEnabled(final EStream stream) { return isStreamEnabled[stream.ordinal()]; }
	@Override public double getSamplingDelay() { return samplingDelay; }
	@Override public double getSamplingDepth() { return samplingDepth; }
	@Override public double getPRF() { return prf; }
	@Override public ITransducerEmission getTransducerEmission() { return transducerEmission; }
	@Override public ITransducerReception getTransducerReception() { return transducerReception; }
	@Override public ITransducerCalibration getTransducerCalibration() { return transducerCalibration; }
	@Override public double getAnalogicGainOnElementaryChannel() { return analogicGainOnElementaryChannel; }
	@Override public double getFirstNumericGainOnSum() { return firstNumericGainOnSum; }
	@Override public double getSecondNumericGainOnSum() { return secondNumericGainOnSum; }
	@Override public double getNumericGainOnSumOfProfil() { return numericGainOnSumOfProfil; }
	/**
	 * A channel at or above the array length throws ArrayIndexOutOfBoundsException, and an unset
	 * array throws NullPointerException; no default position is given.
	 */
	@Override public double getElementX(final int channel) { return elementX[channel]; }
	@Override public double getElementZ(final int channel) { return elementZ[channel]; }
	@Override public double getCouplantVelocity() { return couplantVelocity; }
	@Override public double getMaterialVelocity() { return materialVelocity; }
	@Override public IATFMZone getCouplantZone() { return couplantZone; }
	@Override public IATFMZone getMaterialZone() { return materialZone; }
	@Override public boolean isEnvelopeEnabled() { return isEnvelopeEnabled; }
}
