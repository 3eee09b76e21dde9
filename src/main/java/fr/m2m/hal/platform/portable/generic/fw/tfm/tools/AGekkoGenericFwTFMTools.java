/*
 * Sizes TFM areas for the firmware and converts a salvo's TOF table from source doubles to
 * firmware sample counts, with CSV dumps of both tables. Sizing takes a TOF count, from a
 * resolution factor or from a pixel step, splits it between X and Z by the aspect ratio, and
 * validates it through TFMAreaProperties. Conversion fills the emission half once per timeslot and
 * the reception half once per active channel, each grid at an offset computed from the salvo. The
 * salvo's TOF counts and grid indices must therefore match the source table. The firmware limits
 * come from the properties given at construction.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.util.Collections;
import java.util.function.IntFunction;

/**
 * Base for TFM firmware tools. A TFM area is a grid of TOFs (times of flight) that the firmware
 * interpolates into pixels, 8 pixels per TOF interval along X and along Z.
 * The source (CIVA) TOF table of a salvo is its grids of tofX·tofZ doubles, in µs, packed one after
 * the other. The firmware table is its emission half then its reception half, each of
 * tofGridCountMax grids of tofPerGridCountMax 16-bit sample counts. Both are in native order.
 */
public abstract class AGekkoGenericFwTFMTools extends AGekkoGenericFwGenericTools implements IFwTFMTools {
	private static final int PIXELS_PER_TOF_INTERVAL = 8;

	/** FW properties */
	private final IGekkoFwTFMProperties fwProperties;

	protected AGekkoGenericFwTFMTools(final IGekkoFwTFMProperties fwProperties) {
		this.fwProperties = fwProperties;
	}

	protected IGekkoFwTFMProperties getFwProperties() {
		return this.fwProperties;
	}

	//==================================================
	// Areas
	//==================================================

	/**
	 * Pixels along an axis of tofCount TOFs: 2 TOFs give 8 pixels.
	 */
	protected static int getCountOfPixel(final int tofCount) {
		// Nothing clamps the count: 1 TOF gives 0 pixels and 0 TOFs gives −8.
		return (tofCount - 1) * PIXELS_PER_TOF_INTERVAL;
	}

	/**
	 * @throws fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException if the area holds more
	 *         than tfmTofCountMax TOFs
	 */
	public static ITFMAreaPropertiesInternal computeTFMAreaPropertiesInternal(final int tofXCount, final int tofZCount, final int tfmTofCountMax) {
		return new TFMAreaProperties(tofXCount, tofZCount, getCountOfPixel(tofXCount), getCountOfPixel(tofZCount), tfmTofCountMax);
	}

	/**
	 * X count of a height x width area of count points spaced alike along X and Z: the positive root
	 * of x² + (r−1)x − r·count = 0 with r = width/height, from x·z = count and (x−1) = r·(z−1).
	 */
	protected double computeTofXMax(final double height, final double width, final int count) {
		// A zero height makes the ratio infinite and the result NaN, which an int cast turns into
		// 0.
		final double ratio = width / height;
		// Example: a square with 1024 TOFs has r = 1, so x = (0 + √4096)/2 = 32. A width twice the
		// height gives r = 2 and x = (−1 + √8193)/2 ≈ 44.76.
		return (1.0 - ratio + Math.sqrt((ratio - 1.0) * (ratio - 1.0) + 4.0 * ratio * count)) / 2.0;
	}

	/**
	 * Pixels of the smallest area that the firmware offers: a square at its smallest resolution
	 * factor.
	 */
	protected int computeTFMPixelCountMin() {
		// A 1×1 square is enough, since only the aspect ratio reaches computeTofXMax. A factor of
		// 1 with a firmware maximum of at least 1024 gives 32×32 TOFs, which is 248×248 pixels.
		final ITFMAreaProperties area = computeTFMAreaProperties(1.0, 1.0, getResolutionFactorMin());
		return area.getPixelX() * area.getPixelZ();
	}

	private double getResolutionFactorMin() {
		return Collections.min(getFwProperties().getTFMResolutionFactorList());
	}

	@Override
	public ITFMAreaProperties computeTFMAreaProperties(final double height, final double width, final double resolutionFactor) {
		final int tofCountMax = getFwProperties().getTFMTofCountMax();
		// The resolution factor scales 1024 TOFs, up to the firmware maximum
		final int tofCount = Math.min((int) Math.round(resolutionFactor * 1024.0), tofCountMax);
		// Truncation keeps x·z within tofCount: for the 2:1 area with 1024 TOFs, 44.76 becomes 44,
		// Z becomes 1024/44 = 23, and 1012 TOFs are used.
		final int tofX = (int) computeTofXMax(height, width, tofCount);
		// tofX·(tofCount/tofX) never exceeds tofCount, which is capped at tofCountMax, so the
		// limit check passes. A tofX of 0, such as from a zero height, makes this division throw
		// ArithmeticException.
		return computeTFMAreaPropertiesInternal(tofX, tofCount / tofX, tofCountMax);
	}

