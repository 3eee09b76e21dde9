/*
 * Checks BufferMapperSupport as built from a settings CSV and a groups CSV. Loading sizes the byte
 * buffer from the groups that groups.csv names, and initializeWithDefaultValues resizes it to one
 * setting_dynamic iteration per timeslot while writing each field's default. The typed setters and
 * getters read and write bit fields inside shared words without touching their neighbours. The
 * text and binary exports mirror the buffer, malformed CSV files are refused, and the standard
 * writer turns dB inputs into raw fields. Every test builds its own mapper through load, so tests
 * share only the temporary directory.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BufferMapper on the mapping of src/test/resources/mapping: STATIC (3 words), setting_dynamic
 * (7 words per timeslot), FIR_SET (no parameters) and DAC_CURVE (2 words, 2 curves).
 */
class BufferMapperTest
{
	/**
	 * JUnit gives each test a new empty directory, where tests write replacement CSV files and
	 * export targets.
	 */
	@TempDir
	Path dir;

	private static Path resource(final String name) throws Exception
	{
		// Going through toURI and Paths.get needs the resource to sit on the file system rather
		// than inside a jar.
		return Paths.get(BufferMapperTest.class.getResource("/mapping/" + name).toURI());
	}

	/**
	 * The mapping as the firmware supports build it.
	 */
	static BufferMapperSupport load(final Path settings, final Path groups)
	{
		// The settings CSV gives the fields of each mapping group, and the groups CSV gives which
		// groups take space and how many iterations each has; both are passed as path strings.
		return new BufferMapperSupport(GekkoGenericFwStandardSettingsGenerator.createMappingGroupList(settings.toString()),
				new GroupFileReader(groups.toString()).getGroups(), 8);
	}

	private static BufferMapperSupport load() throws Exception
	{
		return load(resource("settings.csv"), resource("groups.csv"));
	}

	@Test
	void groupsFollowGroupsCsvWithOneDynamicIterationPerTimeslotAndDefaultsPerIteration() throws Exception
	{
		final BufferMapperSupport mapper = load();
		// Before any timeslot count is set, STATIC 12 bytes + one 28-byte dynamic iteration + 2
		// DAC curves of 8 bytes gives 56.
		assertEquals(56, mapper.getSettingsSize());
		assertEquals(56, mapper.getBuffer().capacity());

		// Setting 99 before initialization shows that defaults overwrite it: iteration 0 below
		// reads 5 again.
		mapper.setUnsignedValue("sq_digit_depth", 0, 99);
		mapper.initializeWithDefaultValues(3);
		assertEquals(3, mapper.getTimeslotCount());
		// With 3 timeslots: 12 + 3 × 28 + 2 × 8 = 112 bytes, and the buffer capacity grows to
		// match.
		assertEquals(12 + 3 * 28 + 2 * 8, mapper.getSettingsSize());
		assertEquals(112, mapper.getBuffer().capacity());

		// duplicate keeps the mapper's own position and byte order untouched; reading words in
		// native order is how the expected values below line up.
		final ByteBuffer raw = mapper.getBuffer().duplicate().order(ByteOrder.nativeOrder());
		// STATIC word 0: settings_id 0xffff, threshold -1 on 12 bits, flag 1.
		assertEquals(0x1fffffff, raw.getInt(0));
		assertEquals(11, raw.getInt(8));
		// setting_dynamic from byte 12, one 28-byte iteration per timeslot; DAC_CURVE after it.
		assertEquals(5 | 256 << 18, raw.getInt(12));
		// Byte 40 = 12 + 28 starts iteration 1, whose default is 6 rather than 5: defaults can
		// differ between iterations.
		assertEquals(6 | 256 << 18, raw.getInt(40));
		assertEquals(5, mapper.getUnsignedParam("sq_digit_depth", 2));
		// Byte 12 + 2 × 28 + 8 = 76 is the third word of iteration 2.
		assertEquals(1024, raw.getInt(12 + 2 * 28 + 8));
		// Byte 96 = 12 + 3 × 28 is where DAC_CURVE starts, right after the last dynamic iteration.
		assertEquals(0xffff, raw.getInt(96));
		assertEquals(0xffff, mapper.getUnsignedParam("dac_curve_depth2", 1));
		assertEquals(4, mapper.countParam("dac_curve"));
		assertEquals(9, mapper.getParamSizeInBit("dacd_offset"));

		// A mapping group that groups.csv does not name takes no space.
		final Path groups = dir.resolve("groups.csv");
		// FIR_SET and DAC_CURVE are left out of this groups file, so only STATIC and one dynamic
		// iteration remain: 40 bytes.
		Files.writeString(groups, "STATIC;1\nsetting_dynamic;-1\n");
		assertEquals(12 + 28, load(resource("settings.csv"), groups).getSettingsSize());
	}

