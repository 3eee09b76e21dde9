/*
 * Drives the TFM and TFM_HR firmware supports of Gekko, Mantis and Salamander through open, which
 * picks the support from the platform and folder, and configure, which sends settings id 1 and
 * decodes the received settings into "field@iteration" values. Besides the settings, the bench
 * keeps the time-of-flight table that was sent, which tof reads as native-order 16-bit sample
 * counts. Emission grids come first, then reception grids from index channel count + c, each
 * taking tofCountMax entries. Tests also check acquisition sizes, exports, the area tools and
 * which settings are refused.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm;

import static fr.m2m.hal.settings.data.implementations.TFMSettingsFixture.*;
import static fr.m2m.hal.platform.portable.generic.fw.FirmwareTestBench.values;
import static org.junit.jupiter.api.Assertions.*;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALTooManyData;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
import fr.m2m.hal.platform.portable.gekko.fw.tfmhr.GekkoNormalFwTFMHRSupport;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.FirmwareTestBench;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.ITFMAreaPropertiesInternal;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.MantisFwTFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.SalamanderFwTFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.tfmhr.SalamanderFwTFMHRSupport;
import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.base.TCGCurve;
import fr.m2m.hal.settings.data.implementations.base.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsGates;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The TFM firmwares of each platform, through their supports as the platform builds them on hal/
 * and the device stand-in ({@link FirmwareTestBench}); the TOF table sent is read as 16-bit sample
 * counts.
 */
class TFMFirmwareTest {
	private final FirmwareTestBench provider = new FirmwareTestBench();
	private File fwRoot;
	/**
	 * Kept alongside the generator because tofCountMax and the area tools read the support's
	 * properties and tools.
	 */
	private FirmwareGenericSupport support;
	private ISettingsGeneratorPortable generator;

	@AfterEach
	void closeSession() {
		provider.closeSession();
	}

	/**
	 * The support of the firmware folder ("FWTFM" or "FWTFM_HR"), the platform being the settings
	 * ajuster.
	 */
	private void open(String platform, String folder) {
		PlatformGekkoGenericProperties properties = provider.properties(platform);
		IHardwareEpromManager eprom = provider.eprom(platform);
		fwRoot = new File("hal/Platform" + platform, folder);
		// Only the folder name decides HR; Mantis gets the same support either way.
		boolean hr = folder.endsWith("HR");
		support = switch (platform) {
			case "Gekko" -> hr ? new GekkoNormalFwTFMHRSupport(fwRoot, eprom, provider, properties, false, eprom)
					: new GekkoNormalFwTFMSupport(fwRoot, eprom, provider, properties, false, eprom);
			case "Mantis" -> new MantisFwTFMSupport(fwRoot, eprom, provider, properties, false, eprom);
			default -> hr ? new SalamanderFwTFMHRSupport(fwRoot, eprom, provider, properties, false, eprom)
					: new SalamanderFwTFMSupport(fwRoot, eprom, provider, properties, false, eprom);
		};
		generator = support.getSettingsGenerator();
	}

	/**
	 * Configures, sends the settings as the platform does and maps the buffer received.
	 */
	private Map<String, Integer> configure(FullSettingsDataGeneric data, int timeslotCount) {
		generator.configure(data);
		// Every configure sends settings id 1.
		generator.updateSettings(1);
		return provider.mapped(fwRoot, timeslotCount);
	}

	private int tofCountMax() {
		return ((IGekkoFwTFMProperties) support.getProperties()).getTFMTofCountMax();
	}

	/**
	 * TOF k of a grid of the table sent: emission grid g is grid g, the reception grid of physical
	 * channel c is grid PA channel count + c.
	 */
	private int tof(int grid, int k) {
		// Entry k of grid g sits at byte 2 × (g × tofCountMax + k).
		return provider.receivedTof.order(ByteOrder.nativeOrder()).getShort(2 * (grid * tofCountMax() + k));
	}

