/*
 * Tracks, per timeslot, which real channel holds each mux entry, so that two channels sharing an
 * entry are never received in the same timeslot. reset must run first: it sizes the table to the
 * timeslot count and marks every entry free with -1. setActive then maps the channel to its entry
 * through getEntry, reads the entry's current holder and updates it.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;

import java.util.Arrays;

/**
 * Reception of the real channels through a mux of entryCount entries: real channel c is received
 * on entry c % entryCount (with 16 entries, channels 3 and 19 both on entry 3). The writers of the
 * platforms with a mux keep one of these per settings buffer: reset before each configuration with
 * its timeslot count, then each reception channel set active takes its entry for its timeslot, so
 * that two real channels on one entry cannot be received in the same timeslot.
 */
public class MuxConstraint {

	private final int entryCount;

	/**
	 * Real channel on each entry of each timeslot, -1 when the entry is free.
	 */
	private int[][] channels = new int[0][];

	/**
	 * An entryCount of 0 makes every later getEntry call throw ArithmeticException.
	 */
	public MuxConstraint(int entryCount) {
		this.entryCount = entryCount;
	}

	/**
	 * Frees every entry, for a configuration of timeslotCount timeslots.
	 */
	public void reset(int timeslotCount) {
		// Must come before any setActive call: until then the table has no rows, so any timeslot
		// index throws ArrayIndexOutOfBoundsException.
		channels = new int[timeslotCount][entryCount];
		for (int[] timeslotChannels : channels) {
			Arrays.fill(timeslotChannels, -1);
		}
	}

	/**
	 * @return the mux entry on which the real channel is received
	 */
	public int getEntry(int channel) {
		return channel % entryCount;
	}

	/**
	 * Takes (active) or frees the entry of the real channel in the timeslot.
	 *
	 * @return the mux entry of the channel
	 * @throws HALSettingsGeneratorDataInvalidException if another real channel holds the entry
	 */
	public int setActive(int timeslotIdx, int channel, boolean active) {
		int entry = getEntry(channel);
		int holder = channels[timeslotIdx][entry];
		// Activating the channel that already holds the entry again is accepted. With 16 entries,
		// activating 19 while 3 holds entry 3 throws.
		if (active && holder != -1 && holder != channel) {
			throw new HALSettingsGeneratorDataInvalidException("Bad MUX active channel configuration (Try to enable two real channels connected on the same mux entry) !");
		}
		// Freeing clears the entry only when this channel holds it, so freeing 19 leaves 3 on
		// entry 3.
		if (active || holder == channel) {
			channels[timeslotIdx][entry] = active ? channel : -1;
		}
		return entry;
	}
}
