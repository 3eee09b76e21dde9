/*
 * Tests the Gekko EEPROM manager on the calibration that the device holds. writeEprom stores a
 * little-endian block in the EPROM_OTHER area: an int point count followed by floats. read() loads
 * that block, and the linearize methods split a requested gain into an analog gain and a
 * remainder. When the count is 0xFFFFFFFF, the expected gains change to the calibration file's
 * values. read() needs an open session, which @BeforeEach opens and @AfterEach closes; one test
 * closes it early to see read() fail.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import static fr.m2m.hal.platform.portable.lowlevel.IDataProvider.EDPCSessionError.DPC_Session_NoError;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.platform.portable.gekko.controller.GekkoHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderC;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The calibration read from the EEPROM of the device stand-in, as openFirmware reads it, and the
 * gains linearized with it.
 */
class GekkoGenericHardwareEpromManagerTest {
	private final IDataProvider dp = new DataProviderLogWrapper(new DataProvider());
	/**
	 * The manager shares dp, so it reads through the session the tests open; the calibration path
	 * is resolved from the working directory.
	 */
	private final IHardwareEpromManager manager = new GekkoHardwareEpromManager(dp, new File("hal/PlatformGekko/Calibration/gainPA.csv"));

	@BeforeEach
	void open() { assertEquals(DPC_Session_NoError, dp.openSession(-1, -1, false)); }

	@AfterEach
	void close() { dp.closeSession(); }

	private void writeEprom(int count, float... values) {
		// The block is 4 bytes for the count plus 4 per float. For example, 18 floats make 4 + 72
		// = 76 bytes, all written from offset 0.
		final ByteBuffer eprom = ByteBuffer.allocateDirect(4 + 4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		eprom.putInt(count);
		for(float value : values) { eprom.putFloat(value); }
		assertTrue(dp.writeEprom(DataProviderC.EPROM_OTHER, eprom, 0, eprom.capacity()));
	}

	/** The PA gain table of 5 entries (0, 10, 20, 30 and 40 dB) that the manager fills. */
	private int[] paGainTable() {
		final int[] table = new int[5];
		// The manager learns the table size from the count method (5) and fills indices 0 to 4
		// through the setter.
		manager.linearizePaAnalogicGain(new IChunkCalibrationPASetter() {
			@Override public void set_staticParam_pa_gain_value(int index, int value) { table[index] = value; }
			@Override public int count_staticParam_pa_gain_values() { return table.length; }
		});
		return table;
	}

	@Test
	void calibrationOfTheEepromLinearizesTheGains() {
		// 3 points at nominal 0, 20 and 40 dB, then the gains measured on the PA chain and on the
		// conventional channels 0 to 3.
		writeEprom(3, 0, 20, 40, 0, 18, 41, 0, 20, 40, 0, 20, 40, 1, 19, 38, 0, 20, 40);
		assertFalse(manager.hasBeenRead());
		assertTrue(manager.read());
		assertTrue(manager.hasBeenRead());

		// 28.5 dB lies half way between the points measured 19 and 38 dB of channel 2; 40 dB is
		// out of its range, so 2 dB are left to the numeric gain.
		final double[] cache = manager.linearizeConvAnalogicGain(2, 28.5, null);
		// Halfway between measured 19 and 38 maps halfway between nominal 20 and 40, which is 30,
		// with nothing left over.
		assertArrayEquals(new double[] { 30, 0 }, cache, 1e-9);
		// When a cache array is passed, it is filled in place and returned, so no new array is
		// made.
		assertSame(cache, manager.linearizeConvAnalogicGain(2, 40, cache));
		// 40 is above channel 2's highest measured 38, so the analog part stops at nominal 40 and
		// the 2 dB left go to the second slot.
		assertArrayEquals(new double[] { 40, 2 }, cache, 1e-9);
		assertArrayEquals(new int[] { 0, 111, 217, 304, 391 }, paGainTable());
	}

	@Test
	void blankEepromFallsBackToTheCalibrationFile() {
		// Only the count is written, with all bits set, and read() still reports success.
		writeEprom(0xFFFFFFFF);
		assertTrue(manager.read());

		assertArrayEquals(new int[] { 0, 106, 208, 305, 397 }, paGainTable());
		assertArrayEquals(new double[] { 25, 0 }, manager.linearizeConvAnalogicGain(0, 25, null), 1e-9);
		// 45 dB on channel 3 gives 40 analog and 5 dB left over, so this calibration also tops out
		// at 40.
		assertArrayEquals(new double[] { 40, 5 }, manager.linearizeConvAnalogicGain(3, 45, null), 1e-9);
	}

	@Test
	void eepromIsNotReadWithoutSession() {
		// Closing before read() makes it return false and leaves hasBeenRead false; the @AfterEach
		// close then runs again on the closed session.
		dp.closeSession();
		assertFalse(manager.read());
		assertFalse(manager.hasBeenRead());
	}
}
