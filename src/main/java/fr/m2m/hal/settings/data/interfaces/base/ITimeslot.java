package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Timeslot of a standard salvo, with its focal laws and TCG curve.
 */
public interface ITimeslot extends ITimeslotBase {
	/** Emission delay of a logical channel, in µs. */
	double getEmissionDelay(int channel);

	/** Reception delay of a logical channel, in µs. */
	double getReceptionDelay(int channel);

	/** The TCG curve, or null to keep the default TCG. */
	ITCGCurve getTCGCurve();
}
