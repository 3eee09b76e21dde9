package fr.m2m.hal.platform;

import java.nio.ByteBuffer;

/**
 * Tools of a platform for the selected firmware.
 */
public interface IPlatformTools {
	/**
	 * A direct buffer that the device can fill; the caller sets the byte order.
	 */
	ByteBuffer allocateBuffer(int size);

	/**
	 * Releases a buffer allocated by these tools.
	 */
	void releaseBuffer(ByteBuffer buffer);

	/**
	 * Count of samples digitized over samplingDepth (µs) at samplingFrequency (MHz).
	 */
	int computeDigitSampleCount(double samplingFrequency, double samplingDepth);

	/**
	 * Count of samples of a gate of the given length (µs) at samplingFrequency (MHz), decimated by
	 * decimationFactor.
	 */
	int computeGateSampleCount(double samplingFrequency, double length, int decimationFactor);
}
