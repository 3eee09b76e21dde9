/*
 * A TFM salvo: narrows getTimeslot to ITimeslotTFM and adds the TCG curves, the TOF grid sizes and
 * tables, the image size and per-stream output flags. cloneSettings is also narrowed, so a cloned
 * TFM salvo keeps this type.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * TFM salvo: the firmware computes an image of getPixelXCount() x getPixelYCount() pixels from the
 * TOF tables.
 */
public interface ISalvoTFM extends ISalvoBase {
	@Override
	ITimeslotTFM getTimeslot(int timeslotIdx);

	/** Image column of the first curve of getTCGCurves(). */
	int getTCGFirstColumn();

	/** TCG curves, never null (empty for none). */
	List<ITCGCurve> getTCGCurves();

	/** TCG sample period, in µs. */
	double getDt();

	/**
	 * The TOF grid size, which is separate from the image size given by getPixelXCount() and
	 * getPixelYCount().
	 */
	int getTofXCount();

	int getTofYCount();

	int getPixelXCount();

	int getPixelYCount();

	/** TOF tables as given by the caller, converted by the firmware tools. */
	ByteBuffer getTof();

	/** True when emission and reception share the TOF tables. */
	boolean isTofERIdentical();

	/** True if the salvo's image is output on the stream. */
	boolean isEnabled(EStream stream);

	/**
	 * The pixel output and the two echo-dynamic outputs each have their own flag per stream.
	 */
	boolean isPixelDataEnabled(EStream stream);

	boolean isEchoDynXEnabled(EStream stream);

	boolean isEchoDynZEnabled(EStream stream);

	/** Never null. */
	ETfmEnvelopeMode getEnvelopeMode();

	/** Hilbert filter coefficients of the envelope. */
	int[] getEnvelopeFilterCoef();

	/** True to store the raw FMC signals. */
	boolean isFMCEnabled();

	/** Boost: every fourth emission and 12 dB more on the second numeric gain. */
	boolean isBoostEnabled();

	@Override
	ISalvoTFM cloneSettings();
}
