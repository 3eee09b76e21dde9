/*
 * Getters shared by every kind of salvo, plus cloneSettings. Subinterfaces narrow getTimeslot and
 * cloneSettings to their own types.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * A salvo: a sequence of timeslots sharing one transducer, sampling window and gains. Times in
 * µs, gains in dB.
 */
public interface ISalvoBase {
	ITransducerEmission getTransducerEmission();

	ITransducerReception getTransducerReception();

	int getTimeslotCount();

	ITimeslotBase getTimeslot(int timeslotIdx);

	/** Pulse repetition frequency. */
	double getPRF();

	/** Start of the digitization; the written delay is this plus getSamplingDelayOffset(). */
	double getSamplingDelay();

	/**
	 * For example, a delay of 10 µs with an offset of 2 µs writes 12 µs.
	 */
	double getSamplingDelayOffset();

	/** Length of the digitization. */
	double getSamplingDepth();

	double getAnalogicGainOnElementaryChannel();

	double getFirstNumericGainOnSum();

	double getSecondNumericGainOnSum();

	/** One gain per timeslot, or null for none. */
	double[] getBeamBalancingGains();

	/** True to put the gain on the analog stage first, false on the numeric stages. */
	boolean isAnaFirst();

	IFIR getFIR();

	boolean isIirFilterEnabled();

	/**
	 * FullSettingsDataGeneric.cloneSettings calls this to give each copy its own salvo.
	 */
	ISalvoBase cloneSettings();
}
