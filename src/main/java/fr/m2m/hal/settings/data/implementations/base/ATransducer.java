/*
 * Holds the channel data shared by every transducer side: a phased-array flag, the ordered set of
 * active channels and a logical-to-physical mapping.
 */
package fr.m2m.hal.settings.data.implementations.base;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Channels of a transducer: the active logical channels and their physical channels.
 */
public abstract class ATransducer {
	public boolean isPhasedArray;
	public final Set<Integer> activeChannels = new TreeSet<>();
	/** Physical channel of each logical channel. */
	public final Map<Integer, Integer> channelsMapping = new HashMap<>();

	public boolean isPhasedArray() { return isPhasedArray; }
	public Set<Integer> getActiveChannels() { return activeChannels; }
	/**
	 * A channel with no mapping makes get return null, and unboxing it to int then throws
	 * NullPointerException instead of returning a default.
	 */
	public int getChannelMapping(final int channel) { return channelsMapping.get(channel); }
}
