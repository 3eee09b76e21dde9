/*
 * Builds standard-firmware settings from salvoes. The private salvo builder fills sampling, gains,
 * FIR, transducers, timeslots and two gates, while conventional and phasedArray only choose its
 * counts, frequencies, pulses and channels, then set the PRF. settings wraps any salvoes with
 * trigger and coder, and twoSalvoes chains both. channels and trigger are public because the ATFM
 * and TFM fixtures reuse them.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.implementations.base.*;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.base.*;

import java.util.List;

/**
 * Settings of the standard firmware for tests, built with the settings beans. Every salvo has a
 * sampling delay of 5 µs and a depth of 20 µs, a band-pass FIR (1 to 10 MHz), gains 20 / 3 / 1 dB
 * (analog first), a TCG curve (5, 15, 25 µs; 0, 6, 12 dB; offset 1.5 dB) on each timeslot, and two
 * gates used as set by {@link #gate}: gate 0 (start 6 µs, length 10 µs, decimation 1) and gate 1
 * (start 10 µs, length 4 µs, decimation 2), both with their peak; gate 0 draws the C-scan. The
 * beans have public fields: tests change what they need.
 */
public final class StandardSettingsFixture {

	private StandardSettingsFixture() {
	}

	/**
	 * A conventional salvo (see {@link #conventional}) on channel 0, then a phased-array salvo (see
	 * {@link #phasedArray}) on channels 0 to 3.
	 */
	public static FullSettingsDataGeneric twoSalvoes() {
		// Both salvoes use physical channel 0, and the conventional one uses it for emission and
		// reception alike.
		return settings(conventional(0, 0), phasedArray(0, 1, 2, 3));
	}

	/**
	 * The salvoes, a 500 Hz timer trigger, coder input 1 in quadrature, no saturation detection.
	 */
	public static FullSettingsDataGeneric settings(Salvo... salvoes) {
		FullSettingsDataGeneric data = new FullSettingsDataGeneric();
		// List.of throws a NullPointerException on a null salvo; with no argument the list stays
		// empty, which the TFM fixture relies on before adding its own salvoes.
		data.salvoes.addAll(List.of(salvoes));
		data.trigger = trigger(ETriggerType.TIMER, 500);
		Coder coder = new Coder();
		// Only INPUT_1 is put in the map, and its CoderInput keeps the bean's defaults.
		coder.coderInputs.put(ECoderInput.INPUT_1, new CoderInput());
		data.coder = coder;
		return data;
	}

	/**
	 * A trigger of the type, its timer at the frequency (Hz), display timer 25 Hz.
	 */
	public static Trigger trigger(ETriggerType type, double timerFrequency) {
		Trigger trigger = new Trigger();
		trigger.type = type;
		trigger.timerFrequency = timerFrequency;
		// The display timer is fixed at 25 whatever the timer frequency.
		trigger.visualizationTimerFrequency = 25;
		return trigger;
	}

	/**
	 * Logical channel i of the transducer is the physical channel physicalChannels[i].
	 */
	public static void channels(ATransducer transducer, int... physicalChannels) {
		// Logical ids are array indices, so calling it with channels 4, 5 maps 0 to 4 and 1 to 5;
		// duplicate physical channels are kept as given.
		for (int i = 0; i < physicalChannels.length; i++) {
			transducer.activeChannels.add(i);
			transducer.channelsMapping.put(i, physicalChannels[i]);
		}
	}

	/**
	 * One timeslot, sampled at 50 MHz, PRF 1 kHz; emits 50 V, 100 ns on the physical channel
	 * emissionChannel and receives on receptionChannel (0 to 3).
	 */
	public static Salvo conventional(int emissionChannel, int receptionChannel) {
		// With single-element arrays, logical channel 0 is emissionChannel for emission and
		// receptionChannel for reception.
		Salvo salvo = salvo(1, 50.0, false, 50.0, 100.0, new int[] { emissionChannel }, new int[] { receptionChannel });
		// salvo() does not set the PRF, so each public builder sets it afterwards.
		salvo.prf = 1e-3;
		return salvo;
	}

