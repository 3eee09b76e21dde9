/*
 * Runs the ATFM firmware supports of Gekko and Salamander on the bench. open() loads the
 * properties, reads the EEPROM, builds the support on the FWATFM folder and returns its settings
 * generator. Each test configures it with the fixture settings, calls updateSettings with an id,
 * then checks the mapped fields, the profile block that follows them, partial reconfiguration, the
 * frame sizes reported by getAcquisitionInformation, and the exported files. Each test gets a new
 * bench that opens the session, and @AfterEach closes it.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm;

import static fr.m2m.hal.platform.portable.generic.fw.FirmwareTestBench.values;
import static fr.m2m.hal.settings.data.implementations.ATFMSettingsFixture.*;
import static fr.m2m.hal.settings.data.implementations.StandardSettingsFixture.trigger;
import static org.junit.jupiter.api.Assertions.*;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.access.FrameBuilder;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.GekkoFwATFMSupport;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.FirmwareTestBench;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.SalamanderFwATFMSupport;
import fr.m2m.hal.settings.data.implementations.base.*;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataATFM;
import fr.m2m.hal.settings.data.implementations.partial.*;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The ATFM firmware of the Gekko and the Salamander, through each support as the platform builds
 * it on hal/ and the device stand-in ({@link FirmwareTestBench}), with the settings of
 * {@link ATFMSettingsFixture}.
 */
class ATFMFirmwareTest {
	/** 22 + 28 + 4 (15 x 7) + 4 15 + 4 (11 x 5) + 8 11 + 8 5 + 2, and 70 + 880 + 6 rounded to 8. */
	private static final int SHOT = 880, FRAME = 960;

	private final FirmwareTestBench provider = new FirmwareTestBench();
	/**
	 * properties, support and fwRoot are set by open(), so a test must call open() before any
	 * check that uses them.
	 */
	private PlatformGekkoGenericProperties properties;
	private FirmwareGenericSupport support;
	private File fwRoot;

	@AfterEach
	void closeSession() {
		provider.closeSession();
	}

	private ISettingsGeneratorPortable open(String platform) {
		properties = provider.properties(platform);
		IHardwareEpromManager eprom = provider.eprom(platform);
		fwRoot = new File("hal/Platform" + platform, "FWATFM");
		// Only "Gekko" gets the Gekko support; every other name gets the Salamander one.
		support = platform.equals("Gekko") ? new GekkoFwATFMSupport(fwRoot, provider, properties, false, eprom)
				: new SalamanderFwATFMSupport(fwRoot, provider, properties, false, eprom);
		return support.getSettingsGenerator();
	}

