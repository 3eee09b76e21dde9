/*
 * Holds the values that standard and TFM salvoes have in common in public mutable fields, and
 * exposes them through ISalvoBase getters that return those fields directly. Subclasses call the
 * copy constructor first and then copy their own values, which is how Salvo and SalvoTFM copy one
 * another and how the settings aggregator edits a salvo without touching the source.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

/**
 * Values shared by the standard and TFM salvoes. Times in µs, gains in dB.
 */
public abstract class ASalvoBase implements ISalvoBase {
	/**
	 * The fields are public so that builders and the settings aggregator can write them directly
	 * after construction.
	 */
	public IFIR fir;
	public double prf;
	public double samplingDelay;
	public double samplingDelayOffset;
	public double samplingDepth;
	public double analogicGainOnElementaryChannel;
	public double firstNumericGainOnSum;
	public double secondNumericGainOnSum;
	/** One gain per timeslot, or null for none. */
	public double[] beamBalancingGains;
	public boolean isAnaFirst;
	public boolean isIirFilterEnabled;
	public ITransducerEmission transducerEmission;
	public ITransducerReception transducerReception;

	/**
	 * Leaves every number at 0, every flag false and every reference null until a builder sets
	 * them.
	 */
	protected ASalvoBase() {
	}

	/**
	 * Copies the values of the salvo; the transducers and the FIR are shared.
	 */
	protected ASalvoBase(final ISalvoBase salvo) {
		fir = salvo.getFIR();
		prf = salvo.getPRF();
		samplingDelay = salvo.getSamplingDelay();
		samplingDelayOffset = salvo.getSamplingDelayOffset();
		samplingDepth = salvo.getSamplingDepth();
		analogicGainOnElementaryChannel = salvo.getAnalogicGainOnElementaryChannel();
		firstNumericGainOnSum = salvo.getFirstNumericGainOnSum();
		secondNumericGainOnSum = salvo.getSecondNumericGainOnSum();
		// The array is taken by reference, so writing its elements in the copy would also change
		// the source salvo; only assigning a new array keeps the two apart.
		beamBalancingGains = salvo.getBeamBalancingGains();
		isAnaFirst = salvo.isAnaFirst();
		isIirFilterEnabled = salvo.isIirFilterEnabled();
		transducerEmission = salvo.getTransducerEmission();
		transducerReception = salvo.getTransducerReception();
	}

	/**
	 * The getters return the fields themselves, including the live beam balancing array, so no
	 * copy is made on read.
	 */
	@Override public ITransducerEmission getTransducerEmission() { return transducerEmission; }
	@Override public ITransducerReception getTransducerReception() { return transducerReception; }
	@Override public double getPRF() { return prf; }
	@Override public double getSamplingDelay() { return samplingDelay; }
	@Override public double getSamplingDelayOffset() { return samplingDelayOffset; }
	@Override public double getSamplingDepth() { return samplingDepth; }
	@Override public double getAnalogicGainOnElementaryChannel() { return analogicGainOnElementaryChannel; }
	@Override public double getFirstNumericGainOnSum() { return firstNumericGainOnSum; }
	@Override public double getSecondNumericGainOnSum() { return secondNumericGainOnSum; }
	@Override public double[] getBeamBalancingGains() { return beamBalancingGains; }
	@Override public boolean isAnaFirst() { return isAnaFirst; }
	@Override public IFIR getFIR() { return fir; }
	@Override public boolean isIirFilterEnabled() { return isIirFilterEnabled; }
}
