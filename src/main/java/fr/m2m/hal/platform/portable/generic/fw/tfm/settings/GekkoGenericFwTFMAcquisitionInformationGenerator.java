/*
 * Sizes the acquisition frames and estimates per-salvo processing durations for settings whose
 * salvoes must all be ISalvoTFM instances. getFrameSize adds the fixed 70-byte header, the shot
 * block, the zero max block, the FMC block and six counter bytes, then hands the total to the
 * inherited alignment method. The shot and FMC block methods each walk the salvo list, reject any
 * other salvo type with an exception, and return 0 when nothing in the list is enabled. The hr
 * flag, fixed at construction, only stretches the two trigger-duration estimates.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericAcquisitionInformationGenerator;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class GekkoGenericFwTFMAcquisitionInformationGenerator extends GekkoGenericFwGenericAcquisitionInformationGenerator implements IAcquisitionInformationGeneratorTFM {

	/** The frame header size. */
    private static final int FRAME_HEADER_SIZE = 70;

    /** The hr. */
    private final boolean hr;

    /**
     * Instantiates a new gekko generic fw tfm acquisition information generator.
     *
     * @param platformProperties
     *        the platform properties
     * @param fwProperties
     *        the fw properties
     * @param tools
     *        the tools
     * @param hr
     *        the hr
     */
    public GekkoGenericFwTFMAcquisitionInformationGenerator(final IPlatformProperties platformProperties, final IHALFirmwareProperties fwProperties, final IPlatformTools tools, final boolean hr) {
        super(platformProperties, fwProperties, tools);
        this.hr = hr;
    }

    @Override
    public int getFrameHeaderSize() {
        // Constant 70 bytes, counted first in getFrameSize.
        return FRAME_HEADER_SIZE;
    }

    @Override
    public int getShotBlockSizeForStream(final EStream enumStream, final IFullSettingsData fullData) {
        // Cast without a check, so data that is not an IFullSettingsDataGeneric fails with
        // ClassCastException.
        final IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) fullData;
        int result = 0;
        boolean noData = true;

        // The base 22 bytes are kept only if at least one salvo is enabled on this stream; see the
        // noData return below.
        result = 22;

        if (data.getSalvoes() != null) {
            for (final ISalvoBase aSalvo : data.getSalvoes()) {

                // Tested before ISalvoTFM, so an object implementing both interfaces is still
                // rejected.
                if (aSalvo instanceof ISalvo) {
                    throw new HALSettingsGeneratorDataInvalidException("Unsupported type of salvo \"" + aSalvo.getClass() + "\"");
                }
                if (aSalvo instanceof ISalvoTFM) {
                    final ISalvoTFM salvo = (ISalvoTFM) aSalvo;
                    if (salvo.isEnabled(enumStream) == true) {
                        noData = false;

                        // Each enabled salvo adds 26 bytes, its optional pixel and echo blocks,
                        // then 2 more. With 10 by 20 pixels and all three blocks on: 26 + 800 + 80
                        // + 160 + 2 = 1068, plus the base 22 gives 1090.
                        result += 26;

                        if (salvo.isPixelDataEnabled(enumStream) == true) {
                            result += salvo.getPixelXCount() * salvo.getPixelYCount() * 4;
                        }
                        if (salvo.isEchoDynXEnabled(enumStream) == true) {
                            result += salvo.getPixelXCount() * 8;
                        }
                        if (salvo.isEchoDynZEnabled(enumStream) == true) {
                            result += salvo.getPixelYCount() * 8;
                        }

                        result += 2;
                    }
                }
                else {
                    throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + aSalvo.getClass() + "\"");
                }
            }
        }
        // A null or empty salvo list, or no salvo enabled for the stream, gives 0 rather than the
        // base 22.
        if (noData == true) {
            return 0;
        }

        return result;
    }

    /**
     * Always 0, so it adds nothing to getFrameSize.
     */
    @Override
    public int getMaxBlockSizeForStream(final EStream enumStream, final IFullSettingsData data) {
        // No Max block for Gekko
        return 0;
    }

    @Override
    protected double computeProcessTriggerDuration(final IFullSettingsDataGeneric data, final int salvoIdx) {
        // The cast assumes the indexed salvo is an ISalvoTFM; the final sum is scaled by 1e6 and
        // then by adjustFactor.
        final ISalvoTFM salvo = (ISalvoTFM) data.getSalvoes().get(salvoIdx);
        final double samplingFrequency = 100.0;
        final int sequenceCount = salvo.getTimeslotCount();
        final double ddrBandwidth = 800000000;
        int tofCount;
        int pixelCount;
        double delayReprogrammationAnalogCard;
        double delayTransfertAllTof;
        double computeEchoDynDuration;
        double adjustFactor;

        tofCount = salvo.getTofXCount() * salvo.getTofYCount();
        pixelCount = salvo.getPixelXCount() * salvo.getPixelYCount();

        delayReprogrammationAnalogCard = 5e-6 * sequenceCount;
        delayTransfertAllTof = (tofCount * sequenceCount * 2) / ddrBandwidth;
        computeEchoDynDuration = 1e-8 * pixelCount * 2.0;

        // Delay plus offset, and depth, are each multiplied by 100 and truncated to int, so 12.345
        // gives 1234; these counts and pixelCount are then divided by 1e8 once per sequence.
        final int delayNum = (int) ((salvo.getSamplingDelay() + salvo.getSamplingDelayOffset()) * samplingFrequency);
        final int depthNum = (int) (salvo.getSamplingDepth() * samplingFrequency);
        // The factor starts at 1, becomes 1/0.875 with boost, is scaled by 5/9 on the four listed
        // platforms and is divided by 0.70 or 0.65 in hr mode; boost on GEKKO in hr mode gives
        // about 0.9070.
        adjustFactor = 1;
        if (salvo.isBoostEnabled() == true) {
            adjustFactor = (1 / 0.875d);
        }

        // Variation of process duration depending of platform
        switch (getPlatformProperties().getPlatform()) {
        case GEKKO_EMU:
        case GEKKO:
        case SALAMANDER:
        case SALAMANDER_EMU:
            adjustFactor *= (5d / 9d);
            break;
        default:
            break;
        }

        // Slow down process trigger duration in HR mode
        if (hr == true) {
            if (salvo.isBoostEnabled() == true) {
                adjustFactor /= 0.70;
            }
            else {
                adjustFactor /= 0.65;
            }
        }
        // Worked case: one timeslot, delayNum 0, depthNum 1000, no pixels or tofs, factor 1:
        // 1000/1e8 + 5e-6 reprogramming + 5e-6 fixed = 2e-5, and times 1e6 this gives 20.
        return ((sequenceCount * ((delayNum + depthNum + pixelCount) / 1E08 + tofCount * 2 / ddrBandwidth) + delayTransfertAllTof + delayReprogrammationAnalogCard + computeEchoDynDuration + 5E-6) * (1.0E+06)) * adjustFactor;
    }

    /**
     * Compute process trigger duration from prf.
     *
     * @param data the data
     * @param salvoIdx the salvo idx
     * @return the double
     */
    @Override protected double computeProcessTriggerDurationFromPRF(final IFullSettingsDataGeneric data, final int salvoIdx) {
        // Same model as computeProcessTriggerDuration, except that the per-sequence delay and
        // depth counts are replaced by one shot length derived from the PRF.
        final ISalvoTFM salvo = (ISalvoTFM) data.getSalvoes().get(salvoIdx);
        final double samplingFrequency = 100.0;
        final int sequenceCount = salvo.getTimeslotCount();
        final double ddrBandwidth = 800000000;
        int tofCount;
        int pixelCount;
        double delayReprogrammationAnalogCard;
        double delayTransfertAllTof;
        double computeEchoDynDuration;
        double adjustFactor;

        tofCount = salvo.getTofXCount() * salvo.getTofYCount();
        pixelCount = salvo.getPixelXCount() * salvo.getPixelYCount();

        delayReprogrammationAnalogCard = 5e-6 * sequenceCount;
        delayTransfertAllTof = (tofCount * sequenceCount * 2) / ddrBandwidth;
        computeEchoDynDuration = 1e-8 * pixelCount * 2.0;

        final double shotDuration = 1d / salvo.getPRF();
        // 1/PRF times 100, truncated: a PRF of 0.5 gives 200, while a PRF of zero gives infinity,
        // which the int cast clamps to Integer.MAX_VALUE.
        final int shotSampleCount = (int) (shotDuration * samplingFrequency);
        adjustFactor = 1;
        if (salvo.isBoostEnabled() == true) {
            adjustFactor = (1 / 0.875d);
        }

        switch (getPlatformProperties().getPlatform()) {
        case GEKKO_EMU:
        case GEKKO:
        case SALAMANDER:
        case SALAMANDER_EMU:
            adjustFactor *= (5d / 9d);
            break;
        default:
            break;
        }

        if (hr == true) {
            if (salvo.isBoostEnabled() == true) {
                adjustFactor /= 0.7;
            }
            else {
                adjustFactor /= 0.65;
            }
        } return ((sequenceCount * ((shotSampleCount + pixelCount) / 1E08 + tofCount * 2 / ddrBandwidth) + delayTransfertAllTof + delayReprogrammationAnalogCard + computeEchoDynDuration + 5E-6) * (1.0E+06)) * adjustFactor;

    }

    /**
     * Gets the PRF shot uT.
     *
     * @param salvoBase the salvo base
     * @return the PRF shot uT
     */
    @Override
    protected double getPRFShotUT(final ISalvoBase salvoBase) {
        // Inverse of twice the sum of delay, offset and depth, then scaled by 1e6; a sum of 50
        // gives 1/100 * 1e6 = 10000, and a sum of zero gives infinity.
        double prfTimeslot = 1d / ((salvoBase.getSamplingDelay() + salvoBase.getSamplingDelayOffset() + salvoBase.getSamplingDepth()) * 2);

        prfTimeslot *= 1e6;
        return prfTimeslot;
    }

    @Override
    public int getFMCBlockSizeForStream(final EStream stream, final IFullSettingsData fullData) {
        // Only STORAGE carries FMC data; any stream other than the three listed throws
        // HALUnsupportedOperationException, which also propagates out of getFrameSize.
        switch (stream) {
        case DISPLAY_LOSSLESS:
        case DISPLAY_ON_REQUEST:
            // No Full A-Scan data for display
            return 0;

        case STORAGE:
            final IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) fullData;
            int result = 0;
            boolean noData = true;

            result = 22;

            if (data.getSalvoes() != null) {
                for (final ISalvoBase aSalvo : data.getSalvoes()) {

                    if (aSalvo instanceof ISalvo) {
                        throw new HALSettingsGeneratorDataInvalidException("Unsupported type of salvo \"" + aSalvo.getClass() + "\"");
                    }
                    if (aSalvo instanceof ISalvoTFM) {
                        final ISalvoTFM salvo = (ISalvoTFM) aSalvo;
                        // Unlike the shot block, this enable test takes no stream, so an
                        // FMC-enabled salvo counts for STORAGE whatever its per-stream flags are.
                        if (salvo.isFMCEnabled() == true) {
                            noData = false;
                            final double samplingFrequency = salvo.getTransducerReception().getSamplingFrequency();
                            final int sampleCount = getTools().computeGateSampleCount(samplingFrequency, salvo.getSamplingDepth(), 1);

                            // Raw FMC data for all active channels
                            for (final int timeslotIndex : MathUtil.count(salvo.getTimeslotCount())) {
                                final ITimeslotTFM timeslot = salvo.getTimeslot(timeslotIndex);
                                final int nbChannel = timeslot.getReceptionActiveChannels().size();
                                // Each timeslot adds 20 bytes plus, for each receiving channel, 18
                                // + 2 per sample + 2. With 500 samples and 16 channels: 16 * 1020
                                // + 20 = 16340; two such timeslots plus the base 22 give 32702.
                                result += 20;

                                int channelSize = 18;

                                channelSize += sampleCount * 2 + 2;

                                result += channelSize * nbChannel;
                            }
                        }
                    }
                    else {
                        throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + aSalvo.getClass() + "\"");
                    }
                }
            }
            if (noData == true) {
                return 0;
            }

            return result;

        default:
            throw new HALUnsupportedOperationException();
        }

    }

    @Override
    public int getFrameSize(final EStream enumStream, final IFullSettingsData data) {
        // Example for a display stream with the 1090-byte shot block: 70 + 1090 + 0 + 0 + 4 + 2 =
        // 1166 before alignment.
        int result = getFrameHeaderSize() + getShotBlockSizeForStream(enumStream, data) + getMaxBlockSizeForStream(enumStream, data) + getFMCBlockSizeForStream(enumStream, data);
        // FPGA counters
        result += 4;

        // FW Counters
        result += 2;

        // The unaligned total goes through the inherited getFrameSizeWithAlignment, whose result
        // is returned as is.
        return getFrameSizeWithAlignment(result);
    }



}
