/*
 * Runs the HAL end to end against one platform. It builds the platform from the command line, then
 * selects, opens and configures the standard firmware. It prints the frame sizes and per-salvo
 * figures the platform reports, then starts visualization and polls for a ready frame. It reads
 * that frame through the locked-frame getters and releases everything in the reverse order it was
 * acquired. No exception is caught: any failure ends main.
 */
package fr.m2m.hal.example;

import fr.hcm.client.HCMSystemStandIn;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.EVisualizationStatus;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;
import fr.m2m.hal.settings.data.implementations.base.Coder;
import fr.m2m.hal.settings.data.implementations.base.CoderInput;
import fr.m2m.hal.settings.data.implementations.base.FIROff;
import fr.m2m.hal.settings.data.implementations.base.Gate;
import fr.m2m.hal.settings.data.implementations.base.Salvo;
import fr.m2m.hal.settings.data.implementations.base.Timeslot;
import fr.m2m.hal.settings.data.implementations.base.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.base.TransducerReception;
import fr.m2m.hal.settings.data.implementations.base.Trigger;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.base.ECoderInput;
import fr.m2m.hal.settings.data.interfaces.base.EPeakDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.EThresholdType;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;

import java.io.File;
import java.nio.file.Files;

/**
 * Example of a capture application driving the HAL: it creates a platform, configures the
 * standard firmware with one conventional salvo and one gate, prints the acquisition information,
 * then locks one visualization frame and prints what the HAL reads from it.
 * <p>
 * Arguments: the platform (gekko, mantis or salamander; gekko by default) and the mode (hardware or
 * emulation; hardware by default). The HAL root is the folder hal/ of the working directory.
 */
public class HALExample {

	public static void main(String[] args) throws Exception {
		String platformName = args.length > 0 ? args[0] : "gekko";
		// Only the exact, case-sensitive word "emulation" selects emulation; any other second
		// argument means hardware.
		boolean emulation = args.length > 1 && args[1].equals("emulation");
		// The HAL root is relative to the working directory, while every run gets a new temporary
		// directory.
		File halRoot = new File("hal");
		File tmpRoot = Files.createTempDirectory("hal").toFile();

		// All three platforms are used through PlatformGekkoGeneric; only Mantis gets the 16x64
		// multiplexer.
		PlatformGekkoGeneric platform;
		switch (platformName) {
			case "gekko" : platform = new PlatformGekko(halRoot, tmpRoot, EnumMuxUS.MUX_64x64, emulation, new HCMSystemStandIn()); break;
			case "mantis" : platform = new PlatformMantis(halRoot, tmpRoot, EnumMuxUS.MUX_16x64, emulation, new HCMSystemStandIn()); break;
			case "salamander" : platform = new PlatformSalamander(halRoot, tmpRoot, EnumMuxUS.MUX_64x64, emulation, new HCMSystemStandIn()); break;
			// An unknown name stops here, before any firmware is selected.
			default : throw new IllegalArgumentException("Unknown platform " + platformName);
		}
		System.out.println("Platform " + platform.getPlatform());

		// Firmware is selected, then opened, then configured; the teardown at the end undoes these
		// steps in reverse.
		platform.selectFirmware(EnumFirmwareCategory.STANDARD);
		platform.openFirmware();
		platform.configure(createSettings());

		// Queried only once the settings have been applied.
		IAcquisitionInformation information = platform.getAcquisitionInformation();
		System.out.println("Frame sizes: display " + information.getFrameDisplaySize() + ", lossless "
				+ information.getFrameStreamingSize() + ", storage " + information.getFrameStorageSize() + " bytes");
		for (int salvo = 0; salvo < information.getSalvoCount(); salvo++) {
			IAcquisitionInformation.ISalvoAcquisitionInformation salvoInformation = information.getSalvoAcquisitonInformation(salvo);
			System.out.println("Salvo " + salvo + ": " + salvoInformation.getShotCount() + " shot(s), "
					+ salvoInformation.getGateCount() + " gate(s) sampled at " + salvoInformation.getDigitFrequency()
					+ " MHz, trigger duration " + String.format("%.1f", salvoInformation.getProcessTriggerDuration()) + " µs");
		}

		platform.start(EAcquisitionMode.VISUALIZATION);
		IFrame frame = null;
		// Polls at most 100 times and sleeps 10 ms after each miss, so it gives up after roughly
		// one second without data.
		for (int i = 0; i < 100 && frame == null; i++) {
			if (platform.checkVisualizationStatus() == EVisualizationStatus.DATA_READY) {
				// A frame is locked only when data is ready, and the loop ends as soon as one is
				// held.
				frame = platform.lockVisualizationData();
			} else {
				Thread.sleep(10);
			}
		}
		if (frame == null) {
			System.out.println("No frame received");
		} else {
			// printFrame uses the locked-frame getters, so it must run before the unlock.
			printFrame(platform, frame);
			platform.unlockVisualizationData();
		}
		// Acquisition stops whether or not a frame arrived.
		platform.stop();

		platform.closeFirmware();
		platform.unselectFirmware();
		platform.dispose();
	}

