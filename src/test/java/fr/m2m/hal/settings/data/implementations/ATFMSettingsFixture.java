/*
 * Builds a fresh ATFM settings object on each call by filling the public fields of the beans, so a
 * test can change any field without affecting other tests. The three transducers receive the same
 * logical-to-physical channel mapping through the standard fixture. The zone helper sets an
 * imaging zone from its bounds, raw pixel counts and interpolation factors.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.implementations.base.*;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;

import java.util.Arrays;
import java.util.List;

/**
 * Settings of the ATFM firmware for tests, built with the settings beans: 4 elements, 20 µs at
 * 100 MHz; couplant zone 8 x 4 raw pixels interpolated by 2 x 2 (profile 15 x 7), material zone
 * 6 x 5 by 2 x 1 (specimen 11 x 5). The beans have public fields: tests change what they need.
 */
public final class ATFMSettingsFixture {

	private ATFMSettingsFixture() {
	}

	/**
	 * Arguments run as bounds in x then z, raw pixel counts in x then z, then interpolation
	 * factors in x then z.
	 */
	private static ATFMZone zone(double xMin, double xMax, double zMin, double zMax, int pixelsX, int pixelsZ, int factorX, int factorZ) {
		ATFMZone zone = new ATFMZone();
		zone.xMin = xMin; zone.xMax = xMax; zone.zMin = zMin; zone.zMax = zMax;
		zone.pixelXCount = pixelsX; zone.pixelZCount = pixelsZ;
		zone.interpolationFactorX = factorX; zone.interpolationFactorZ = factorZ;
		return zone;
	}

	/**
	 * Logical channels 0 to 3 on the physical channels given, pulses of 90 V, continuous trigger,
	 * every stream enabled.
	 */
	public static FullSettingsDataATFM settings(int... physicalChannels) {
		FullSettingsDataATFM data = new FullSettingsDataATFM();
		TransducerEmission emission = new TransducerEmission();
		TransducerReception reception = new TransducerReception();
		TransducerCalibration calibration = new TransducerCalibration();
		// Only emission and reception get pulse or sampling values below; calibration keeps just
		// the phased-array flag and the mapping.
		for (ATransducer transducer : List.of(emission, reception, calibration)) {
			transducer.isPhasedArray = true;
			StandardSettingsFixture.channels(transducer, physicalChannels);
		}
		emission.pulseTension = 90;
		reception.samplingFrequency = 100;
		data.transducerEmission = emission;
		data.transducerReception = reception;
		data.transducerCalibration = calibration;
		data.trigger = StandardSettingsFixture.trigger(ETriggerType.CONTINUE, 0);
		data.coder = new Coder();
		Arrays.fill(data.isStreamEnabled, true);
		data.samplingDelay = 10;
		data.samplingDepth = 20;
		data.prf = 0.002;
		data.analogicGainOnElementaryChannel = 10;
		data.firstNumericGainOnSum = 6;
		data.numericGainOnSumOfProfil = 3;
		// Four x positions 1 apart and centred on 0, and four zero z positions: one per logical
		// channel, so callers pass four physical channels.
		data.elementX = new double[] { -1.5, -0.5, 0.5, 1.5 };
		data.elementZ = new double[4];
		data.couplantVelocity = 1480;
		data.materialVelocity = 5900;
		data.couplantZone = zone(-10, 10, 5, 15, 8, 4, 2, 2);
		data.materialZone = zone(-5, 5, 0, 10, 6, 5, 2, 1);
		return data;
	}
}
