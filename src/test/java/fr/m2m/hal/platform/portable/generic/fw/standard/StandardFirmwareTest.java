/*
 * Drives the STANDARD firmware support of Gekko, Mantis and Salamander over
 * hal/Platform<name>/FWSTANDARD, with a FirmwareTestBench serving properties and eprom and
 * receiving what is sent. The tests run open, then configure or changes: each send calls
 * updateSettings with the next settings id, then FirmwareTestBench.mapped decodes the received
 * buffer into a map keyed "field@iteration". changes diffs a partial configuration against the
 * previous map, so a full configure has to come first. values picks fields from a map in the order
 * of a space-separated list. The bench session is closed after each test.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard;

import static fr.m2m.hal.settings.data.implementations.StandardSettingsFixture.*;
import static fr.m2m.hal.platform.portable.generic.fw.FirmwareTestBench.values;
import static org.junit.jupiter.api.Assertions.*;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALTooManyData;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.gekko.fw.standard.GekkoFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.FirmwareTestBench;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.mantis.fw.standard.MantisFwStandardSupport;
import fr.m2m.hal.platform.portable.salamander.fw.standard.SalamanderFirmwareStandardSupport;
import fr.m2m.hal.settings.data.implementations.base.*;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.implementations.partial.*;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The STANDARD firmware of each platform, through its support as the platform builds it on hal/
 * and the device stand-in ({@link FirmwareTestBench}).
 */
class StandardFirmwareTest {

	/**
	 * The bench is handed to each support and then exposes what the support sent, as raw bytes
	 * (received) and as decoded fields (mapped).
	 */
	private final FirmwareTestBench provider = new FirmwareTestBench();
	private File fwRoot;
	private ISettingsGeneratorPortable generator;
	/**
	 * settingsId starts at 0 and is pre-incremented, so the first send carries id 1; timeslotCount
	 * tells mapped how many dynamic iterations to decode.
	 */
	private int settingsId, timeslotCount;
	/**
	 * The last decoded map; it stays null until configure has run, and changes reads it as the
	 * baseline.
	 */
	private Map<String, Integer> sent;

	@AfterEach
	void closeSession() {
		provider.closeSession();
	}

	/**
	 * The platform's STANDARD support, the platform being the settings ajuster.
	 */
	private void open(String platform) {
		PlatformGekkoGenericProperties properties = provider.properties(platform);
		IHardwareEpromManager eprom = provider.eprom(platform);
		// The path is relative, so the tests expect to run from a directory that holds hal/.
		fwRoot = new File("hal/Platform" + platform, "FWSTANDARD");
		FirmwareGenericSupport support = switch (platform) {
			case "Gekko" -> new GekkoFirmwareStandardSupport(fwRoot, eprom, provider, properties, false, eprom);
			case "Mantis" -> new MantisFwStandardSupport(fwRoot, eprom, provider, properties, false, eprom);
			default -> new SalamanderFirmwareStandardSupport(fwRoot, eprom, provider, properties, false, eprom);
		};
		generator = support.getSettingsGenerator();
	}

	private Map<String, Integer> configure(IFullSettingsDataGeneric data) {
		generator.configure(data);
		// The timeslot count is taken before send because mapped needs it to size the dynamic
		// groups.
		timeslotCount = SettingsGeneratorDataTools.totalTimeslotCount(data);
		return send();
	}

	/**
	 * @return the fields that the partial changes, but the settings id that each send increments
	 */
	private Set<String> changes(IPartialSettingsGeneratorData data) {
		Map<String, Integer> before = sent;
		generator.configurePartial(data);
		Set<String> changed = new TreeSet<>();
		// A key missing from the previous map reads null, so a new field counts as changed.
		send().forEach((key, value) -> { if (!value.equals(before.get(key))) changed.add(key); });
		// settings_id changes on every send, so it would always show up otherwise.
		changed.remove("settings_id@0");
		return changed;
	}

	/**
	 * Sends the settings as the platform does, then maps every field of the buffer received.
	 */
	private Map<String, Integer> send() {
		generator.updateSettings(++settingsId);
		return sent = provider.mapped(fwRoot, timeslotCount);
	}

