package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Timeslot of a TFM salvo, with the TOF grids of its emitter and receivers.
 */
public interface ITimeslotTFM extends ITimeslotBase {
	/** Emission delay of a logical channel, in µs. */
	double getEmissionDelay(int channel);

	/** Reception delay of a logical channel, in µs. */
	double getReceptionDelay(int channel);

	/** Index of the TOF grid of this timeslot's emission. */
	int getEmissionTofGridIndex();

	/** Index of the TOF grid of a receiving logical channel. */
	int getReceptionTofGridIndex(int channel);
}