	@ParameterizedTest
	@ValueSource(strings = { "Gekko", "Salamander" })
	void configureSendsTheMappedSettingsAndTheProfileBlock(String platform) {
		ISettingsGeneratorPortable generator = open(platform);
		generator.configure(settings(0, 1, 2, 3));
		// The id passed here is read back below as settings_id@0.
		generator.updateSettings(7);

		// Decoded with 4 timeslots, so per-timeslot fields exist at @0 to @3.
		Map<String, Integer> sent = provider.mapped(fwRoot, 4);
		assertEquals(List.of(7, 11, 90, 2000, 2000, 1000, 4 * 4 * 1000 * 2), values(sent,
				"settings_id@0 settings_version@0 hv_pulse_voltage_pa1@0 sq_digit_depth@3 atfm_digit_depth_raw@0 atfm_digit_depth_int@0 atfm_size_fmc@0"));
		// The pixel counts are products: npic = 15 x 7 = 105 and npim = 11 x 5 = 55.
		assertEquals(List.of(8, 4, 15, 7, 105, 6, 5, 11, 5, 55, 2, 1), values(sent, "ncrc@0 nrrc@0 ncic@0 nric@0 npic@0 ncrm@0 nrrm@0 ncim@0 nrim@0 npim@0 int_factor_m_x@0 int_factor_m_z@0"));
		// Display, storage and lossless all carry the same 960-byte frame and 880-byte shot.
		assertEquals(List.of(FRAME, FRAME, SHOT, SHOT, FRAME, SHOT), values(sent,
				"size_frame_storage@0 size_frame_display@0 size_shot_storage@0 size_shot_display@0 size_frame_lossless@0 size_shot_lossless@0"));
		// 2 x 2 interpolation: the weights of the four corners at (0, 0), then at (1, 1) of a cell
		assertEquals(List.of(16384, 0, 0, 0, 4096, 4096, 4096, 4096), values(sent,
				"int_coeff_w0@0 int_coeff_w1@0 int_coeff_w2@0 int_coeff_w3@0 int_coeff_w12@0 int_coeff_w13@0 int_coeff_w14@0 int_coeff_w15@0"));
		// Each field is read at the iteration the fixture sets it for; ftp_rx_activ_ch_lsb@1 has
		// its four lowest bits set.
		assertEquals(List.of(31, 0b1111, 4, 100, 23143), values(sent, "fb_lossless_tfm_select@2 ftp_rx_activ_ch_lsb@1 sum_aperture@0 daca_offset@3 dg_gain_value_w@0"));
		// These fields hold float bits in an int, hence intBitsToFloat; 50 x 1000 / 5900 is about
		// 8.4746, checked within 1e-5.
		assertEquals(50 * 1000 / 5900f, Float.intBitsToFloat(sent.get("ivm@0")), 1e-5f);
		assertEquals(-0.5f, Float.intBitsToFloat(sent.get("vxe_1@0")));
		assertEquals(15f, Float.intBitsToFloat(sent.get("vzprc_3@0")));

		// Profile block at 128 KiB: 15 columns of 7 pixels; row step, first and last depth; the x of
		// the columns, of the material columns and the depth of the material rows
		ByteBuffer profile = ByteBuffer.wrap(provider.received).order(ByteOrder.nativeOrder()).position(131072);
		assertEquals(15, profile.getInt());
		assertEquals(7, profile.getInt());
		// 3 + 15 + 6 + 5 = 29 floats: the row step, first and last depth, 15 column x, 6 material
		// column x and 5 material row depths.
		float[] floats = new float[3 + 15 + 6 + 5];
		profile.asFloatBuffer().get(floats);
		// 7 rows from depth 5 to 15 give a step of (15 - 5) / 6 = 10/6; the last value is the
		// first column x, -10.
		assertArrayEquals(new float[] { 10f / 6, 5, 15, -10 }, Arrays.copyOf(floats, 4), 1e-5f);
		// Index 17 is the last column x (10), indices 18 to 23 are the material columns -5 to 5 in
		// steps of 2, and indices 24 to 28 are the row depths 0 to 10 in steps of 2.5.
		assertArrayEquals(new float[] { 10, -5, -3, -1, 1, 3, 5, 0, 2.5f, 5, 7.5f, 10 }, Arrays.copyOfRange(floats, 17, 29), 1e-5f);
	}

