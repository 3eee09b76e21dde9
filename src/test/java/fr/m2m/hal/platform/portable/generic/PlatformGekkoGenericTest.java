/*
 * Drives PlatformGekko, PlatformMantis and PlatformSalamander end to end through their public
 * calls. create builds a platform and keeps it in the platform field so the @AfterEach hook can
 * close and dispose it. opened then selects, opens and configures a firmware in that order. Tests
 * that need data first call frames, which writes one frame per DISPATCHER_FRAMES file with the
 * settings id the device must match. The lock helpers check each frame's peak and return its id,
 * which shows the rotation through the files.
 */
package fr.m2m.hal.platform.portable.generic;

import static fr.m2m.hal.EAcquisitionMode.*;
import static fr.m2m.hal.EVisualizationStatus.*;
import static fr.m2m.hal.IAcquisitionEngine.EAcquisitionEvent.*;
import static fr.m2m.hal.fw.EnumFirmwareCategory.*;
import static fr.m2m.hal.settings.data.implementations.StandardSettingsFixture.conventional;
import static org.junit.jupiter.api.Assertions.*;

import fr.hcm.client.HCMSystemStandIn;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.EAcquisitionStatus;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.access.FrameBuilder;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.tools.atfm.IFwATFMTools;
import fr.m2m.hal.fw.tools.standard.IFwStandardTools;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;
import fr.m2m.hal.settings.data.implementations.ATFMSettingsFixture;
import fr.m2m.hal.settings.data.implementations.StandardSettingsFixture;
import fr.m2m.hal.settings.data.implementations.TFMSettingsFixture;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The jobs of the platforms from their public calls, on hal/ with the HCM stand-in, on the device
 * stand-in or in emulation; the acquisition engine, shared by the platforms, on the Mantis. The
 * device hands out the three frame files of DISPATCHER_FRAMES in turn, read at each hand-out;
 * {@link #frames} writes them for the conventional salvo of {@link #settings}.
 */
class PlatformGekkoGenericTest {

	private static final File HAL = new File("hal");
	/**
	 * This is a colon-separated list of paths taken from the environment. System.getenv gives null
	 * when it is unset, and the class then fails to load. The tests expect three entries.
	 */
	private static final String[] FRAME_FILES = System.getenv("DISPATCHER_FRAMES").split(":");

	/** The frame size of every stream for {@link #settings}: 70 + data slot 1308 + max slot 14 + 6, padded. */
	private static final int FRAME_SIZE = 1400;

	@TempDir
	File tmp;

	private final HCMSystemStandIn hcm = new HCMSystemStandIn();
	private PlatformGekkoGeneric platform;

	/**
	 * Every test must call create first, since platform is read here; an opened firmware is closed
	 * before dispose.
	 */
	@AfterEach
	void dispose() {
		if(platform.isFirmwareOpened()) {
			platform.closeFirmware();
		}
		platform.dispose();
	}

	private PlatformGekkoGeneric create(String name, EnumMuxUS mux, boolean emulation) {
		// Any other name, Mantis included, gives a PlatformMantis.
		return platform = switch(name) {
			case "Gekko" -> new PlatformGekko(HAL, tmp, mux, emulation, hcm);
			case "Salamander" -> new PlatformSalamander(HAL, tmp, mux, emulation, hcm);
			default -> new PlatformMantis(HAL, tmp, mux, emulation, hcm);
		};
	}

	/**
	 * The firmware of the platform selected, opened and configured with {@link #settings}.
	 */
	private static PlatformGekkoGeneric opened(PlatformGekkoGeneric platform, EnumFirmwareCategory category) {
		// Order matters: configure is refused before a firmware is opened, as
		// configureThroughThePlatform checks.
		platform.selectFirmware(category);
		platform.openFirmware();
		platform.configure(settings(category));
		return platform;
	}

	/**
	 * Mantis on the device, its STANDARD firmware opened and configured.
	 */
	private PlatformGekkoGeneric opened() {
		return opened(create("Mantis", EnumMuxUS.MUX_16x64, false), STANDARD);
	}

	/**
	 * STANDARD: one conventional salvo, one timeslot at 50 MHz, gate 0 (6 µs, 500 samples) and gate 1
	 * (10 µs, decimation 2, 100 samples) with their peaks, C-scan on gate 0. TFM and TFM_HR: a 6 x 5
	 * TOF zone on channels 0 to 3. ATFM: channels 0 to 3.
	 */
	private static IFullSettingsData settings(EnumFirmwareCategory category) {
		return switch(category) {
			case STANDARD -> StandardSettingsFixture.settings(conventional(0, 0));
			case ATFM -> ATFMSettingsFixture.settings(0, 1, 2, 3);
			// TFM_HR falls into the default branch and shares the TFM settings.
			default -> TFMSettingsFixture.settings(TFMSettingsFixture.salvo(6, 5, 0, 1, 2, 3));
		};
	}

	/**
	 * Frame i (i = 0, 1, 2) of the settings id, for the conventional salvo of {@link #settings}.
	 */
	private static void frames(int settingsId) throws IOException {
		frames(settingsId, 1, 1);
	}

	/**
	 * Frame i (i = 0, 1, 2) of the settings id, for a salvo of the timeslots sampled at 50 x scale
	 * MHz with the gates of {@link StandardSettingsFixture}: flags 3; on each timeslot, peak 1000 at
	 * 100 samples into gate 0, peak 500 at 10 samples into gate 1 and a C-scan entry.
	 */
	private static void frames(int settingsId, int timeslots, int scale) throws IOException {
		for(int i = 0; i < FRAME_FILES.length; i++) {
			// Frame id i equals the file index, so a locked frame's id tells which file the device
			// handed out. The max block opens before the shots, so every timeslot's maxEntry lands
			// in it.
			FrameBuilder frame = new FrameBuilder(i, settingsId).trigger(3, 1.5f, 1, 2, 3, 4, 5).max(0, 0);
			for(int timeslot = 0; timeslot < timeslots; timeslot++) {
				// At scale 1, gate 0 starts at 300 with 500 samples and its peak at 400, 100
				// samples in. Gate 1 starts at 500 with length 200 and decimation 2, giving 100
				// samples, and its peak is at 510. Scale 2 doubles starts, lengths and counts but
				// keeps the peak offsets of 100 and 10.
				frame.shot(0, timeslot, 20, 3, 1).ascan(0, 1, true, 300 * scale, 500 * scale, new int[500 * scale]).peak(0, 300 * scale, 300 * scale + 100, true, false, 1000)
						.ascan(1, 2, true, 500 * scale, 200 * scale, new int[100 * scale]).peak(1, 500 * scale, 500 * scale + 10, true, false, 500)
						.maxEntry(1000, 100, true, false);
			}
			// The folders of the paths may not exist yet.
			Files.createDirectories(Path.of(FRAME_FILES[i]).getParent());
			Files.write(Path.of(FRAME_FILES[i]), frame.build());
		}
	}

	/**
	 * The peak of gate 0 of a locked frame: sample index in the gate and value.
	 */
	private static List<Number> peak(IFrame frame, IFrameInfo info, IFrameExtractor extractor) {
		// The view covers only the peak block that the frame info locates.
		IFrameExtractor.IPeakData peak = extractor.extractPeakData(frame.getBufferView(info.getPeakDataAddress(0, 0, 0, 0), info.getPeakDataSize(0, 0, 0, 0)), 0, 0, 0);
		return List.of(peak.getSampleIndex(), peak.getValue());
	}

	/**
	 * The device fills the display buffer requested when the status is checked.
	 * @return the id of the frame locked and unlocked
	 */
	private int lockVisualization() {
		assertEquals(DATA_READY, platform.checkVisualizationStatus());
		IFrame frame = platform.lockVisualizationData();
		// Flags 3 and the pair (100, 1000f) are the trigger flags and gate 0's peak as frames()
		// writes them.
		assertEquals(3, platform.getVisualizationLockedFrameFlags());
		assertEquals(List.of(100, 1000f), peak(frame, platform.getVisualizationLockedFrameInfo(), platform.getVisualizationLockedFrameExtractor()));
		int id = platform.getVisualizationLockedFrameId();
		// The frame must be unlocked before the next lock; visualization() shows a second lock
		// being refused.
		platform.unlockVisualizationData();
		return id;
	}

	/**
	 * @return the id of the frame locked and unlocked, at the ring's read offset
	 */
	private int lockLossless() {
		IFrame frame = platform.lockLosslessFrame();
		assertEquals(List.of(100, 1000f), peak(frame, platform.getLosslessLockedFrameInfo(), platform.getLosslessLockedFrameExtractor()));
		int id = platform.getLosslessLockedFrameId();
		// After the unlock, the next lock moves to the following frame, as the rising ids in
		// visualizationWithLossless show.
		platform.unlockLosslessFrame();
		return id;
	}

	/**
	 * Salamander initialises its K7 on the device (session, reset, configure, ready) and then saves
	 * power with PSM_NoUS.
	 */
	@ParameterizedTest
	@CsvSource({ "Gekko, MUX_64x64, 64, 64, PSM_None, MUX_16x64", "Mantis, MUX_16x64, 16, 64, PSM_None, MUX_64x64",
			"Salamander, MUX_32x128, 32, 128, PSM_NoUS, MUX_16x64", "Salamander, MUX_64x64, 64, 64, PSM_NoUS, MUX_16x64",
			"Salamander, MUX_64x128, 64, 128, PSM_NoUS, MUX_16x64" })
	void createsOnTheDeviceWithItsMuxOnly(String name, EnumMuxUS mux, int muxChannels, int channels, EnumPowerSaveMode mode, EnumMuxUS wrongMux) {
		create(name, mux, false);
		// Every platform has five coders; only Salamander puts the HCM in PSM_NoUS at creation.
		assertEquals(List.of(EnumPlatform.valueOf(name.toUpperCase()), mux, muxChannels, channels, 5, mode), List.of(platform.getPlatform(), platform.getMuxUS(),
				platform.getProperties().getCountOfMUXPAChannelReceptionMax(), platform.getProperties().getCountOfPAChannelMax(),
				platform.getProperties().getCountOfCoderMax(), hcm.getPowerSaveMode()));
		// A mux the platform does not offer is refused at creation.
		assertThrows(HALInternalException.class, () -> create(name, wrongMux, false));
	}

	/**
	 * Emulator.exe runs from creation to dispose and FrameBuilder.exe (at GEK_ARCH under the firmware
	 * folder, with the compatibility signal for ATFM) from openFirmware to closeFirmware; the
	 * acquisition runs between, without external events.
	 */
	@ParameterizedTest
	@CsvSource({ "Gekko, MUX_64x64", "Mantis, MUX_16x64", "Salamander, MUX_64x128" })
	void emulationRunsItsProcessesUntilDispose(String name, EnumMuxUS mux) throws Exception {
		// The files must exist before acquisition starts, since the device reads them at each
		// hand-out.
		frames(0);
		opened(create(name, mux, true), STANDARD);
		assertEquals(EnumPlatform.valueOf(name.toUpperCase() + "_EMU"), platform.getPlatform());
		// The test JVM's pid appears in both child command lines, so the children are found by
		// their exact command line.
		long pid = ProcessHandle.current().pid();
		// The emulator is already running after creation.
		ProcessHandle emulator = child("Emulator.exe " + pid + " CaptureProcessSynchro_EMULATOR_ParentPID_" + pid);
		// Opening STANDARD starts FrameBuilder.exe from the FWSTANDARD folder.
		ProcessHandle frameBuilder = child("FWSTANDARD/../../../stubs/bin/FrameBuilder.exe " + pid + " CaptureProcessSynchro_FRAMEBUILDER_ParentPID_" + pid + " -log=error");
		platform.start(VISUALIZATION);
		lockVisualization();
		platform.enableExternalAcquisitionEvents(true);
		platform.getDataProvider().setAcquisitionPause(true);
		// Even with external events enabled and the hardware paused, emulation reports NoEvent.
		assertEquals(NoEvent, platform.getExternalAcquisitionEvent());
		platform.stop();
		platform.closeFirmware();
		// Closing the firmware ends FrameBuilder.exe; get throws TimeoutException if it runs past
		// 5 seconds.
		frameBuilder.onExit().get(5, TimeUnit.SECONDS);
		// This part runs only on platforms that offer ATFM, whose FrameBuilder also gets
		// -signal=compatibility.
		if(platform.isFirmwareAvailable(ATFM)) {
			platform.unselectFirmware();
			platform.selectFirmware(ATFM);
			platform.openFirmware();
			frameBuilder = child("FWATFM/../../../stubs/bin/FrameBuilder.exe " + pid + " CaptureProcessSynchro_FRAMEBUILDER_ParentPID_" + pid + " -log=error -signal=compatibility");
			platform.closeFirmware();
			frameBuilder.onExit().get(5, TimeUnit.SECONDS);
		}
		// The emulator outlives closeFirmware and ends only at dispose.
		assertTrue(emulator.isAlive());
		platform.dispose();
		emulator.onExit().get(5, TimeUnit.SECONDS);
		assertFalse(hcm.isFullyInitialized());
	}

	private static ProcessHandle child(String commandLine) {
		// This takes the first direct child whose command line ends with the text, so the absolute
		// path before it may vary. orElseThrow fails the test with NoSuchElementException when
		// nothing matches.
		return ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").endsWith(commandLine)).findFirst().orElseThrow();
	}

	/**
	 * Each category offered: selected (its properties, tools and flash slot), opened (the device
	 * runs that slot; the EEPROM read), closed and unselected; selecting twice and another category
	 * refused.
	 */
	@ParameterizedTest
	@CsvSource({ "Gekko, MUX_64x64, 1, STANDARD TFM TFM_HR ATFM", "Mantis, MUX_16x64, 2, STANDARD TFM", "Salamander, MUX_64x128, 3, STANDARD TFM TFM_HR ATFM" })
	void eachFirmwareSelectsOpensAndCloses(String name, EnumMuxUS mux, int platformNumber, String categories) {
		create(name, mux, false);
		// The EEPROM is read only once a firmware is opened.
		assertFalse(platform.getHardwareEpromManager().hasBeenRead());
		for(EnumFirmwareCategory category : EnumFirmwareCategory.values()) {
			// The offered categories are exactly those of the CSV column.
			assertEquals(List.of(categories.split(" ")).contains(category.name()), platform.isFirmwareAvailable(category));
			if(!platform.isFirmwareAvailable(category)) {
				assertThrows(HALException.class, () -> platform.selectFirmware(category));
				continue;
			}
			platform.selectFirmware(category);
			assertThrows(HALException.class, () -> platform.selectFirmware(category));
			// Precedence makes this platformNumber << 8 | (index + 1): Mantis (2) with a category
			// of index 1 expects 0x0202.
			int version = platformNumber << 8 | category.getCategoryIndex() + 1;
			assertEquals(version, platform.getFirmwareProperties().getFwVersion());
			// The tools of the selected category are the very instance returned without an
			// argument.
			assertSame(platform.getFirmwareTools(category), platform.getFirmwareTools());
			assertTrue((category == STANDARD ? IFwStandardTools.class : category == ATFM ? IFwATFMTools.class : IFwTFMTools.class).isInstance(platform.getFirmwareTools()));
			platform.openFirmware();
			assertTrue(platform.isFirmwareOpened() && platform.getHardwareEpromManager().hasBeenRead());
			// The device runs the selected firmware, so its data provider reports the same
			// version.
			assertEquals(version, platform.getDataProvider().getVersion());
			platform.closeFirmware();
			platform.unselectFirmware();
			assertFalse(platform.isFirmwareOpened() || platform.isFirmwareSelected());
			// With nothing selected, the tools getter throws.
			assertThrows(HALException.class, () -> platform.getFirmwareTools());
		}
	}

	/**
	 * Each category with settings: its acquisition information without an opened firmware is the
	 * one of the settings configured. Each configure sends the next settings id; the export holds
	 * the last settings sent.
	 */
	@ParameterizedTest
	@CsvSource({ "Gekko, MUX_64x64", "Mantis, MUX_16x64", "Salamander, MUX_64x128" })
	void configureThroughThePlatform(String name, EnumMuxUS mux) throws IOException {
		create(name, mux, false);
		// No firmware is selected or opened yet, so configure is refused.
		assertThrows(HALException.class, () -> platform.configure(settings(STANDARD)));
		for(EnumFirmwareCategory category : EnumFirmwareCategory.values()) {
			if(!platform.isFirmwareAvailable(category)) {
				continue;
			}
			// These sizes are computed from the settings alone, before the category is opened, and
			// must equal those of the real configuration.
			IAcquisitionInformation info = platform.getAcquisitionInformation(category, settings(category));
			opened(platform, category);
			IAcquisitionInformation configured = platform.getAcquisitionInformation();
			assertEquals(List.of(info.getFrameDisplaySize(), info.getFrameStreamingSize(), info.getFrameStorageSize()),
					List.of(configured.getFrameDisplaySize(), configured.getFrameStreamingSize(), configured.getFrameStorageSize()), category.name());
			if(category == STANDARD) {
				// The configure above and these two calls make three sends, and the list counts as
				// one, so the exported settings_id is 2.
				platform.configurePartial(new PartialSettingsPRF(0, 2e-3));
				platform.configurePartial(List.of(new PartialSettingsPRF(0, 4e-3), new PartialSettingsPRF(0, 5e-3)));
				platform.exportSettings(tmp);
				String txt = Files.readString(new File(tmp, "HAL_settings.txt").toPath());
				// On failure, the whole file text is printed.
				assertTrue(txt.contains(";STATIC;settings_id;32;0;2;") && txt.contains(";sq_prf_value;"), txt);
			}
			platform.closeFirmware();
			platform.unselectFirmware();
		}
	}

	/**
	 * Frames come in turn; a paused visualization shows its last frame again; after a new settings
	 * id the frames of the older one are dropped.
	 */
	@Test
	void visualization() throws IOException {
		frames(0);
		opened().start(VISUALIZATION);
		int id = lockVisualization();
		// While paused, the display keeps its last frame, so the next lock returns the same id.
		platform.pause();
		platform.lockVisualizationData();
		assertEquals(id, platform.getVisualizationLockedFrameId());
		// The frame is still locked, so a second lock is refused.
		assertThrows(HALException.class, () -> platform.lockVisualizationData());
		platform.unlockVisualizationData();
		platform.resume();
		// The three files come in turn, so the next id is (id + 1) % 3.
		assertEquals((id + 1) % 3, lockVisualization());
		// This sends settings id 1 while the files still carry id 0.
		platform.configurePartial(new PartialSettingsPRF(0, 2e-3));
		assertEquals(DATA_READY, platform.checkVisualizationStatus());
		// The status is DATA_READY, but the frame of the old settings id is dropped, so the lock
		// returns null.
		assertNull(platform.lockVisualizationData());
		// Rewriting the files with id 1 is enough, since the device reads them at each hand-out.
		frames(1);
		lockVisualization();
		platform.stop();
		assertFalse(platform.isStarted());
	}

	/**
	 * More frames than the ring holds go through it in turn.
	 */
	@Test
	void visualizationWithLossless() throws IOException {
		frames(0);
		opened().start(VISUALIZATION_WITH_LOSSLESS);
		// The 16 MiB ring holds 16777216 / 1400 = 11983 whole frames, and each count call here
		// reports one more frame.
		assertEquals(List.of(16777216 / FRAME_SIZE, 1, 2), List.of(platform.getLosslessFrameAvailableCountMax(), platform.getLosslessFrameAvailableCount(),
				platform.getLosslessFrameAvailableCount()));
		int id = lockLossless();
		// Locking more frames than the ring holds wraps it, while the ids keep cycling through the
		// three files.
		for(int i = 0; i < platform.getLosslessFrameAvailableCountMax(); i++) {
			assertEquals(id = (id + 1) % 3, lockLossless());
		}
		platform.stop();
	}

	/**
	 * A stop then start goes on with the same record; the save refuses no target or one that
	 * exists, then moves it beside the peak files of the lossless frames locked, each with its
	 * header.
	 */
	@Test
	void recordingResumesAndSaves() throws IOException {
		frames(0);
		opened().start(RECORDING);
		assertTrue(platform.isRecording());
		assertEquals(1, platform.getLosslessFrameAvailableCount());
		lockLossless();
		assertEquals(EAcquisitionStatus.NO_ERROR, platform.checkAcquisitionStatus());
		platform.stop();
		platform.start(RECORDING);
		assertEquals(1, platform.getLosslessFrameAvailableCount());
		lockLossless();
		platform.stop();
		File saved = new File(tmp, "saved/record.bin");
		saved.getParentFile().mkdir();
		assertThrows(HALException.class, () -> platform.saveAcquisitionFile(null));
		assertThrows(HALException.class, () -> platform.saveAcquisitionFile(saved.getParentFile()));
		platform.saveAcquisitionFile(saved);
		// The record holds four whole frames; after the move no acquisition file remains and
		// nothing runs.
		assertEquals(List.of(4L * FRAME_SIZE, false, false), List.of(saved.length(), platform.acquisitionFileExists(), platform.isStarted()));
		for(int gate = 0; gate < 2; gate++) {
			ByteBuffer peaks = ByteBuffer.wrap(Files.readAllBytes(new File(saved.getParentFile(), "data_peaks_0_" + gate + ".bin").toPath())).order(ByteOrder.nativeOrder());
			// Times are the peak positions from the signal start at 50 MHz, 20 ns a sample: 400 x
			// 0.02 = 8 µs for gate 0 and 510 x 0.02 = 10.2 µs for gate 1.
			float time = gate == 0 ? 8f : 10.2f, value = gate == 0 ? 1000 : 500;
			// The header gives 2 frames, the lossless frames locked, of 1 shot and three floats.
			// One (time, value) record per frame follows.
			assertEquals(List.of(2, 1, -32768f, 32767f, 32767f, time, value, time, value), List.of(peaks.getInt(), peaks.getInt(), peaks.getFloat(),
					peaks.getFloat(), peaks.getFloat(), peaks.getFloat(), peaks.getFloat(), peaks.getFloat(), peaks.getFloat()));
			// The peak files were moved with the record, not copied.
			assertFalse(new File(tmp, "data_peaks_0_" + gate + ".bin").exists());
		}
	}

	/**
	 * A record with no lossless frame locked is saved alone; after a deleted record, one of two
	 * shots keeps the peaks of both.
	 */
	@Test
	void recordingsWithoutLockedFrameAndAfterADeletedOne() throws IOException {
		frames(0);
		opened().start(RECORDING);
		assertEquals(1, platform.getLosslessFrameAvailableCount());
		platform.stop();
		File saved = new File(tmp, "saved/record.bin");
		saved.getParentFile().mkdir();
		platform.saveAcquisitionFile(saved);
		// No peak file is written when no lossless frame was locked.
		assertEquals(List.of(saved), Arrays.asList(saved.getParentFile().listFiles()));

		platform.start(RECORDING);
		platform.getLosslessFrameAvailableCount();
		lockLossless();
		platform.stop();
		platform.deleteAcquisitionFile();
		// a phased-array salvo of two timeslots at 100 MHz
		platform.configure(StandardSettingsFixture.settings(StandardSettingsFixture.phasedArray(0)));
		frames(1, 2, 2);
		platform.start(RECORDING);
		assertEquals(1, platform.getLosslessFrameAvailableCount());
		platform.lockLosslessFrame();
		platform.unlockLosslessFrame();
		// After one lock and unlock, the count has grown to 2.
		assertEquals(2, platform.getLosslessFrameAvailableCount());
		platform.stop();
		File second = new File(tmp, "saved/second.bin");
		platform.saveAcquisitionFile(second);
		ByteBuffer peaks = ByteBuffer.wrap(Files.readAllBytes(new File(tmp, "saved/data_peaks_0_0.bin").toPath())).order(ByteOrder.nativeOrder());
		// One frame of two shots, one per timeslot, so the file is 20 + 2 x 8 bytes.
		assertEquals(List.of(1, 2, 20 + 2 * 8), List.of(peaks.getInt(), peaks.getInt(), peaks.capacity()));
	}

	/**
	 * A recording started paused runs once resumed and is deleted; a snapshot records the display
	 * frames only.
	 */
	@Test
	void pausedRecordingAndSnapshot() throws IOException {
		frames(0);
		opened().start(RECORDING_PAUSED);
		assertFalse(platform.isRecording());
		// Started paused, there is no display frame and no lossless frame.
		assertEquals(List.of(NO_DATA, 0), List.of(platform.checkVisualizationStatus(), platform.getLosslessFrameAvailableCount()));
		platform.resume();
		// Resume switches the mode to RECORDING, and the first frame arrives.
		assertEquals(List.of(RECORDING, 1), List.of(platform.getCurrentMode(), platform.getLosslessFrameAvailableCount()));
		platform.stop();
		// stop keeps the record file until it is deleted or saved.
		assertTrue(platform.acquisitionFileExists());
		platform.deleteAcquisitionFile();
		assertFalse(platform.acquisitionFileExists() || platform.isStarted());
		platform.start(RECORDING_SNAPSHOT);
		lockVisualization();
		platform.stop();
		File saved = new File(tmp, "saved/snapshot.bin");
		saved.getParentFile().mkdir();
		platform.saveAcquisitionFile(saved);
		assertEquals(List.of(saved), Arrays.asList(saved.getParentFile().listFiles()));
		// Only the one display frame is saved, with no peak files, so the file is exactly one
		// frame long.
		assertEquals(FRAME_SIZE, saved.length());
	}

	/**
	 * A fresh start resets the time coder (3); an external event is a hardware pause state that
	 * differs from the platform's.
	 */
	@Test
	void codersEventsTriggerAndTimestamp() throws InterruptedException {
		// Coders are indexed 0 to 4. Resetting 1 gives 0, 2 gains 10 to reach 13, 3 is set to 9
		// and 4 loses 1 to reach 4, giving {1, 0, 13, 9, 4}.
		opened().setCoderValues(new int[] { 1, 2, 3, 4, 5 });
		platform.resetCoder(1);
		platform.incrementCoderValue(2, 10);
		platform.decrementCoderValue(4, 1);
		platform.setCoderValue(3, 9);
		assertArrayEquals(new int[] { 1, 0, 13, 9, 4 }, platform.getCoderValues(null));
		// Index 5 is past the five coders.
		assertThrows(HALInvalidValueException.class, () -> platform.resetCoder(5));
		// Before start, no trigger is done and the hardware timestamp is 0.
		assertEquals(List.of(false, 0), List.of(platform.doOneTrigger(), platform.getHardwareTimestamp()));
		platform.start(VISUALIZATION);
		// The fresh start reset coder 3 to 0 and left coder 2 at 13, and triggers now succeed.
		assertEquals(List.of(0, 13, true), List.of(platform.getCoderValue(3), platform.getCoderValue(2), platform.doOneTrigger()));
		platform.resetAllCoders();
		// Passed an array, the call returns values that are all zero after resetAllCoders.
		assertArrayEquals(new int[5], platform.getCoderValues(new int[5]));
		Thread.sleep(20);
		// The timestamp advanced by at least 20 during a 20 ms sleep.
		assertTrue(platform.getHardwareTimestamp() >= 20);
		// Events are off, so nothing is reported yet.
		assertEquals(NoEvent, platform.getExternalAcquisitionEvent());
		platform.enableExternalAcquisitionEvents(true);
		platform.getDataProvider().setAcquisitionPause(true);
		// The hardware is paused while the platform runs; the states differ, so PauseEvent.
		assertEquals(PauseEvent, platform.getExternalAcquisitionEvent());
		platform.pause();
		// The platform is paused too, so the states agree and NoEvent follows.
		assertEquals(NoEvent, platform.getExternalAcquisitionEvent());
		platform.getDataProvider().setAcquisitionPause(false);
		// The hardware resumed while the platform stays paused, so ResumeEvent.
		assertEquals(ResumeEvent, platform.getExternalAcquisitionEvent());
		platform.stop();
	}

	@Test
	void hardwareMonitoringAndBufferExport() throws Exception {
		frames(0);
		opened().start(VISUALIZATION_WITH_LOSSLESS);
		assertEquals(DATA_READY, platform.checkVisualizationStatus());
		assertEquals(1, platform.getLosslessFrameAvailableCount());
		platform.startHardwareMonitoring(new File(tmp, "logs"), 5);
		Thread.sleep(50);
		platform.stopHardwareMonitoring();
		for(String stream : List.of("Display", "Lossless", "Storage")) {
			List<String> lines = Files.readAllLines(new File(tmp, "logs/HM_Stream" + stream + ".log").toPath());
			String[] last = lines.get(lines.size() - 1).split(";");
			// The last line has six fields, and its first is positive for Display and Lossless but
			// not for Storage.
			assertEquals(List.of(6, !stream.equals("Storage")), List.of(last.length, Float.parseFloat(last[0]) > 0), stream);
		}
		// The ring hands out frames 0 and 1 in order.
		assertEquals(List.of(0, 1), List.of(lockLossless(), lockLossless()));
		platform.exportAllBuffers(tmp);
		byte[] display = Files.readAllBytes(new File(tmp, "displayFrame#1.bin").toPath()), ring = Files.readAllBytes(new File(tmp, "ringBuffer.bin").toPath());
		// The display export is 1 MiB, and the ring export is its whole frames, 11983 x 1400
		// bytes.
		assertEquals(List.of(1 << 20, 16777216 / FRAME_SIZE * FRAME_SIZE), List.of(display.length, ring.length));
		for(byte[] frame : List.of(display, ring)) {
			// Byte 4 is the low byte of the frame id, which frames() set to the file index, so
			// each export must begin with that file's bytes.
			assertArrayEquals(Files.readAllBytes(Path.of(FRAME_FILES[frame[4]])), Arrays.copyOf(frame, FRAME_SIZE));
		}
		platform.stop();
	}
}
