/*
 * Builds TFM salvoes, then puts them into the standard fixture's settings, which bring the trigger
 * and coder. Everything in salvo scales with channels.length: there is one timeslot, one TOF grid
 * and one logical channel per channel. Each timeslot emits on its own channel and grid and
 * receives on all channels.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.implementations.base.*;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Settings of the TFM firmwares for tests, built with the settings beans (trigger and coder of
 * {@link StandardSettingsFixture#settings}). A salvo images a zone of tofX x tofZ TOFs, (tof − 1) x 8
 * pixels each way, on display; sampled at 100 MHz from 5 µs over 20 µs, PRF 1 kHz, gains 12 / 3 / 1
 * dB, pulses of 80 V, 50 ns. Logical channel i is the physical channel channels[i]; timeslot t emits
 * on channel t with emission grid t and receives on all channels, channel i with reception grid i
 * and a delay of 0.01 i µs. Its TOF table has one grid per channel: TOF k of grid g is g + k / 100
 * µs, i.e. 100 g + k samples. Envelope by row (Hilbert coefficients 1, -2, 3, -4); one TCG curve
 * (5, 15 µs; 0, 6 dB; offset 1.5 dB, dt 0.01 µs) at image column 3. The beans have public fields:
 * tests change what they need.
 */
public final class TFMSettingsFixture {

	private TFMSettingsFixture() {
	}

	public static FullSettingsDataGeneric settings(SalvoTFM... salvoes) {
		// Called with no salvoes, so the result holds only the TFM ones added below.
		FullSettingsDataGeneric data = StandardSettingsFixture.settings();
		data.salvoes.addAll(List.of(salvoes));
		return data;
	}

	/**
	 * With a tof count of 1 the pixel count along that axis is 0; a count of 3 gives 16.
	 */
	public static SalvoTFM salvo(int tofX, int tofZ, int... channels) {
		SalvoTFM salvo = new SalvoTFM(channels.length);
		salvo.fir = new FIROff();
		salvo.prf = 1e-3;
		salvo.samplingDelay = 5.0;
		salvo.samplingDepth = 20.0;
		salvo.analogicGainOnElementaryChannel = 12.0;
		salvo.firstNumericGainOnSum = 3.0;
		salvo.secondNumericGainOnSum = 1.0;
		salvo.tofXCount = tofX;
		salvo.tofYCount = tofZ;
		salvo.pixelXCount = (tofX - 1) * 8;
		salvo.pixelYCount = (tofZ - 1) * 8;
		// Only the display-on-request stream and its pixel data are switched on; other streams
		// keep the bean defaults.
		salvo.isEnabled[EStream.DISPLAY_ON_REQUEST.ordinal()] = true;
		salvo.isPixelDataEnabled[EStream.DISPLAY_ON_REQUEST.ordinal()] = true;
		salvo.envelopeMode = ETfmEnvelopeMode.ROW;
		salvo.envelopeFilterCoef = new int[] { 1, -2, 3, -4 };
		TransducerEmission emission = new TransducerEmission();
		emission.isPhasedArray = true;
		emission.pulseTension = 80.0;
		emission.pulseWidth = 50.0;
		TransducerReception reception = new TransducerReception();
		reception.isPhasedArray = true;
		reception.samplingFrequency = 100.0;
		// Eight bytes per double and tofX x tofZ values per grid: 3 x 3 TOFs on 4 channels take
		// 288 bytes.
		ByteBuffer tof = ByteBuffer.allocate(8 * tofX * tofZ * channels.length).order(ByteOrder.nativeOrder());
		StandardSettingsFixture.channels(emission, channels);
		StandardSettingsFixture.channels(reception, channels);
		for (int i = 0; i < channels.length; i++) {
			for (int k = 0; k < tofX * tofZ; k++) {
				// Relative puts fill grid after grid and leave the position at the end, so a
				// reader using relative gets must rewind the buffer first.
				tof.putDouble(i + k / 100.0);
			}
		}
		salvo.tof = tof;
		salvo.transducerEmission = emission;
		salvo.transducerReception = reception;
		for (int t = 0; t < channels.length; t++) {
			TimeslotTFM timeslot = new TimeslotTFM();
			timeslot.emissionActiveChannels.add(t);
			// Timeslot t emits on logical channel t with grid t and receives channel i with grid
			// i, so grids are indexed by logical channel, not physical.
			timeslot.emissionTofGridIndex = t;
			for (int i = 0; i < channels.length; i++) {
				timeslot.receptionActiveChannels.add(i);
				timeslot.receptionTofGridIndexes.put(i, i);
				timeslot.receptionDelays.put(i, 0.01 * i);
			}
			salvo.timeslots[t] = timeslot;
		}
		TCGCurve curve = new TCGCurve();
		curve.points.addAll(List.of(new TCGPoint(5, 0), new TCGPoint(15, 6)));
		curve.gainOffset = 1.5;
		salvo.tcgCurves.add(curve);
		salvo.tcgFirstColumn = 3;
		salvo.dt = 0.01;
		return salvo;
	}
}