	@Test
	void fieldsKeepTheirNeighboursAndRefuseWhatDoesNotFit() throws Exception
	{
		final BufferMapperSupport mapper = load();
		// The same 16 bits of ones read as -1 through the signed getter and as 0xffff through the
		// unsigned one.
		assertEquals(-1, mapper.getSignedParam("settings_id", 0));
		assertEquals(4095, mapper.getUnsignedParam("threshold", 0));

		// -2048 is the lowest value a 12-bit signed field holds; 2048, refused below, is one past
		// the highest, 2047.
		mapper.setSignedValue("threshold", 0, -2048);
		mapper.setBoolean("flag", 0, false);
		assertEquals(-2048, mapper.getSignedParam("threshold", 0));
		assertEquals(0, mapper.getUnsignedParam("flag", 0));
		// settings_id shares word 0 with threshold and flag and keeps its bits after both writes.
		assertEquals(0xffff, mapper.getUnsignedParam("settings_id", 0));

		mapper.setFloatValue("xio", 0, 1.5f);
		// A float field stores the IEEE bits of the value, which the signed getter returns
		// unchanged.
		assertEquals(Float.floatToIntBits(1.5f), mapper.getSignedParam("xio", 0));

		final HALInvalidValueException signed = assertThrows(HALInvalidValueException.class,
				() -> mapper.setSignedValue("threshold", 0, 2048));
		assertTrue(signed.getMessage().startsWith("threshold"));
		// The unsigned setter refuses what does not fit, as the signed one does, and leaves the field as it was.
		assertTrue(assertThrows(HALInvalidValueException.class, () -> mapper.setUnsignedValue("settings_id", 0, 0x10000)).getMessage().startsWith("settings_id"));
		// A negative value is refused by the unsigned setter even though its low 16 bits would
		// fit.
		assertThrows(HALInvalidValueException.class, () -> mapper.setUnsignedValue("settings_id", 0, -1));
		// Index 5 is past the 2 DAC curves; this surfaces as IndexOutOfBoundsException rather than
		// a HAL exception.
		assertThrows(IndexOutOfBoundsException.class, () -> mapper.setUnsignedValue("dac_curve_depth1", 5, 1));
		assertEquals(0xffff, mapper.getUnsignedParam("settings_id", 0));
		assertThrows(HALInvalidValueException.class, () -> mapper.setFloatValue("threshold", 0, 1f));
		// The unsigned getter refuses xio, the field written as a float above.
		assertThrows(HALInternalException.class, () -> mapper.getUnsignedParam("xio", 0));
		// A name that the mapping does not know is refused with HALInternalException.
		assertThrows(HALInternalException.class, () -> mapper.setUnsignedValue("unknown", 0, 1));

		// Per-channel bit field of the 64-channel layout: channels 0-31 in _lsb, 32-63 in _msb.
		Tools.set_dynamicParam_bitField(mapper, Tools.EPAType.PA_64, "ftp_rx_activ_ch", 0, 31, true);
		Tools.set_dynamicParam_bitField(mapper, Tools.EPAType.PA_64, "ftp_rx_activ_ch", 0, 35, true);
		Tools.set_dynamicParam_bitField(mapper, Tools.EPAType.PA_64, "ftp_rx_activ_ch", 0, 2, true);
		Tools.set_dynamicParam_bitField(mapper, Tools.EPAType.PA_64, "ftp_rx_activ_ch", 0, 2, false);
		// Channel 31 is bit 31 of _lsb, hence Integer.MIN_VALUE; channel 2 was set and then
		// cleared, so it leaves no bit.
		assertEquals(Integer.MIN_VALUE, mapper.getSignedParam("ftp_rx_activ_ch_lsb", 0));
		// Channel 35 falls in _msb as bit 35 − 32 = 3, which reads 8.
		assertEquals(8, mapper.getSignedParam("ftp_rx_activ_ch_msb", 0));
		// Channel 64 is past the 0-63 range of PA_64.
		assertThrows(HALInvalidValueException.class,
				() -> Tools.set_dynamicParam_bitField(mapper, Tools.EPAType.PA_64, "ftp_rx_activ_ch", 0, 64, true));
	}

	@Test
	void exportsTextAndBinary() throws Exception
	{
		final BufferMapperSupport mapper = load();
		mapper.setFloatValue("xio", 0, 1.5f);
		final File csv = dir.resolve("settings.txt").toFile();
		// The second argument leaves rows out: with "dac_curve" the DAC curves give none, which
		// yields 1 header + 5 STATIC + 11 dynamic rows.
		mapper.exportSettingsInTxtFormat(csv, "dac_curve");
		final List<String> rows = Files.readAllLines(csv.toPath());
		assertEquals("GlobalOffset;GroupOffset;GroupName;Name;Size(in bit);Pos(in bit);Value", rows.get(0));
		assertEquals("0;0;STATIC;settings_id;16;0;65535;NaN", rows.get(1));
		// Each row ends with the value read as a float, NaN for fields not written as one;
		// 1069547520 is Float.floatToIntBits(1.5f).
		assertEquals("4;4;STATIC;xio;32;0;1069547520;1.5", rows.get(4));
		assertEquals("12;0;setting_dynamic;sq_digit_depth;16;0;5;NaN", rows.get(6));
		assertEquals(1 + 5 + 11, rows.size());

		// Leaving out STATIC makes the first dynamic field the first data row.
		mapper.exportSettingsInTxtFormat(csv, "STATIC");
		assertEquals("12;0;setting_dynamic;sq_digit_depth;16;0;5;NaN", Files.readAllLines(csv.toPath()).get(1));

		mapper.exportSettingsInTxtFormatOld(csv);
		// The older format prints settings_id through its signed value, -1.
		assertTrue(Files.readAllLines(csv.toPath()).contains("settings_id (addr=0bits, taille=16bits) = -1"));

		final File bin = dir.resolve("settings.bin").toFile();
		mapper.exportSettingsInBinaryFile(bin);
		// 56 bytes, since this mapper was never initialized with a timeslot count.
		final byte[] expected = new byte[56];
		// rewind on a duplicate copies the whole buffer from byte 0 without moving the mapper's
		// own position.
		mapper.getBuffer().duplicate().rewind().get(expected);
		assertArrayEquals(expected, Files.readAllBytes(bin.toPath()));
	}