	@ParameterizedTest
	@CsvSource({ "Gekko, FWTFM, 64, _lsb", "Gekko, FWTFM_HR, 64, _lsb", "Salamander, FWTFM, 128, _0", "Salamander, FWTFM_HR, 128, _0" })
	void configureSendsTheZoneAndItsTimesOfFlight(String platform, String folder, int channelCount, String word0) {
		open(platform, folder);
		// Channels 0 to 3 make 4 timeslots for a 6 × 5 TOF zone.
		Map<String, Integer> v = configure(settings(salvo(6, 5, 0, 1, 2, 3)), 4);
		// 4 timeslots; zone of 6 x 5 TOFs, 40 x 32 pixels, in zones A and B of 3 TOF rows (16 pixels)
		assertEquals(List.of(11, 4, 1, 6, 40, 3, 16, 3, 16, 32, 30, 1280, 3, 4, 0, 2 * channelCount * tofCountMax()), values(v, "settings_version@0 "
				+ "sq_time_slot_number@0 tfm_img_qty@0 pixel_qty_x_a1@0 pixel_qty_x_ab2@1 pixel_qty_z_a1@2 pixel_qty_z_a2@2 pixel_qty_z_b1@3 "
				+ "pixel_qty_z_b2@3 pixel_qty_z_ab2@0 pixel_qty_ab1@0 pixel_qty_ab2@0 nbr_seq_ftp@0 sq_tfm_seq_tsn@3 offset_ftp_tofe_tab@0 "
				+ "offset_ftp_tofr_tab@0"));
		// timeslot 2 emits with its grid 2, all receive; delay 5 µs; envelope by row; TCG at column 3: 1000 samples, (6 - 1.5) dB / 1000 x 20480, end
		assertEquals(List.of(4, 4, 15, 500, 3, -2, 1, 271, 1000, 92, -1, 1), values(v, "ftp_tx_activ_ch" + word0 + "@2 pg_activ_ch" + word0
				+ "@2 ftp_rx_activ_ch_lsb@0 ftp_digit_delay@1 tfm_em@0 tfm_fir_hilbert_coeff2@3 dacd_e@0 dacd_offset@1 dac_curve_depth1@3 "
				+ "dac_curve_slope1@3 dac_curve_depth2@3 fb_display_tfm_select@0"));
		// in samples at 100 MHz: emission grid 2, reception grid of channel 3 (+ 0.03 µs), the slack of a grid
		assertEquals(List.of(205, 310, 0), List.of(tof(2, 5), tof(channelCount + 3, 7), tof(2, 30)));
	}