	/**
	 * Prints the frame id, then the A-scans and peaks of every salvo and gate.
	 */
	private static void printFrame(PlatformGekkoGeneric platform, IFrame frame) {
		// Both objects describe the currently locked visualization frame.
		IFrameInfo info = platform.getVisualizationLockedFrameInfo();
		IFrameExtractor extractor = platform.getVisualizationLockedFrameExtractor();
		System.out.println("Frame " + platform.getVisualizationLockedFrameId() + ", flags " + platform.getVisualizationLockedFrameFlags());
		for (int salvoId : info.getSalvoIds()) {
			for (int dataId : info.getDataIds(salvoId)) {
				// For each salvo, data id and shot, signal and peak data are checked separately,
				// since either may be present without the other.
				for (int shot = 0; shot < info.getShotCount(salvoId); shot++) {
					if (info.hasSignalData(salvoId, dataId)) {
						// One A-scan is printed for each compression factor the info lists for
						// this gate.
						for (int factor : info.getSignalCompressionFactors(salvoId, dataId)) {
							// Address and size locate the A-scan inside the frame, and
							// getBufferView cuts that range out for the extractor.
							IFrameExtractor.ICurveData signal = extractor.extractSignalData(frame.getBufferView(
									info.getSignalDataAddress(0, salvoId, dataId, factor, shot),
									info.getSignalDataSize(0, salvoId, dataId, factor, shot)), salvoId, dataId, factor, shot);
							// The amplitude is the largest absolute sample: samples -7 and 3 give
							// 7. Because max starts at 0, an empty signal prints 0.
							float max = 0;
							for (int i = 0; i < signal.getSampleCount(); i++) {
								max = Math.max(max, Math.abs(signal.getValue(i)));
							}
							System.out.println("Salvo " + salvoId + ", gate " + dataId + ", shot " + shot + ": A-scan of "
									+ signal.getSampleCount() + " samples, amplitude " + max);
						}
					}
					if (info.hasPeakData(salvoId, dataId)) {
						IFrameExtractor.IPeakData peak = extractor.extractPeakData(frame.getBufferView(
								info.getPeakDataAddress(0, salvoId, dataId, shot),
								info.getPeakDataSize(0, salvoId, dataId, shot)), salvoId, dataId, shot);
						// Invalid peaks are still printed, marked "(invalid)".
						System.out.println("Salvo " + salvoId + ", gate " + dataId + ", shot " + shot + ": peak "
								+ peak.getValue() + " at sample " + peak.getSampleIndex() + (peak.isValid() ? "" : " (invalid)"));
					}
				}
			}
		}
	}

	/**
	 * One conventional salvo: emission and reception on channel 0, 100 MHz, sampling from 5 µs
	 * over 20 µs, PRF 1 kHz; one gate from 6 µs over 10 µs with its A-scan and its peak. Timer
	 * trigger at 500 Hz.
	 */
	private static FullSettingsDataGeneric createSettings() {
		FullSettingsDataGeneric settings = new FullSettingsDataGeneric();
		Trigger trigger = new Trigger();
		trigger.type = ETriggerType.TIMER;
		// The acquisition timer runs at 500 Hz, while the visualization timer is set separately to
		// 25.
		trigger.timerFrequency = 500;
		trigger.visualizationTimerFrequency = 25;
		settings.trigger = trigger;
		Coder coder = new Coder();
		// One coder input, INPUT_1, is registered with default settings.
		coder.coderInputs.put(ECoderInput.INPUT_1, new CoderInput());
		settings.coder = coder;

		Salvo salvo = new Salvo(1);
		salvo.fir = new FIROff();
		salvo.prf = 1e-3;
		salvo.samplingDelay = 5;
		salvo.samplingDepth = 20;
		salvo.analogicGainOnElementaryChannel = 20;
		salvo.isAnaFirst = true;
		TransducerEmission emission = new TransducerEmission();
		emission.activeChannels.add(0);
		// Channel 0 maps to channel 0, here and again for reception.
		emission.channelsMapping.put(0, 0);
		emission.pulseTension = 50;
		emission.pulseWidth = 100;
		salvo.transducerEmission = emission;
		TransducerReception reception = new TransducerReception();
		reception.activeChannels.add(0);
		reception.channelsMapping.put(0, 0);
		reception.samplingFrequency = 100;
		salvo.transducerReception = reception;
		Timeslot timeslot = new Timeslot();
		timeslot.emissionActiveChannels.add(0);
		timeslot.receptionActiveChannels.add(0);
		// The single timeslot, at index 0, emits and receives on channel 0 only.
		salvo.timeslots[0] = timeslot;

		Gate gate = new Gate(1);
		gate.thresholdType = EThresholdType.ABSOLUTE;
		gate.peakDetectionMode = EPeakDetectionMode.PEAK_MAX;
		gate.threshold = 25;
		// Only index 0 of the delay and depth tables is set, which matches the single timeslot.
		gate.delayTable[0] = 6;
		gate.depthTable[0] = 10;
		gate.decimationFactors.add(1);
		gate.setSignalEnabled(1, true);
		// Signal and peak output are both enabled, so printFrame can find both kinds of data for
		// this gate.
		gate.setPeakEnabled(true);
		salvo.gates.add(gate);
		settings.salvoes.add(salvo);
		return settings;
	}
}