	/**
	 * Two timeslots, sampled at 100 MHz, PRF 2 kHz; logical channel i is the physical channel
	 * channels[i], every timeslot emits 100 V, 50 ns and receives on all of them (emission delay
	 * 0.01 i, reception delay 0.02 i µs).
	 */
	public static Salvo phasedArray(int... channels) {
		Salvo salvo = salvo(2, 100.0, true, 100.0, 50.0, channels, channels);
		salvo.prf = 2e-3;
		return salvo;
	}

	/**
	 * A gate on every timeslot, its signal at one decimation factor and its peak (absolute
	 * threshold of 25 %, maximum) on every stream.
	 */
	public static Gate gate(int id, int timeslotCount, double start, double length, int decimationFactor) {
		// The loop writes delayTable and depthTable up to timeslotCount, so the gate must be built
		// with that count.
		Gate gate = new Gate(timeslotCount);
		gate.id = id;
		gate.synchroId = id;
		gate.thresholdType = EThresholdType.ABSOLUTE;
		gate.peakDetectionMode = EPeakDetectionMode.PEAK_MAX;
		gate.threshold = 25;
		for (int i = 0; i < timeslotCount; i++) {
			gate.delayTable[i] = start;
			gate.depthTable[i] = length;
		}
		gate.decimationFactors.add(decimationFactor);
		gate.setSignalEnabled(decimationFactor, true);
		gate.setPeakEnabled(true);
		return gate;
	}

	private static Salvo salvo(int timeslotCount, double samplingFrequency, boolean phasedArray, double pulseTension,
			double pulseWidth, int[] emissionChannels, int[] receptionChannels) {
		Salvo salvo = new Salvo(timeslotCount);
		salvo.fir = new IFIR() {
			@Override public EFIRMode getFIRMode() { return EFIRMode.FIR_BANDPASS; }
			@Override public double getMinFrequency() { return 1.0; }
			@Override public double getMaxFrequency() { return 10.0; }
		};
		salvo.samplingDelay = 5.0;
		salvo.samplingDepth = 20.0;
		salvo.analogicGainOnElementaryChannel = 20.0;
		salvo.firstNumericGainOnSum = 3.0;
		salvo.secondNumericGainOnSum = 1.0;
		salvo.isAnaFirst = true;
		salvo.signalType = ESignalType.RF;
		TransducerEmission emission = new TransducerEmission();
		emission.isPhasedArray = phasedArray;
		emission.pulseTension = pulseTension;
		emission.pulseWidth = pulseWidth;
		TransducerReception reception = new TransducerReception();
		reception.isPhasedArray = phasedArray;
		reception.samplingFrequency = samplingFrequency;
		channels(emission, emissionChannels);
		channels(reception, receptionChannels);
		salvo.transducerEmission = emission;
		salvo.transducerReception = reception;
		TCGCurve curve = new TCGCurve();
		// One curve object is shared by every timeslot of the salvo (see the loop below), so
		// changing its points in a test changes them all.
		curve.points.addAll(List.of(new TCGPoint(5, 0), new TCGPoint(15, 6), new TCGPoint(25, 12)));
		curve.gainOffset = 1.5;
		for (int t = 0; t < timeslotCount; t++) {
			Timeslot timeslot = new Timeslot();
			// Timeslot channels are counted from emissionChannels for reception too; conventional
			// and phasedArray give both arrays the same length.
			for (int i = 0; i < emissionChannels.length; i++) {
				timeslot.emissionActiveChannels.add(i);
				// Delays grow with the logical index: channel 3 gets 0.03 µs on emission and 0.06
				// µs on reception.
				timeslot.emissionDelays.put(i, 0.01 * i);
				timeslot.receptionActiveChannels.add(i);
				timeslot.receptionDelays.put(i, 0.02 * i);
			}
			timeslot.tcgCurve = curve;
			salvo.timeslots[t] = timeslot;
		}
		salvo.gates.add(gate(0, timeslotCount, 6.0, 10.0, 1));
		salvo.gates.add(gate(1, timeslotCount, 10.0, 4.0, 2));
		// List.of is immutable, so a test changing the C-scan gates must assign a new list rather
		// than add to this one.
		salvo.gateIdUsedForCScan = List.of(0);
		return salvo;
	}
}