	@ParameterizedTest
	@ValueSource(strings = { "Gekko", "Mantis", "Salamander" })
	void configureSendsTheSettings(String platform) {
		open(platform);
		Map<String, Integer> v = configure(twoSalvoes());
		IAcquisitionInformation info = generator.getAcquisitionInformation();
		// identity, salvoes, frame blocks
		assertEquals(List.of(1, 11, 3, 2, 2, info.getFrameDisplaySize(), info.getFrameStorageSize(), 70), values(v, "settings_id@0 "
				+ "settings_version@0 sq_time_slot_number@0 rafales_actives_qty@0 indice_time_slot_max_rafale2@0 size_frame_display@0 "
				+ "size_frame_storage@0 addr_shot_lossless@0"));
		// digitization: conventional timeslot 0 at 50 MHz on CV1, PA timeslots 1 and 2 at 100 MHz; pulses
		String word0 = platform.equals("Salamander") ? "_0@" : "_lsb@";
		assertEquals(List.of(1, 0, 1000, 2000, 1000, 2000, 250, 500, 0, 1, 1, 15, 15, 6, 30, 100, 50, 50, 100), values(v, "sum_mux_pc@0 "
				+ "sum_mux_pc@1 sq_digit_depth@0 sq_digit_depth@2 sq_prf_value@0 sq_prf_value@2 sq_digit_delay@0 sq_digit_delay@1 "
				+ "gl_sampling_pa@0 gl_drop_samples_cv1@0 pg_conv_activ_ch@0 pg_activ_ch" + word0 + "1 sum_active_ch" + word0 + "2 "
				+ "st_reception_delay_ch4@1 pg_emission_delay_ch4@1 hv_pulse_voltage_pa1@0 hv_pulse_factor_conv@0 pg_pulse_width_pa@2 "
				+ "pg_pulse_width_conv1@0"));
		// FIR set = salvo; TCG curve = timeslot (10 µs segments, 6 dB each: slope x 20480, 0xffff after); gains 20, 3, 1 dB
		assertEquals(List.of(1, 1, 0, 1, 1, 2, 271, 500, 1000, 122, -1, 200, 200, 1446, 1149), values(v, "fir_e@0 fir_e@2 "
				+ "fir_coeff_set_id@0 fir_coeff_set_id@2 dacd_e@2 dacd_curve_id@2 dacd_offset@1 dac_curve_depth1@0 dac_curve_depth2@1 "
				+ "dac_curve_slope1@1 dac_curve_depth3@2 daca_offset@0 daca_offset@2 dg_gain_value@1 dg_gain_ajust_value@1"));
		// Some FIR coefficient index has to be non-zero in both FIR iterations 0 and 1.
		assertTrue(IntStream.rangeClosed(1, 64).anyMatch(k -> v.get("fir_set_coeff" + k + "@0") != 0 && v.get("fir_set_coeff" + k + "@1") != 0));
		// gates: gate 0 on signal slot 6, gate 1 (decimation 2) on slot 5, their peaks on slots 0 and 1; C-scan
		assertEquals(List.of(50, 100, 1000, 200, 2, 8192, -8192, 4, 0b111100000, 2, 2, 1), values(v, "w_start_depth7@0 w_start_depth7@1 "
				+ "w_width7@1 w_result_width6@1 w_dec_factor6@1 hg_gate_threshold_high1@1 hg_gate_threshold_low1@1 gate_number_display@1 "
				+ "fb_display_gate_select@1 cscan_nbr@0 cs2_time_slot_start@0 cs2_id_rafale@0"));
	}

