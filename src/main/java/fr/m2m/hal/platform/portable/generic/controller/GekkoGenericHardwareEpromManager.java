/*
 * Reads the gain calibration once, then linearizes gains from it. read() takes the point count
 * from the EEPROM header and either decodes the nominal curve and the five measured curves or
 * falls back to the default PA file. Both linearize methods index the arrays that read() fills, so
 * they need a successful read() first. Each one inverts a measured curve by linear interpolation,
 * from measured gain back to the nominal gain to set.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderC;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The EEPROM calibration and gain linearization that the platforms share; see
 * IHardwareEpromManager for the EEPROM content.
 */
public abstract class GekkoGenericHardwareEpromManager implements IHardwareEpromManager {
	/** Analog gains (dB) covered by the PA gain table, from 0. */
	private static final double PA_GAIN_TABLE_MAX = 40.0;
	/** The PA chain, then the conventional reception channels 0 to 3. */
	private static final int CURVE_COUNT = 5;

	private final IDataProvider dataProvider;
	private final File defaultCalibrationGainPACsvFile;
	private boolean hasBeenRead = false;
	private double[] nominal;
	private double[][] measured;

	protected GekkoGenericHardwareEpromManager(IDataProvider dataProvider, File defaultCalibrationGainPACsvFile) {
		this.dataProvider = dataProvider;
		this.defaultCalibrationGainPACsvFile = defaultCalibrationGainPACsvFile;
	}

	@Override public boolean hasBeenRead() { return hasBeenRead; }

	@Override
	public boolean read() {
		// This buffer holds only the count; the whole block is read again below at its real size.
		ByteBuffer eprom = ByteBuffer.allocateDirect(4).order(ByteOrder.LITTLE_ENDIAN);
		if(!dataProvider.readEprom(DataProviderC.EPROM_OTHER, eprom, 0, 4)) { return false; }
		final int count = eprom.getInt(0);
		// An erased EEPROM reads -1 here, which falls back to the file.
		if(count <= 0) {
			readDefaultCalibration();
		}
		else {
			// A count of 10 gives 4 + 4 × 10 × 6 = 244 bytes: the count, the nominal gains, then
			// five measured curves.
			eprom = ByteBuffer.allocateDirect(4 + 4 * count * (1 + CURVE_COUNT)).order(ByteOrder.LITTLE_ENDIAN);
			if(!dataProvider.readEprom(DataProviderC.EPROM_OTHER, eprom, 0, eprom.capacity())) { return false; }
			// Skips the count so the relative getFloat calls below walk the arrays in EEPROM
			// order.
			eprom.position(4);
			nominal = new double[count];
			measured = new double[CURVE_COUNT][count];
			for(int i = 0; i < count; i++) { nominal[i] = eprom.getFloat(); }
			for(double[] curve : measured) {
				for(int i = 0; i < count; i++) { curve[i] = eprom.getFloat(); }
			}
		}
		// A failed read returns before this point, so the flag stays false and any earlier arrays
		// stay as they were.
		hasBeenRead = true;
		return true;
	}

	/**
	 * The PA curve of the calibration file; the conventional channels measure their nominal gains.
	 */
	private void readDefaultCalibration() {
		final List<String[]> points;
		try {
			// skip(1) drops the header line, blank lines are ignored, and each point splits on ';'
			// into nominal and measured.
			points = Files.readAllLines(defaultCalibrationGainPACsvFile.toPath()).stream().skip(1)
					.filter(line -> !line.isBlank()).map(line -> line.split(";")).collect(Collectors.toList());
		}
		catch (IOException e) {
			throw new HALInternalException("Fail to read calibration file \"" + defaultCalibrationGainPACsvFile.getAbsolutePath() + "\" !", e);
		}
		nominal = new double[points.size()];
		measured = new double[CURVE_COUNT][];
		measured[0] = new double[points.size()];
		for(int i = 0; i < points.size(); i++) {
			nominal[i] = Double.parseDouble(points.get(i)[0].trim());
			measured[0][i] = Double.parseDouble(points.get(i)[1].trim());
		}
		// The four conventional curves are the nominal array itself, an identity curve, so within
		// the nominal range interpolate returns the asked gain unchanged.
		for(int curve = 1; curve < CURVE_COUNT; curve++) { measured[curve] = nominal; }
	}

	/**
	 * The analog gain is the nominal gain that measures the gain asked, within the measured range;
	 * the numeric correction is what remains out of that range.
	 */
	@Override
	public double[] linearizeConvAnalogicGain(int convRChIdx, double analogicGain, double[] cacheResult) {
		// A cached array of length 2 or more is overwritten and returned, which avoids an
		// allocation per call.
		final double[] result = cacheResult != null && cacheResult.length >= 2 ? cacheResult : new double[2];
		// Curve 0 is the PA chain, so channel 0 uses curve 1; an index outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		final double[] curve = measured[1 + convRChIdx];
		// With a measured range of 2 to 38 dB, asking 45 gives 38 reached: result[0] is the
		// nominal gain that measures 38 and result[1] leaves 7 dB for the numeric gain.
		final double reached = Math.max(curve[0], Math.min(curve[curve.length - 1], analogicGain));
		result[0] = interpolate(curve, nominal, reached);
		result[1] = analogicGain - reached;
		return result;
	}

	@Override
	public void linearizePaAnalogicGain(IChunkCalibrationPASetter setter) {
		final int count = setter.count_staticParam_pa_gain_values();
		for(int i = 0; i < count; i++) {
			// With 5 entries the measured gains are 0, 10, 20, 30 and 40 dB; a single entry uses
			// 0.
			final double gain = count > 1 ? i * PA_GAIN_TABLE_MAX / (count - 1) : 0.0;
			// In 0.1 dB units: 12.34 dB becomes 123.
			setter.set_staticParam_pa_gain_value(i, (int) Math.round(10 * interpolate(measured[0], nominal, gain)));
		}
	}

	/**
	 * The value at x of the line through the points (xs, ys), xs increasing; x is held within
	 * [xs[0], xs[n-1]].
	 */
	private static double interpolate(double[] xs, double[] ys, double x) {
		// A single point gives its y whatever x is.
		if(xs.length < 2) { return ys[0]; }
		int i = 1;
		// Stops at the first point at or above x, or at the last segment when x is beyond every
		// point.
		while(i < xs.length - 1 && x > xs[i]) { i++; }
		// Clamping t holds the result between the end points: with xs [0, 10, 20], ys [1, 11, 21]
		// and x 25, i is 2, t is 1 and the result is 21.
		final double t = Math.max(0.0, Math.min(1.0, (x - xs[i - 1]) / (xs[i] - xs[i - 1])));
		return ys[i - 1] + t * (ys[i] - ys[i - 1]);
	}
}
