/*
 * Converts TFM geometry and time-of-flight tables into firmware form for the Mantis platform. Area
 * sizing either targets a TOF count derived from a resolution factor and the area's aspect ratio,
 * or derives TOF counts from a pixel step with a minimum-pixel fallback. The two conversion
 * methods copy source TOF grids (doubles) into the firmware short buffer. Each output grid uses a
 * padded stride of tofPerGridCountMax, while input grids are dense at tofX × tofZ. The CSV export
 * reads that padded firmware buffer back as unsigned 16-bit values.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.tools;

import fr.cea.impact.core.utils.SecondDegreResolver;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.TFMAreaProperties;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.util.HashSet;
import java.util.Set;

public class MantisFwTFMTools extends AGekkoGenericFwTFMTools {

    public MantisFwTFMTools(IGekkoFwTFMProperties fwProperties) {
        super(fwProperties);
    }

    @Override
    public ITFMAreaProperties computeTFMAreaProperties(double height, double width, double resolutionFactor) {
        int tofCountMax = getFwProperties().getTFMTofCountMax();
        // The target TOF count is the resolution factor times 1024, rounded, then capped at the
        // firmware maximum.
        int expectedTofCount = (int) Math.round(resolutionFactor * 1024.0D);
        if (expectedTofCount > tofCountMax)
            expectedTofCount = tofCountMax;
        // Solves x² + (r−1)x − r·N = 0, where r = width/height and N is the target count. Equal
        // width and height give x² = N, so a factor of 1.0 yields N = 1024 and tofX = 32.
        SecondDegreResolver sdr = new SecondDegreResolver(1.0D, width / height - 1.0D, -(width / height) * expectedTofCount);
        int tofX;
        if (sdr.getCountOfRealSolution() == 1) {
            tofX = (int) sdr.getX1();
        } else {
            if (sdr.getCountOfRealSolution() == 2) {
                // When there are two real roots, the larger one is used. Either way the root is
                // truncated to an int, and no real root raises HALInternalException.
                tofX = (int) ((sdr.getX1() > sdr.getX2()) ? sdr.getX1() : sdr.getX2());
            } else {
                throw new HALInternalException("Can not find count of TOF X !");
            }
        }
        // Integer division rounds tofZ down, so tofX × tofZ never exceeds N. In the square case,
        // 1024 / 32 gives 32.
        int tofZ = expectedTofCount / tofX;
        int pixelX = getCountOfPixel(tofX);
        int pixelZ = getCountOfPixel(tofZ);
        return new TFMAreaProperties(tofX, tofZ, pixelX, pixelZ, getFwProperties().getTFMTofCountMax());
    }

    @Override
    public ITFMAreaProperties computeTFMAreaOptimizedProperties(double height, double width, double step) {
        int tfmPixelCountMin = computeTFMPixelCountMin();
        // Ceiling keeps any leftover width or height as one extra pixel. For example, 100 / 3
        // gives 34 pixels.
        int pixelXCountExpected = (int)Math.ceil(width  / step);
        int pixelZCountExpected = (int)Math.ceil(height / step);
        // Allows one TOF per eight pixels plus one at the edge. For example, 100 pixels gives
        // ceil(99/8 + 1) = ceil(13.375) = 14 TOFs.
        int tofXCount = (int)Math.ceil((pixelXCountExpected - 1) / 8.0 + 1.0D);
        int tofZCount = (int)Math.ceil((pixelZCountExpected - 1) / 8.0 + 1.0D);
        int pixelXCount = getCountOfPixel(tofXCount);
        int pixelZCount = getCountOfPixel(tofZCount);
        ITFMAreaProperties area = new TFMAreaProperties(tofXCount, tofZCount, pixelXCount, pixelZCount, getFwProperties().getTFMTofCountMax());
        // If the step-based area falls below the minimum pixel count, it is rebuilt from a pixel x
        // count sized for that minimum; pixel z is that minimum divided by the x count.
        if(area.getPixelX() * area.getPixelZ() < tfmPixelCountMin) {
            double pixelXMin = computeTofXMax(height, width, tfmPixelCountMin);
            double pixelZMin = tfmPixelCountMin / pixelXMin;
            // Adding 1.5 before truncating rounds (p−1)/8 + 1 to the nearest integer instead of
            // taking the ceiling. For example, p = 100 gives (int)13.875 = 13.
            tofXCount = (int)((pixelXMin - 1) / 8.0 + 1.5D);
            tofZCount = (int)((pixelZMin - 1) / 8.0 + 1.5D);
            area = computeTFMAreaPropertiesInternal(tofXCount, tofZCount, getFwProperties().getTFMTofCountMax());
        }
        return area;
    }

    @Override
    protected void convertCivaTofToFWTofE(ShortBuffer fwShortTof, DoubleBuffer civaDoubleTof, int tofPerGridCountMax, ISalvoTFM salvo) {
        // Both conversions require an even per-grid maximum and throw HALInternalException
        // otherwise.
        if (tofPerGridCountMax % 2 != 0)
            throw new HALInternalException("Invalid TOF count max (must be %2)");
        double samplingFrequency = salvo.getTransducerReception().getSamplingFrequency();
        int tofXCount = salvo.getTofXCount();
        int tofZCount = salvo.getTofYCount();
        int tofPerGridCount = tofXCount * tofZCount;
        Set<Integer> processedGridIndices = new HashSet<>();
        int timeslotCount = salvo.getTimeslotCount();
        for (int timeslotIndex = 0; timeslotIndex < timeslotCount; timeslotIndex++) {
            ITimeslotTFM timeslot = salvo.getTimeslot(timeslotIndex);
            int gridIndex = timeslot.getEmissionTofGridIndex();
            // Timeslots that share an emission grid index convert it only once. The destination
            // offset uses the padded stride and the source offset the dense one. For example, with
            // 10 × 12 = 120 TOFs and a maximum of 128, grid 2 starts at 256 in the firmware buffer
            // and at 240 in the source.
            if (!processedGridIndices.contains(gridIndex)) {
                fwShortTof.position(timeslot.getEmissionTofGridIndex() * tofPerGridCountMax);
                civaDoubleTof.position(timeslot.getEmissionTofGridIndex() * tofPerGridCount);
                putFwTof(samplingFrequency, fwShortTof, civaDoubleTof, tofPerGridCount);
                processedGridIndices.add(gridIndex);
            }
        }
    }

    @Override
    protected void convertCivaTofToFWTofR(ShortBuffer fwShortTof, DoubleBuffer civaDoubleTof, int tofPerGridCountMax, ISalvoTFM salvo) {
        if (tofPerGridCountMax % 2 != 0)
            throw new HALInternalException("Invalid TOF count max (must be %2)");
        double samplingFrequency = salvo.getTransducerReception().getSamplingFrequency();
        int tofXCount = salvo.getTofXCount();
        int tofZCount = salvo.getTofYCount();
        int tofPerGridCount = tofXCount * tofZCount;
        Set<Integer> processedChannels = new HashSet<>();
        for (int timeslotIndex = 0; timeslotIndex < salvo.getTimeslotCount(); timeslotIndex++) {
            ITimeslotTFM timeslot = salvo.getTimeslot(timeslotIndex);
            for (int channel : timeslot.getReceptionActiveChannels()) {
                // Each reception channel is converted only for the first timeslot that lists it.
                // Later timeslots using the same channel are skipped, even if their grid index or
                // reception delay differ.
                if (!processedChannels.contains(channel)) {
                    // The firmware slot is chosen by the channel's reception mapping. The source
                    // grid is the one this timeslot assigns to the channel, and the conversion
                    // receives this timeslot's reception delay.
                    fwShortTof.position(salvo.getTransducerReception().getChannelMapping(channel) * tofPerGridCountMax);
                    civaDoubleTof.position(timeslot.getReceptionTofGridIndex(channel) * tofPerGridCount);
                    putFwTof(samplingFrequency, fwShortTof, civaDoubleTof, tofPerGridCount, timeslot
                            .getReceptionDelay(channel));
                    processedChannels.add(channel);
                }
            }
        }
    }

    @Override
    public void exportFwTofToCSV(File csvFile, ByteBuffer fwTof, int tofGridCountMax, int tofPerGridCountMax, ISalvoTFM salvo) {
        try (FileWriter fw = new FileWriter(csvFile)) {
            int tofXCount = salvo.getTofXCount();
            // Rewinding and switching the caller's buffer to native order changes its position and
            // byte order for later users. The export reads tofGridCountMax × tofPerGridCountMax
            // shorts, so a shorter buffer raises BufferUnderflowException.
            fwTof.rewind();
            fwTof.order(ByteOrder.nativeOrder());
            ShortBuffer sbuff = fwTof.asShortBuffer();
            for (int iElt = 0; iElt < tofGridCountMax; iElt++) {
                fw.write("Channel #:;" + iElt + "\n");
                int x = 0;
                for (int iTof = 0; iTof < tofPerGridCountMax; iTof++) {
                    int val = sbuff.get();
                    // The short is sign-extended, and the mask keeps its 16 bits: −1 prints as 65535.
                    val &= 0xFFFF;
                    fw.write("" + val + ";");
                    // Ends a CSV row after every tofXCount values, so each grid prints as rows of
                    // the x dimension. A blank line follows each grid.
                    if (++x >= tofXCount) {
                        x = 0;
                        fw.write("\n");
                    }
                }
                fw.write("\n");
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so the caller gets no checked exception.
            throw new RuntimeException(e);
        }
    }
}
