/*
 * Platform tools that hand out native buffers through NativeMethods and turn a duration at a
 * sampling frequency into a sample count. Every buffer from allocateBuffer goes back through
 * releaseBuffer, because the GC does not free it. A digit sample count is a gate count with a
 * decimation factor of 1.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.tools;

import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;

import java.nio.ByteBuffer;

/**
 * Platform tools of the Gekko family. Buffers are native memory that the device fills; sample
 * counts round up, frequencies in MHz and lengths in µs. The TFM and ATFM platform tools are the
 * same.
 */
public class GekkoGenericFwStandardPlatformTools implements IPlatformTools
{
    /**
     * The emulation flag and the channel counts describe the platform; none of these tools
     * depends on them.
     */
    public GekkoGenericFwStandardPlatformTools(final boolean useEmulation, final int countOfPAChannelMax,
            final int countOfChannelReception, final int countOfChannelTransmission)
    {
    }

    @Override
    public ByteBuffer allocateBuffer(final int size)
    {
        // Returns null when the native memory cannot be allocated.
        return NativeMethods.BufferAllocate(size);
    }

    @Override
    public void releaseBuffer(final ByteBuffer buffer)
    {
        NativeMethods.BufferRelease(buffer);
    }

    @Override
    public int computeDigitSampleCount(final double samplingFrequency, final double samplingDepth)
    {
        return computeGateSampleCount(samplingFrequency, samplingDepth, 1);
    }

    /**
     * A count within 1e-9 of a whole number is that number (5 µs at 100 MHz is 500 samples).
     */
    @Override
    public int computeGateSampleCount(final double samplingFrequency, final double length, final int decimationFactor)
    {
        // Subtracting 1e-9 keeps floating error from adding a sample: 500.0000000001 gives 500,
        // while 500.3 still rounds up to 501. With a decimation factor of 2, 5 µs at 100 MHz gives
        // 250.
        return (int) Math.ceil(samplingFrequency * length / decimationFactor - 1e-9);
    }
}