	@Test
	void badFilesAreRefused() throws Exception
	{
		final Path settings = dir.resolve("settings.csv");
		final Path groups = dir.resolve("groups.csv");
		Files.writeString(groups, "STATIC;-1\n");
		Files.writeString(settings, "# fields overlap\nSTATIC;a;0;8;0\nSTATIC;b;4;8;0\n");
		final HALInternalException overlap = assertThrows(HALInternalException.class, () -> load(settings, groups));
		// The parse error reaches the caller wrapped as the cause of a HALInternalException.
		assertTrue(overlap.getCause().getMessage().endsWith("settings.csv:3: bad bit position or width"));

		// A field name repeated in one group fails with an IOException cause.
		Files.writeString(settings, "STATIC;a;0;8;0\nSTATIC;a;8;8;0\n");
		assertTrue(assertThrows(HALInternalException.class, () -> load(settings, groups)).getCause() instanceof IOException);

		Files.writeString(settings, "STATIC;a;0;8;256\n");
		// A default of 256 does not fit 8 bits; this error is not wrapped in a
		// HALInternalException.
		assertThrows(HALInvalidValueException.class, () -> load(settings, groups));

		Files.writeString(settings, "STATIC;a;0;8;0\n");
		// The field is valid, yet the groups file giving STATIC -1 iterations is still refused.
		assertThrows(HALInternalException.class, () -> load(settings, groups));
		Files.writeString(groups, "STATIC;1\nSTATIC;1\n");
		// A group named twice in groups.csv is refused.
		assertThrows(HALInternalException.class, () -> load(settings, groups));
	}

	/**
	 * Gains and time-corrected gain reach the buffer through the standard writer and its chunk
	 * setters, converted from dB.
	 */
	@Test
	void standardWriterConvertsGainsAndDacCurves() throws Exception
	{
		final BufferMapperSupport mapper = load();
		final GekkoGenericFwStandardSettingsBufferWriter writer =
				new GekkoGenericFwStandardSettingsBufferWriter(mapper, Tools.EPAType.PA_64) {};
		writer.initializeWithDefaultValues(2);

		writer.set_dynamicParam_daca_offset(1, 6.23);
		writer.set_dynamicParam_dg_gain_value(1, 6.0);
		writer.set_dynamicParam_dg_gain_value(0, -20.0);
		// 6.23 dB is stored in two forms: 62 in daca_offset and 623, hundredths of dB, in
		// daca_offset_db.
		assertEquals(62, mapper.getUnsignedParam("daca_offset", 1));
		assertEquals(623, mapper.getUnsignedParam("daca_offset_db", 1));
		// The gain is linear in amplitude: 6 dB gives 2043 and -20 dB gives 102, a ratio near 20
		// for the 26 dB between them.
		assertEquals(2043, mapper.getUnsignedParam("dg_gain_value", 1));
		assertEquals(600, mapper.getSignedParam("dg_gain_value_db", 1));
		assertEquals(102, mapper.getUnsignedParam("dg_gain_value", 0));

		writer.set_dynamicParam_dacd_offset(1, -25.6);
		writer.set_dac_curve(1, new double[] { 199.6 }, new double[] { -0.05 });
		writer.set_dynamicParam_dacd_mode(1, true);
		// These numbers agree with 256 + 10 × dB in the 9-bit field: -25.6 gives 0, the default
		// 256 is 0 dB, and +25.6 would give 512, over 511, hence the refusal at the end.
		assertEquals(0, mapper.getUnsignedParam("dacd_offset", 1));
		assertEquals(256, mapper.getUnsignedParam("dacd_offset", 0));
		// Depth 199.6 rounds to 200; slope -0.05 × 20480 = -1024.
		assertEquals(200, mapper.getUnsignedParam("dac_curve_depth1", 1));
		assertEquals(-1024, mapper.getSignedParam("dac_curve_slope1", 1));
		// depth2 stays 0xffff after the single segment, marking the end of the curve.
		assertEquals(0xffff, mapper.getUnsignedParam("dac_curve_depth2", 1));
		assertEquals(1, mapper.getUnsignedParam("dacd_mode", 1));
		assertThrows(HALInvalidValueException.class, () -> writer.set_dynamicParam_dacd_offset(0, 25.6));
	}
}