	@Test
	void boostedSalvoEmitsEveryFourthTimeslot() {
		open("Gekko", "FWTFM");
		// Eight channels with boost keep timeslots 0 and 4 only.
		SalvoTFM boosted = salvo(6, 5, 0, 1, 2, 3, 4, 5, 6, 7);
		boosted.isBoostEnabled = true;
		// timeslots 0 and 4 are kept; the second numeric gain gets 12 dB more (1 + 12 dB)
		assertEquals(List.of(2, 16, 16, 4574), values(configure(settings(boosted), 2), "sq_time_slot_number@0 ftp_tx_activ_ch_lsb@1 "
				+ "pg_activ_ch_lsb@1 dg_gain_ajust_value@0"));
		// Grid 4 holds TOFs while grid 1, whose timeslot is dropped, stays zero.
		assertEquals(List.of(401, 0), List.of(tof(4, 1), tof(1, 1)));
		// 8 timeslots / 4 = 2 shots.
		assertEquals(2, generator.getAcquisitionInformation(settings(boosted)).getSalvoAcquisitonInformation(0).getShotCount());
		// 16 timeslots keep 4, as configured
		SalvoTFM sixteen = salvo(6, 5, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		sixteen.isBoostEnabled = true;
		generator.configure(settings(sixteen));
		assertEquals(4, generator.getAcquisitionInformation().getSalvoAcquisitonInformation(0).getShotCount());
	}

	/**
	 * Each salvo ends at its last timeslot: salvo 1 at 2 (timeslots 0 to 2), salvo 2 at 4.
	 */
	@Test
	void salvoesEndAtTheirLastTimeslot() {
		open("Gekko", "FWTFM");
		// Salvo 1 spans timeslots 0-2 and salvo 2 timeslots 3-4, so 5 timeslots in all and the
		// last indexes are 2 and 4.
		assertEquals(List.of(2, 2, 4, 5), values(configure(settings(salvo(6, 5, 0, 1, 2), salvo(6, 5, 0, 1)), 5),
				"rafales_actives_qty@0 indice_time_slot_max_rafale1@0 indice_time_slot_max_rafale2@0 sq_time_slot_number@0"));
	}

	/**
	 * Mantis receives on 16 mux entries: physical channel 19 on entry 3.
	 */
	@Test
	void muxReceivesEachChannelOnItsEntry() {
		open("Mantis", "FWTFM");
		SalvoTFM salvo = salvo(6, 5, 0, 1, 2, 19);
		salvo.isFMCEnabled = true;
		Map<String, Integer> v = configure(settings(salvo), 4);
		// Channels 0, 1, 2 and 19 use entries 0-3, hence 15; timeslot 3 emits physical channel 19,
		// hence 1 << 19.
		assertEquals(List.of(15, 15, 1 << 19, 4, 6, 5, 40, 32, 30, 1280), values(v, "sum_active_ch_lsb@0 ftp_rx_activ_ch_lsb@1 pg_activ_ch_lsb@3 "
				+ "sum_aperture@0 pixel_qty_x_a1@0 pixel_qty_z_a1@0 pixel_qty_x_a2@0 pixel_qty_z_a2@0 pixel_qty_a1@0 pixel_qty_a2@0"));
		// Reception grids follow the mux entry: channel 19 is received on grid 64 + 3, and grid 64
		// + 19 stays empty.
		assertEquals(List.of(303, 310, 0), List.of(tof(3, 3), tof(64 + 3, 7), tof(64 + 19, 7)));
		// Channels 3 and 19 share entry 3.
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(salvo(6, 5, 3, 19))));
	}

	/**
	 * Frame = header 70 + shot block (22 + per salvo 26 + 4 per pixel + 2) + FMC block (storage:
	 * 22 + per timeslot 20 + per channel 18 + 2 per sample + 2) + counters 6, padded to 8.
	 */
	@Test
	void acquisitionInformationCountsTheStorageFMCBlock() {
		open("Gekko", "FWTFM");
		SalvoTFM salvo = salvo(6, 5, 0, 1, 2, 3);
		salvo.isFMCEnabled = true;
		// shot = 22 + 26 + 5120 + 2 = 5170; fmc = 22 + 4 × (20 + 4 × (18 + 4000 + 2)) = 64422.
		int shot = 22 + 26 + 40 * 32 * 4 + 2, fmc = 22 + 4 * (20 + 4 * (18 + 2 * 2000 + 2));
		IAcquisitionInformation info = generator.getAcquisitionInformation(settings(salvo));
		// Display: 70 + 5170 + 6 = 5246, padded to 5248; storage: 70 + 64422 + 6 = 64498, padded
		// to 64504.
		assertEquals(List.of((70 + shot + 6 + 7) / 8 * 8, (70 + fmc + 6 + 7) / 8 * 8), List.of(info.getFrameDisplaySize(), info.getFrameStorageSize()));
		// The FMC block starts right after the 70-byte header and the shot block follows it.
		assertEquals(List.of(info.getFrameStorageSize(), fmc, 70, 70 + fmc, 1, 1, 2000, 1), values(configure(settings(salvo), 4),
				"size_frame_storage@0 size_fmc_storage@0 addr_fmc_storage@0 addr_shot_storage@0 sum_vm@0 gate_number_storage@2 w_width1@2 w_mode1@3"));
		double duration = info.getSalvoAcquisitonInformation(0).getProcessTriggerDuration();
		open("Gekko", "FWTFM_HR");
		// The HR support reports the normal duration divided by 0.65.
		assertEquals(duration / 0.65, generator.getAcquisitionInformation(settings(salvo)).getSalvoAcquisitonInformation(0).getProcessTriggerDuration(), 1e-9);
	}

	@Test
	void exportWritesTheTimesOfFlight(@TempDir File dir) throws IOException {
		open("Gekko", "FWTFM");
		configure(settings(salvo(6, 5, 0, 1, 2, 3)), 4);
		generator.exportSettings(dir);
		// The TOF binary export is the array the bench received.
		assertArrayEquals(provider.receivedTof.array(), Files.readAllBytes(new File(dir, "HAL_TfmTof_#1.bin").toPath()));
		// The CIVA export starts with grid 0 in µs steps of 0.01; the firmware export starts with
		// the same grid in samples.
		assertTrue(Files.readString(new File(dir, "HAL_TfmTofCiva_#1.csv").toPath()).startsWith("Grid #:;0\n0.0;0.01;0.02;0.03;0.04;0.05;\n"));
		String fw = Files.readString(new File(dir, "HAL_TfmTofFw_#1.csv").toPath());
		// Grid 67 = 64 + 3 is the reception grid of channel 3, starting at 303 samples.
		assertTrue(fw.startsWith("Grid #:;0\n0;1;2;3;4;5;\n") && fw.contains("Grid #:;67\n303;304;"));
		assertTrue(new File(dir, "HAL_settings.bin").isFile());
	}

	private static String area(ITFMAreaProperties area) {
		ITFMAreaPropertiesInternal zones = (ITFMAreaPropertiesInternal) area;
		// Renders TOF count, pixel count and the TOF rows of zones A and B, for example "44x23
		// 344x176 A12 B12".
		return area.getTofX() + "x" + area.getTofZ() + " " + area.getPixelX() + "x" + area.getPixelZ() + " A" + zones.getTofZa() + " B" + zones.getTofZb();
	}

	/**
	 * The TFM tools of the supports: 1024 TOFs on a zone twice as wide as high, x·z ≤ 1024 with
	 * (x − 1) = 2(z − 1); the TOFs of a pixel step; under the pixels of the smallest resolution
	 * (0.25), the area of that resolution (Mantis: of that pixel count); a zone too large refused.
	 */
	@ParameterizedTest
	@CsvSource({ "Gekko, 22x11 168x80 A6 B6", "Mantis, 22x12 168x88 A7 B6" })
	void toolsGiveTheAreaOfAZone(String platform, String smallArea) {
		open(platform, "FWTFM");
		IFwTFMTools tools = (IFwTFMTools) support.getFwTools();
		// A 10 × 20 zone: the plain area at 1.0, then the optimized area at 0.1 and at 1.0, whose
		// result differs by platform.
		assertEquals(List.of("44x23 344x176 A12 B12", "26x14 200x104 A8 B7", smallArea), List.of(area(tools.computeTFMAreaProperties(10, 20, 1.0)),
				area(tools.computeTFMAreaOptimizedProperties(10, 20, 0.1)), area(tools.computeTFMAreaOptimizedProperties(10, 20, 1.0))));
		// A 100 × 100 zone at 0.01 is too large.
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> tools.computeTFMAreaOptimizedProperties(100, 100, 0.01));
	}

	/**
	 * With no salvo, the header-only placeholder (2 timeslots, 2 x 2 TOFs, 8 x 8 pixels) is sent.
	 */
	@Test
	void settingsWithoutSalvoSendTheHeaderOnly() {
		open("Gekko", "FWTFM");
		// size_shot_storage is 0, since there is no shot block.
		assertEquals(List.of(2, 8, 0), values(configure(settings(), 2), "sq_time_slot_number@0 pixel_qty_z_ab2@1 size_shot_storage@0"));
	}

	@Test
	void invalidSettingsAreRefused() {
		open("Gekko", "FWTFM");
		// more TOFs than a grid of the firmware (4096); a pixel count that does not follow the TOFs
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(salvo(65, 64, 0, 1))));
		SalvoTFM badPixels = salvo(6, 5, 0, 1);
		// A pixel count along y that does not match the TOFs fails with HALInternalException.
		badPixels.pixelYCount = 33;
		assertThrows(HALInternalException.class, () -> generator.configure(settings(badPixels)));
		SalvoTFM tooManyPixels = salvo(6, 5, 0, 1);
		// 40000 pixels along x fail with HALTooManyData.
		tooManyPixels.pixelXCount = 40000;
		assertThrows(HALTooManyData.class, () -> generator.configure(settings(tooManyPixels)));
		SalvoTFM conventional = salvo(6, 5, 0, 1);
		((TransducerReception) conventional.transducerReception).isPhasedArray = false;
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(conventional)));
		SalvoTFM badTCG = salvo(6, 5, 0, 1);
		((TCGCurve) badTCG.tcgCurves.get(0)).gainOffset = 30;
		assertThrows(HALInvalidValueException.class, () -> generator.configure(settings(badTCG)));
		// A valid configure first, so that the refusals below come from the partials themselves.
		generator.configure(settings(salvo(6, 5, 0, 1)));
		// Gate partials and enabling streaming are refused by this firmware.
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configurePartial(new PartialSettingsGates(0, List.of())));
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configurePartial(new PartialSettingsDataStreamEnabled(1, Set.of(), true)));
	}
}