	@Test
	void salamanderRefusesTwoReceptionChannelsOnOneMuxEntry() {
		ISettingsGeneratorPortable generator = open("Salamander");
		// On Salamander these fixture arguments are refused when configure is called, before any
		// update.
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(0, 65, 2, 1)));
	}

	@ParameterizedTest
	@ValueSource(strings = { "Gekko", "Salamander" })
	void configurePartialRewritesTriggerGainAndStreamsAndRefusesTheRest(String platform) {
		ISettingsGeneratorPortable generator = open(platform);
		PartialSettingsGain gain = new PartialSettingsGain(0, 20, 0, 0, null);
		// Before a full configure, even a gain change is refused.
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configurePartial(gain));

		generator.configure(settings(0, 1, 2, 3));
		// A TIMER trigger at 250 gives a 1000 / 250 = 4 ms period; the trigger, gain and stream
		// changes are applied together.
		generator.configurePartial(List.of(new PartialSettingsAcquisitionTrigger(trigger(ETriggerType.TIMER, 250), true, new Coder()), gain,
				new PartialSettingsDataStreamEnabled(0, Set.of(EStream.STORAGE), false)));
		generator.updateSettings(8);
		// TIMER_SOFT (4) every 4 ms, stored minus one
		assertEquals(List.of(4, 3, 1, 200, 16384), values(provider.mapped(fwRoot, 4), "sq_acq_mode@0 c_timer_soft@0 auto_stop_recording@0 daca_offset@2 dg_gain_value_m@2"));

		// Changing the stream with its last flag true is unsupported, while a PRF change is
		// refused as invalid data: the two exceptions differ.
		assertThrows(HALUnsupportedOperationException.class,
				() -> generator.configurePartial(new PartialSettingsDataStreamEnabled(0, Set.of(EStream.STORAGE), true)));
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configurePartial(new PartialSettingsPRF(0, 0.001)));

		// emission on logical channels 1 to 3: timeslots 0 to 2 get the gains
		FullSettingsDataATFM data = settings(0, 1, 2, 3);
		// The active channel list is changed in place before configure, leaving three emission
		// channels, so the decode below uses 3 timeslots.
		data.transducerEmission.getActiveChannels().remove(0);
		generator.configure(data);
		generator.configurePartial(gain);
		generator.updateSettings(9);
		assertEquals(List.of(200, 200, 16384), values(provider.mapped(fwRoot, 3), "daca_offset@0 daca_offset@2 dg_gain_value_m@0"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "Gekko", "Salamander" })
	void acquisitionInformationGivesTheFrameOfTheSettings(String platform) {
		open(platform);
		FullSettingsDataATFM data = settings(0, 1, 2, 3);
		// With lossless display off, the streaming frame size is expected to be 0 while display
		// and storage stay at 960.
		data.isStreamEnabled[EStream.DISPLAY_LOSSLESS.ordinal()] = false;
		IAcquisitionInformation information = platform.equals("Gekko")
				? GekkoFwATFMSupport.getAcquisitionInformation(properties, support.getProperties(), support.getTools(), data)
				: SalamanderFwATFMSupport.getAcquisitionInformation(properties, support.getProperties(), support.getTools(), data);
		// The fixture gives one salvo of 64 shots.
		assertEquals(List.of(FRAME, 0, FRAME, 1, 64), List.of(information.getFrameDisplaySize(), information.getFrameStreamingSize(),
				information.getFrameStorageSize(), information.getSalvoCount(), information.getSalvoAcquisitonInformation(0).getShotCount()));
		assertEquals(100, information.getSalvoAcquisitonInformation(0).getDigitFrequency());

		// The frame that the device sends with these five blocks has that size
		FrameBuilder frame = new FrameBuilder(1, 7).atfm(0, 15, 7, 11, 5)
				.floats(FrameBuilder.ATFM_PROFILE_PIXELS, new float[15 * 7]).floats(FrameBuilder.ATFM_PROFILE_CURVE, new float[15])
				.floats(FrameBuilder.ATFM_SPECIMEN_PIXELS, new float[11 * 5])
				.echoes(FrameBuilder.ATFM_SPECIMEN_HECHO, new float[11], new int[11]).echoes(FrameBuilder.ATFM_SPECIMEN_VECHO, new float[5], new int[5]);
		// A frame built from the same five blocks (15 x 7 profile, 11 x 5 specimen) must match the
		// reported 960 bytes.
		assertEquals(FRAME, frame.build().length);
	}

	@ParameterizedTest
	@ValueSource(strings = { "Gekko", "Salamander" })
	void exportSettingsWritesTheBufferAndItsTextForms(String platform, @TempDir Path folder) throws Exception {
		ISettingsGeneratorPortable generator = open(platform);
		generator.configure(settings(0, 1, 2, 3));
		generator.updateSettings(7);
		generator.exportSettings(folder.toFile());

		// The .bin file must equal exactly the bytes the bench received, profile block included.
		assertArrayEquals(provider.received, Files.readAllBytes(folder.resolve("HAL_settings.bin")));
		for (String name : new String[] { "HAL_settings.txt", "HAL_settings_lite.txt", "HAL_settings_old.txt", "HAL_settings_oldLite.txt" }) {
			// Each text form must name the npic field; the file name is the failure message.
			assertTrue(Files.readString(folder.resolve(name)).contains("npic"), name);
		}
	}
}
