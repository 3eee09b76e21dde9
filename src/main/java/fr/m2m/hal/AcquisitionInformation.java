/*
 * Stores the values an acquisition information generator computed and serves them through
 * IAcquisitionInformation. Whole-acquisition values come straight from fields. Per-salvo values
 * are read through an anonymous view, built on each getSalvoAcquisitonInformation call, that
 * indexes every per-salvo array with the captured salvo id. The arrays are kept as passed, without
 * copying, so all views share them.
 */
package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * Holds the values computed by an acquisition information generator. The per-salvo arrays are
 * indexed by the salvo's position in the settings' salvo list; gates[i] is null for a salvo
 * without gates.
 */
public class AcquisitionInformation implements IAcquisitionInformation {
	private final int displayFrameSize;
	private final int losslessFrameSize;
	private final int storageFrameSize;
	private final int salvoCount;
	private final int[] shotCountPerSalvo;
	private final double[] prfShotUTMaxPerSalvo;
	private final double[] processTriggerDuration;
	private final double[] processTriggerDurationFromPRF;
	private final double[] digitFrequency;
	private final IGate[][] gates;
	private final double storageSpeedMax;
	private final ITrigger trigger;
	private final double platformPrfMin;

	/**
	 * Each per-salvo array is expected to hold salvoCount entries; lengths are not checked here,
	 * so a short array fails only when a view reads past its end.
	 */
	public AcquisitionInformation(int displayFrameSize, int losslessFrameSize, int storageFrameSize, int salvoCount,
			int[] shotCountPerSalvo, double[] prfShotUTMaxPerSalvo, double[] processTriggerDuration,
			double[] processTriggerDurationFromPRF, double[] digitFrequency, IGate[][] gates, double storageSpeedMax,
			ITrigger trigger, double platformPrfMin) {
		this.displayFrameSize = displayFrameSize;
		this.losslessFrameSize = losslessFrameSize;
		this.storageFrameSize = storageFrameSize;
		this.salvoCount = salvoCount;
		this.shotCountPerSalvo = shotCountPerSalvo;
		this.prfShotUTMaxPerSalvo = prfShotUTMaxPerSalvo;
		this.processTriggerDuration = processTriggerDuration;
		this.processTriggerDurationFromPRF = processTriggerDurationFromPRF;
		this.digitFrequency = digitFrequency;
		this.gates = gates;
		this.storageSpeedMax = storageSpeedMax;
		this.trigger = trigger;
		this.platformPrfMin = platformPrfMin;
	}

	@Override public int getFrameDisplaySize() { return displayFrameSize; }
	@Override public int getFrameStreamingSize() { return losslessFrameSize; }
	@Override public int getFrameStorageSize() { return storageFrameSize; }
	@Override public int getSalvoCount() { return salvoCount; }
	@Override public double getStorageSpeedMax() { return storageSpeedMax; }
	@Override public ITrigger getTrigger() { return trigger; }
	@Override public double getPlatformPrfMin() { return platformPrfMin; }

	@Override
	public ISalvoAcquisitionInformation getSalvoAcquisitonInformation(final int salvoId) {
		// Each call builds a new view that holds no copy and reads the arrays on every getter; an
		// out-of-range salvoId throws ArrayIndexOutOfBoundsException at the first getter, not
		// here.
		return new ISalvoAcquisitionInformation() {
			@Override public int getShotCount() { return shotCountPerSalvo[salvoId]; }
			@Override public double getPrfShotUTMax() { return prfShotUTMaxPerSalvo[salvoId]; }
			@Override public double getProcessTriggerDuration() { return processTriggerDuration[salvoId]; }
			@Override public double getProcessTriggerDurationFromPRF() { return processTriggerDurationFromPRF[salvoId]; }
			@Override public double getDigitFrequency() { return digitFrequency[salvoId]; }
			// A null gate array counts as zero gates, so callers can loop up to getGateCount
			// without a null check.
			@Override public int getGateCount() { return gates[salvoId] == null ? 0 : gates[salvoId].length; }
			// For a salvo without gates this dereferences null, so callers must check getGateCount
			// first.
			@Override public IGate getGate(int dataId) { return gates[salvoId][dataId]; }
		};
	}
}
