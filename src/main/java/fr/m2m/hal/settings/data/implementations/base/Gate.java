/*
 * Describes one gate of a standard salvo. The per-timeslot start and length tables have a fixed
 * size set at construction, while peak and signal flags are stored per stream. Signal flags are
 * grouped by decimation factor, and the any-stream queries report true when at least one stream's
 * flag is set.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.EPeakDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.EThresholdType;
import fr.m2m.hal.settings.data.interfaces.base.IGate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Gate of a standard salvo: start (delayTable) and length (depthTable) per timeslot, in µs. The
 * per-stream flags are indexed by EStream.ordinal().
 */
public class Gate implements IGate {
	/**
	 * NONE is one shared all-false array returned for a decimation factor with no entry; it is
	 * only read, and writing into it would change the answer for every such factor.
	 */
	private static final boolean[] NONE = new boolean[EStream.values().length];

	public int id;
	public int synchroId;
	public boolean isReferentGateForSynchro;
	public boolean isSynchronized;
	public EThresholdType thresholdType;
	public EPeakDetectionMode peakDetectionMode;
	/** Percent of the reference amplitude. */
	public double threshold;
	/**
	 * Both tables are sized at construction, so getStart and getLength throw
	 * ArrayIndexOutOfBoundsException for an index at or above the timeslot count.
	 */
	public final double[] delayTable;
	public final double[] depthTable;
	/**
	 * The set of decimation factors is kept apart from the keys of isSignalEnabled; adding a
	 * factor here does not create flags for it.
	 */
	public final Set<Integer> decimationFactors = new TreeSet<>();
	public final boolean[] isPeakEnabled = new boolean[EStream.values().length];
	/** Per-stream signal flags of each decimation factor. */
	public final Map<Integer, boolean[]> isSignalEnabled = new HashMap<>();

	public Gate(final int timeslotCount) {
		delayTable = new double[timeslotCount];
		depthTable = new double[timeslotCount];
	}

	/** Sets the signal of the decimation factor on every stream. */
	public void setSignalEnabled(final int decimationFactor, final boolean enabled) {
		// A new array is made on each call so that two decimation factors never share, and cannot
		// overwrite, each other's flags.
		final boolean[] flags = new boolean[EStream.values().length];
		Arrays.fill(flags, enabled);
		isSignalEnabled.put(decimationFactor, flags);
	}

	/** Sets the peak on every stream. */
	public void setPeakEnabled(final boolean enabled) {
		Arrays.fill(isPeakEnabled, enabled);
	}

	/**
	 * Returns false for an empty array, which is the case when EStream has no values.
	 */
	private static boolean any(final boolean[] flags) {
		for (final boolean flag : flags) {
			if (flag) {
				return true;
			}
		}
		return false;
	}

	@Override public int getId() { return id; }
	@Override public int getSynchroId() { return synchroId; }
	@Override public boolean isReferentGateForSynchro() { return isReferentGateForSynchro; }
	@Override public boolean isSynchronized() { return isSynchronized; }
	/**
	 * For example, peak enabled on just one stream makes this return true.
	 */
	@Override public boolean isPeakEnabled() { return any(isPeakEnabled); }
	@Override public boolean isPeakEnabled(final EStream stream) { return isPeakEnabled[stream.ordinal()]; }
	/**
	 * A decimation factor with no entry falls back to NONE, so asking about factor 4 when only
	 * factor 2 was set returns false rather than throwing.
	 */
	@Override public boolean isSignalEnabled(final int decimationFactor) { return any(isSignalEnabled.getOrDefault(decimationFactor, NONE)); }
	@Override public boolean isSignalEnabled(final int decimationFactor, final EStream stream) { return isSignalEnabled.getOrDefault(decimationFactor, NONE)[stream.ordinal()]; }
	@Override public Set<Integer> getDecimationFactors() { return decimationFactors; }
	@Override public double getStart(final int timeslotIdx) { return delayTable[timeslotIdx]; }
	@Override public double getLength(final int timeslotIdx) { return depthTable[timeslotIdx]; }
	/**
	 * For example, lengths {2.0, 5.5, 3.0} give 5.5; a gate built for zero timeslots has an empty
	 * stream and returns 0.0.
	 */
	@Override public double getMaxLength() { return Arrays.stream(depthTable).max().orElse(0.0); }
	@Override public double getThreshold() { return threshold; }
	@Override public EThresholdType getThresholdType() { return thresholdType; }
	@Override public EPeakDetectionMode getPeakDetectionMode() { return peakDetectionMode; }
}