	/**
	 * The fewest TOFs whose pixels cover the area at the step; an area under the firmware's pixel
	 * minimum is taken at the smallest resolution factor instead.
	 */
	@Override
	public ITFMAreaProperties computeTFMAreaOptimizedProperties(final double height, final double width, final double step) {
		// Each axis takes ceil(length/step) pixels, rounded up to whole 8-pixel intervals, plus
		// the closing TOF. A width of 100 at step 1 gives ceil(12.5)+1 = 14 TOFs and 104 pixels.
		// An area over the firmware's TOF limit throws here rather than falling back.
		final ITFMAreaProperties area = computeTFMAreaPropertiesInternal(
				(int) Math.ceil(Math.ceil(width / step) / PIXELS_PER_TOF_INTERVAL) + 1,
				(int) Math.ceil(Math.ceil(height / step) / PIXELS_PER_TOF_INTERVAL) + 1,
				getFwProperties().getTFMTofCountMax());
		if (area.getPixelX() * area.getPixelZ() < computeTFMPixelCountMin()) {
			// The fallback keeps the aspect ratio but not the step, and it has more pixels than
			// the area computed above.
			return computeTFMAreaProperties(height, width, getResolutionFactorMin());
		}
		return area;
	}

	//==================================================
	// Times of flight
	//==================================================

	@Override
	public ByteBuffer convertCivaTofToFWTof(final ByteBuffer civaTof, final int tofGridCountMax, final int tofPerGridCountMax, final ISalvoTFM salvo) {
		// Two bytes per 16-bit TOF, and two halves of tofGridCountMax grids each. The heap buffer
		// starts zeroed, so a grid that nothing writes reads as 0.
		final ByteBuffer fwTof = ByteBuffer.allocate(tofPerGridCountMax * 2 * tofGridCountMax * 2).order(ByteOrder.nativeOrder());
		final ShortBuffer fwShortTof = fwTof.asShortBuffer();
		final int halfLength = tofGridCountMax * tofPerGridCountMax;
		// Each half is its own slice, so the positions set by the callees are relative to that
		// half. Each callee also gets a fresh double view that starts at 0.
		convertCivaTofToFWTofE(fwShortTof.slice(0, halfLength), asDoubleBuffer(civaTof), tofPerGridCountMax, salvo);
		convertCivaTofToFWTofR(fwShortTof.slice(halfLength, halfLength), asDoubleBuffer(civaTof), tofPerGridCountMax, salvo);
		return fwTof;
	}

	/**
	 * The grid of each timeslot's emission, at its grid index.
	 */
	protected void convertCivaTofToFWTofE(final ShortBuffer fwShortTof, final DoubleBuffer civaDoubleTof, final int tofPerGridCountMax, final ISalvoTFM salvo) {
		// Source grids are packed at the salvo's grid size and firmware grids at
		// tofPerGridCountMax, so the two offsets differ.
		final int tofPerGridCount = salvo.getTofXCount() * salvo.getTofYCount();
		for (int timeslotIndex = 0; timeslotIndex < salvo.getTimeslotCount(); timeslotIndex++) {
			final int gridIndex = salvo.getTimeslot(timeslotIndex).getEmissionTofGridIndex();
			// Timeslots that share an emission grid index write the same firmware grid again, from
			// the same source grid.
			fwShortTof.position(gridIndex * tofPerGridCountMax);
			civaDoubleTof.position(gridIndex * tofPerGridCount);
			putFwTof(salvo.getTransducerReception().getSamplingFrequency(), fwShortTof, civaDoubleTof, tofPerGridCount);
		}
	}