	@Test
	void configurePartialChangesOnlyWhatItNames() {
		open("Gekko");
		FullSettingsDataGeneric data = twoSalvoes();
		configure(data);
		// The first argument of PartialSettingsPRF is the salvo, so salvo 1 changes its timeslots
		// 1 and 2 only.
		assertEquals(Set.of("sq_prf_value@1", "sq_prf_value@2"), changes(new PartialSettingsPRF(1, 4e-3)));
		assertEquals(Set.of("daca_offset@1", "daca_offset@2", "daca_offset_db@1", "daca_offset_db@2", "dg_gain_ajust_value@1",
				"dg_gain_ajust_value@2", "dg_gain_ajust_value_db@1", "dg_gain_ajust_value_db@2"), changes(new PartialSettingsGain(1, 25, 3, 2, null)));
		assertEquals(Set.of("sq_digit_delay@0"), changes(new PartialSettingsSampling(0, 4)));
		assertEquals(Set.of("hv_pulse_voltage_pa1@0", "pg_pulse_width_pa@1", "pg_pulse_width_pa@2"), changes(new PartialSettingsTransducerEmission(1, 120, 60)));
		// The second gate is the salvo's own, unchanged, so only the fields of gate 0 move.
		List<IGate> gates = List.of(gate(0, 2, 8, 10, 1), ((Salvo) data.salvoes.get(1)).gates.get(1));
		assertEquals(Set.of("w_start_depth7@1", "w_start_depth7@2", "hg_gate_start_depth1@1", "hg_gate_start_depth1@2"), changes(new PartialSettingsGates(1, gates)));
		assertEquals(Set.of("c_timer_soft@0", "auto_stop_recording@0"), changes(new PartialSettingsAcquisitionTrigger(trigger(ETriggerType.TIMER, 100), true, data.coder)));
		// no coder: the coder settings stay
		assertEquals(Set.of("c_timer_soft@0"), changes(new PartialSettingsAcquisitionTrigger(trigger(ETriggerType.TIMER, 200), true, null)));
		// Turning streaming off changes nothing, and turning it on is refused by this firmware.
		assertEquals(Set.of(), changes(new PartialSettingsDataStreamEnabled(1, Set.of(), false)));
		assertThrows(HALUnsupportedOperationException.class, () -> generator.configurePartial(new PartialSettingsDataStreamEnabled(1, Set.of(), true)));
		// There is no salvo 2 in the two-salvo settings.
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configurePartial(new PartialSettingsPRF(2, 1e-3)));
	}

	/**
	 * Frame = header 70 + data slot + max slot + counters 6, padded to 8. Data slot = 22 + per
	 * timeslot (24 + per A-scan 14 + 2 samples + 16 per peak + 2); max slot (not on display) = 4 +
	 * per C-scan gate (6 + 4 per timeslot).
	 */
	@Test
	void acquisitionInformationFollowsTheFrameLayout() {
		open("Gekko");
		// 22 + 1286 for salvo 0's timeslot (500 and 100 samples) + 2 × 2486 for salvo 1's two
		// timeslots (1000 and 200 samples) = 6280.
		int dataSlot = 22 + (24 + 14 + 2 * 500 + 16 + 14 + 2 * 100 + 16 + 2) + 2 * (24 + 14 + 2 * 1000 + 16 + 14 + 2 * 200 + 16 + 2);
		// Two C-scan gates, one over 1 timeslot and one over 2: 4 + 10 + 14 = 28.
		int maxSlot = 4 + (6 + 4) + (6 + 2 * 4);
		IAcquisitionInformation info = generator.getAcquisitionInformation(twoSalvoes());
		// Display: 70 + 6280 + 6 = 6356, padded to 6360. Streaming and storage: 70 + 6280 + 28 + 6
		// = 6384, already a multiple of 8.
		assertEquals(List.of((70 + dataSlot + 6 + 7) / 8 * 8, 70 + dataSlot + maxSlot + 6, 70 + dataSlot + maxSlot + 6, 2, 2),
				List.of(info.getFrameDisplaySize(), info.getFrameStreamingSize(), info.getFrameStorageSize(), info.getSalvoCount(),
						info.getSalvoAcquisitonInformation(1).getShotCount()));
		// the dead zone before the sampling delay: 1 µs more on each of its 2 timeslots, with the safety factor 1.02
		FullSettingsDataGeneric later = twoSalvoes();
		((Salvo) later.salvoes.get(1)).samplingDelay += 1;
		// One more µs of sampling delay on salvo 1 adds 1.02 µs per timeslot, for its two
		// timeslots.
		assertEquals(info.getSalvoAcquisitonInformation(1).getProcessTriggerDuration() + 2 * 1.02,
				generator.getAcquisitionInformation(later).getSalvoAcquisitonInformation(1).getProcessTriggerDuration(), 1e-9);
	}

	@Test
	void exportWritesTheSettingsSent(@TempDir File dir) throws IOException {
		open("Gekko");
		configure(twoSalvoes());
		generator.exportSettings(dir);
		// The binary export is byte for byte what the bench received on the last send.
		assertArrayEquals(provider.received, Files.readAllBytes(new File(dir, "HAL_settings.bin").toPath()));
		String txt = Files.readString(new File(dir, "HAL_settings.txt").toPath()), lite = Files.readString(new File(dir, "HAL_settings_lite.txt").toPath());
		// The full text export holds DAC_CURVE and FIR_SET rows and the lite one leaves them out;
		// here settings_id is 32 bits wide with value 1.
		assertTrue(txt.contains(";STATIC;settings_id;32;0;1;") && txt.contains(";DAC_CURVE;") && txt.contains(";FIR_SET;"));
		assertTrue(lite.contains(";STATIC;settings_id;32;0;1;") && !lite.contains(";DAC_CURVE;") && !lite.contains(";FIR_SET;"));
	}

	/**
	 * Reception starts focusing after the latest reception delay of the salvo (0.3 µs at 100 MHz).
	 */
	@Test
	void receptionStartFocusIsTheLatestReceptionDelay() {
		open("Gekko");
		Salvo salvo = phasedArray(0, 1);
		// Entries 0 and 1 get 0.1 and 0.3 µs reception delays on every timeslot.
		Arrays.stream(salvo.timeslots).forEach(timeslot -> ((Timeslot) timeslot).receptionDelays.putAll(Map.of(0, 0.1, 1, 0.3)));
		// The latest delay, 0.3 µs at 100 MHz, is 30 samples.
		assertEquals(List.of(30, 30), values(configure(settings(salvo)), "st_reception_start_focus@0 st_reception_start_focus@1"));
	}

	@Test
	void receiversStayOnInAlwaysRxModeOrWhenTheConventionalSalvoReceivesOnAnotherChannel() {
		open("Mantis");
		// The conventional salvo receives on channel 1, so bit 1 of pg_conv_activ_ch is set and
		// the switch and override turn on.
		assertEquals(List.of(1, 1, 0b10, 1), values(configure(settings(conventional(1, 0), phasedArray(0, 1))),
				"conv_er_switch@0 pg_rx_override@0 pg_conv_activ_ch@0 sum_mux_pc@0"));
		assertEquals(List.of(0, 0), values(configure(twoSalvoes()), "conv_er_switch@0 pg_rx_override@0"));
		FullSettingsDataGeneric alwaysRx = twoSalvoes();
		alwaysRx.isAlwaysRxModeEnabled = true;
		// Always-RX mode sets the override while the switch stays off.
		assertEquals(List.of(0, 1), values(configure(alwaysRx), "conv_er_switch@0 pg_rx_override@0"));
		open("Salamander");
		// Salamander carries the override in each of the three timeslots.
		assertEquals(List.of(1, 1, 1), values(configure(alwaysRx), "pg_rx_override@0 pg_rx_override@1 pg_rx_override@2"));
	}

	/**
	 * The real channel is received on its mux entry; two real channels on one entry are refused.
	 */
	@ParameterizedTest
	@CsvSource({ "Mantis, 19, 3, _lsb, _lsb, 524289", "Salamander, 70, 6, _0, _2, 64" })
	void muxReceivesARealChannelOnItsEntry(String platform, int channel, int entry, String rxWord, String txWord, int txBits) {
		open(platform);
		// Mantis: 524289 = 1 | 1 << 19 covers channels 0 and 19 in one word. Salamander: channel
		// 70 is bit 70 − 64 = 6 of word _2, giving 64. The receive mask is entry 0 plus the
		// channel's entry.
		assertEquals(List.of(1 | 1 << entry, txBits, 2), values(configure(settings(phasedArray(0, channel))), "sum_active_ch" + rxWord + "@0 pg_activ_ch"
				+ txWord + "@0 st_reception_delay_ch" + (entry + 1) + "@0"));
		// A real channel equal to the entry would land on the same mux entry as the channel, which
		// is refused.
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(phasedArray(entry, channel))));
	}

	@Test
	void invalidSettingsAreRefused() {
		open("Mantis");
		Salvo mixed = phasedArray(0, 1);
		((TransducerReception) mixed.transducerReception).isPhasedArray = false;
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(mixed)));
		// Two conventional salvoes are refused together.
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(conventional(0, 0), conventional(1, 1))));
		Salvo eightSignals = phasedArray(0);
		// Gates 2 to 7 on top of the fixture's two make eight signal gates, which is refused.
		IntStream.range(2, 8).forEach(id -> eightSignals.gates.add(gate(id, 2, 6, 1, 1)));
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(eightSignals)));
		Salvo tooLong = phasedArray(0);
		((Gate) tooLong.gates.get(0)).depthTable[1] = 6000;
		// A gate depth of 6000 fails with HALTooManyData rather than as invalid data.
		assertThrows(HALTooManyData.class, () -> generator.configure(settings(tooLong)));
	}
}