	/**
	 * The grid of each receiving channel, with its reception delay, at its mapped channel.
	 */
	protected void convertCivaTofToFWTofR(final ShortBuffer fwShortTof, final DoubleBuffer civaDoubleTof, final int tofPerGridCountMax, final ISalvoTFM salvo) {
		final int tofPerGridCount = salvo.getTofXCount() * salvo.getTofYCount();
		for (int timeslotIndex = 0; timeslotIndex < salvo.getTimeslotCount(); timeslotIndex++) {
			final ITimeslotTFM timeslot = salvo.getTimeslot(timeslotIndex);
			for (final int channel : timeslot.getReceptionActiveChannels()) {
				// The destination is the mapped channel's grid and the source is the timeslot's
				// reception grid for that channel. A later timeslot that maps to the same channel
				// overwrites that grid.
				fwShortTof.position(salvo.getTransducerReception().getChannelMapping(channel) * tofPerGridCountMax);
				civaDoubleTof.position(timeslot.getReceptionTofGridIndex(channel) * tofPerGridCount);
				putFwTof(salvo.getTransducerReception().getSamplingFrequency(), fwShortTof, civaDoubleTof, tofPerGridCount,
						timeslot.getReceptionDelay(channel));
			}
		}
	}

	protected void putFwTof(final double samplingFrequency, final ShortBuffer fwShortTof, final DoubleBuffer civaDoubleTof, final int count) {
		putFwTof(samplingFrequency, fwShortTof, civaDoubleTof, count, 0.0);
	}

	/**
	 * Puts count TOFs (µs, plus the delay) as sample counts at the sampling frequency (MHz), rounded.
	 * A source that ends first (the one-TOF table of the header-only settings) ends the copy.
	 */
	protected void putFwTof(final double samplingFrequency, final ShortBuffer fwShortTof, final DoubleBuffer civaDoubleTof, final int count,
			final double receptionDelay) {
		// remaining() caps the copy: a source with fewer doubles than count from this position
		// converts only those, and the rest of the grid keeps its zeros. A count larger than the
		// room left in the half makes put throw BufferOverflowException.
		for (int i = Math.min(count, civaDoubleTof.remaining()); i > 0; i--) {
			// Example: 12.34 µs plus a 0.5 µs delay at 100 MHz rounds to 1284 samples. Counts
			// above 32767 are stored as negative shorts, and the firmware CSV export reads them
			// back unsigned.
			fwShortTof.put((short) Math.round((civaDoubleTof.get() + receptionDelay) * samplingFrequency));
		}
	}

	private static DoubleBuffer asDoubleBuffer(final ByteBuffer civaTof) {
		// The duplicate has its own position and order, so the caller's buffer is left as it was.
		// rewind starts the view at byte 0.
		return civaTof.duplicate().order(ByteOrder.nativeOrder()).rewind().asDoubleBuffer();
	}

	//==================================================
	// CSV exports: one block per grid, one line per tofX values
	//==================================================

	@Override
	public void exportCivaTofToCSV(final File csvFile, final ByteBuffer civaTof, final ISalvoTFM salvo) {
		final DoubleBuffer tof = asDoubleBuffer(civaTof);
		final int tofPerGridCount = salvo.getTofXCount() * salvo.getTofYCount();
		// Only whole grids are exported: 1000 doubles with 12×10 grids give 8 grids, and the last
		// 40 values are left out.
		exportGridsToCSV(csvFile, tof.remaining() / tofPerGridCount, tofPerGridCount, salvo.getTofXCount(), i -> String.valueOf(tof.get(i)));
	}

	/**
	 * The emission grids, then the reception grids, as unsigned sample counts.
	 */
	@Override
	public void exportFwTofToCSV(final File csvFile, final ByteBuffer fwTof, final int tofGridCountMax, final int tofPerGridCountMax, final ISalvoTFM salvo) {
		final ShortBuffer tof = fwTof.duplicate().order(ByteOrder.nativeOrder()).rewind().asShortBuffer();
		// & 0xFFFF shows a stored −1 as 65535.
		exportGridsToCSV(csvFile, 2 * tofGridCountMax, tofPerGridCountMax, salvo.getTofXCount(), i -> String.valueOf(tof.get(i) & 0xFFFF));
	}

	private static void exportGridsToCSV(final File csvFile, final int gridCount, final int gridSize, final int lineSize, final IntFunction<String> value) {
		try (FileWriter writer = new FileWriter(csvFile)) {
			for (int grid = 0; grid < gridCount; grid++) {
				writer.write("Grid #:;" + grid + "\n");
				for (int i = 0; i < gridSize; i++) {
					writer.write(value.apply(grid * gridSize + i) + ";");
					// Line breaks fall every lineSize values. In the firmware export, a grid's
					// padding after its tofX·tofY TOFs also fills lines of tofX values.
					if ((i + 1) % lineSize == 0) {
						writer.write("\n");
					}
				}
				writer.write("\n");
			}
		} catch (final IOException e) {
			// The I/O failure is rethrown with the file's absolute path, and a partly written file
			// may remain.
			throw new HALExportSettingsException(csvFile.getAbsolutePath(), e);
		}
	}
}
