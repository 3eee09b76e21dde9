/*
 * Describes one GATE shot. The constructor walks the gate blocks end to end from offset 24, then
 * locates the optional saturation block after them, and the shot size closes with the 2 free
 * bytes. Every query finds its block by a linear search over the parsed gates, matching the gate
 * id, the kind and, for A-scans, the compression factor. Address and size queries return frame
 * offsets, while the extract methods pass a caller-supplied block view on to the matching gate or
 * read saturation bits from it directly.
 */
package fr.m2m.hal.access.frame.standard;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.FREE_SIZE;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.bit;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u16;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u8;

import fr.m2m.hal.access.frame.IGateCharacteristics.EnumGateType;
import fr.m2m.hal.access.frame.IGateShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * One timeslot of a standard salvo: its gate blocks and saturation block. Gates are named by the
 * gate ids of the settings.
 */
class GateShotCharacteristics extends ShotCharacteristics implements IGateShotCharacteristics {

	/**
	 * 24 is the shot header up to the first gate block; the 8 channel-saturation bytes hold one
	 * bit per channel, 64 in all.
	 */
	static final int HEADER_SIZE = 24, CHANNEL_SATURATION_SIZE = 8, SATURATION_PRESENT = 0x1;

	/**
	 * Gate blocks in frame order; the id sets below keep this order.
	 */
	private final List<GateCharacteristics> gates = new ArrayList<>();

	/**
	 * saturationAddress is -1 when the shot has no saturation block, and every saturation presence
	 * test relies on that.
	 */
	private final int sampleCount, saturationAddress;

	GateShotCharacteristics(ByteBuffer frame, int address, int shotIndex) {
		super(EnumShotType.GATE, shotIndex, address);
		int gateCount = u8(frame, address + 1);
		sampleCount = u16(frame, address + 4);
		int end = address + HEADER_SIZE;
		for (int i = 0; i < gateCount; i++) {
			GateCharacteristics gate = new GateCharacteristics(frame, end);
			gates.add(gate);
			end += gate.getGateSize();
		}
		// Bit 0 of the flags byte at offset 6 says whether a saturation block follows the gates.
		// Its size depends on sampleCount, so sampleCount must already be set.
		if ((u8(frame, address + 6) & SATURATION_PRESENT) != 0) {
			saturationAddress = end;
			// The block is the 8 channel bytes plus the sample bits: 100 samples need 13 bytes,
			// and (100 + 15) / 16 x 2 rounds that to 14.
			end += CHANNEL_SATURATION_SIZE + getSampleSaturationDataSize();
		}
		else {
			saturationAddress = -1;
		}
		// Example: two A-scans of 100 samples and a 200-sample saturation block give 24 + 2 x 214
		// + 8 + 26 + 2 = 488 bytes.
		shotSize = end + FREE_SIZE - address;
	}

	/**
	 * The first match wins, and peaks ignore the factor, so callers pass 1 for them. No match
	 * throws IllegalArgumentException naming the kind, gate and factor.
	 */
	private GateCharacteristics gate(int gateIndex, EnumGateType type, int compressionFactor) {
		for (GateCharacteristics gate : gates) {
			if (gate.getGateId() == gateIndex && gate.getGateType() == type
					&& (type == EnumGateType.PEAK || gate.getCompressionFactor() == compressionFactor)) {
				return gate;
			}
		}
		throw new IllegalArgumentException("No " + type + " gate " + gateIndex + " at compression " + compressionFactor);
	}

	/**
	 * A null type collects every id; a gate with several A-scan factors and a peak still appears
	 * once.
	 */
	private Set<Integer> gateIds(EnumGateType type) {
		Set<Integer> ids = new LinkedHashSet<>();
		for (GateCharacteristics gate : gates) {
			if (type == null || gate.getGateType() == type) {
				ids.add(gate.getGateId());
			}
		}
		return ids;
	}

	public Set<Integer> getGateIds() { return gateIds(null); }
	public Set<Integer> getPeakGateIds() { return gateIds(EnumGateType.PEAK); }
	public Set<Integer> getSignalGateIds() { return gateIds(EnumGateType.SIGNAL); }

	public SortedSet<Integer> getGateCompressionFactors(int gateIndex) {
		SortedSet<Integer> factors = new TreeSet<>();
		for (GateCharacteristics gate : gates) {
			if (gate.getGateId() == gateIndex && gate.getGateType() == EnumGateType.SIGNAL) {
				factors.add(gate.getCompressionFactor());
			}
		}
		return factors;
	}

	/**
	 * Answers from the first block with that id, whether A-scan or peak.
	 */
	public boolean isGateSynchronized(int gateIndex) {
		for (GateCharacteristics gate : gates) {
			if (gate.getGateId() == gateIndex) {
				return gate.isSynchronized();
			}
		}
		throw new IllegalArgumentException("No gate " + gateIndex);
	}

	public int getGateLength(int gateIndex) {
		// Reads the raw length from the A-scan with the smallest factor. A gate without A-scans
		// makes first() throw NoSuchElementException.
		return gate(gateIndex, EnumGateType.SIGNAL, getGateCompressionFactors(gateIndex).first()).getLength();
	}

	public int getCompressedGateLength(int gateIndex, int compressionFactor) {
		return gate(gateIndex, EnumGateType.SIGNAL, compressionFactor).getSampleCount();
	}

	/**
	 * The block starts DATA_OFFSET bytes before its data part, so the address is derived rather
	 * than stored.
	 */
	public int getPeakGateAddress(int gateIndex) { return getPeakGateDataAddress(gateIndex) - GateCharacteristics.DATA_OFFSET; }
	public int getPeakGateSize(int gateIndex) { return gate(gateIndex, EnumGateType.PEAK, 1).getGateSize(); }
	public int getPeakGateDataAddress(int gateIndex) { return gate(gateIndex, EnumGateType.PEAK, 1).getDataAddress(); }
	public int getPeakGateDataSize(int gateIndex) { return gate(gateIndex, EnumGateType.PEAK, 1).getDataSize(); }

	public int getSignalGateAddress(int gateIndex, int compressionFactor) {
		return getSignalGateDataAddress(gateIndex, compressionFactor) - GateCharacteristics.DATA_OFFSET;
	}

	public int getSignalGateSize(int gateIndex, int compressionFactor) {
		return gate(gateIndex, EnumGateType.SIGNAL, compressionFactor).getGateSize();
	}

	public int getSignalGateDataAddress(int gateIndex, int compressionFactor) {
		return gate(gateIndex, EnumGateType.SIGNAL, compressionFactor).getDataAddress();
	}

	public int getSignalGateDataSize(int gateIndex, int compressionFactor) {
		return gate(gateIndex, EnumGateType.SIGNAL, compressionFactor).getDataSize();
	}

	/**
	 * The channels of the saturation block, whatever the gate.
	 */
	public int getChannelCount(int gateIndex) {
		// Always 64 channels when the block exists, whatever gateIndex is, and 0 otherwise.
		return hasChannelSaturationData() ? 8 * CHANNEL_SATURATION_SIZE : 0;
	}

	/**
	 * Samples of the saturation block.
	 */
	@Override
	public int getSampleCount() { return sampleCount; }

	@Override
	public boolean hasChannelSaturationData() { return saturationAddress >= 0; }
	@Override
	public int getChannelSaturationDataAddress() { return saturationAddress; }
	@Override
	public int getChannelSaturationDataSize() { return CHANNEL_SATURATION_SIZE; }
	@Override
	public boolean hasSampleSaturationData() { return saturationAddress >= 0; }
	@Override
	public int getSampleSaturationDataAddress() { return saturationAddress + CHANNEL_SATURATION_SIZE; }

	/**
	 * One bit per sample, rounded up to whole bytes and then to an even byte count.
	 */
	@Override
	public int getSampleSaturationDataSize() { return ((sampleCount + 15) / 16) * 2; }

	public int extractSignalGateStart(int gateIndex, int compressionFactor, ByteBuffer buffer) {
		return gate(gateIndex, EnumGateType.SIGNAL, compressionFactor).extractSignalGateStart(buffer);
	}

	public float extractSignalValue(int gateIndex, int compressionFactor, ByteBuffer buffer, int index) {
		return gate(gateIndex, EnumGateType.SIGNAL, compressionFactor).extractSignalValue(buffer, index);
	}

	public int extractPeakGateStart(int gateIndex, ByteBuffer buffer) { return gate(gateIndex, EnumGateType.PEAK, 1).extractPeakGateStart(buffer); }
	public int extractPeakSampleIndex(int gateIndex, ByteBuffer buffer) { return gate(gateIndex, EnumGateType.PEAK, 1).extractPeakSampleIndex(buffer); }
	public float extractPeakValue(int gateIndex, ByteBuffer buffer) { return gate(gateIndex, EnumGateType.PEAK, 1).extractPeakValue(buffer); }
	public boolean extractPeakValidity(int gateIndex, ByteBuffer buffer) { return gate(gateIndex, EnumGateType.PEAK, 1).extractPeakValidity(buffer); }
	public boolean extractPeakSynchroLoss(int gateIndex, ByteBuffer buffer) { return gate(gateIndex, EnumGateType.PEAK, 1).extractPeakSynchroLost(buffer); }

	/**
	 * The saturation flags cover the whole digitization window, so the gate plays no part.
	 */
	public boolean extractChannelSaturation(int gateIndex, ByteBuffer buffer, int index) { return bit(buffer, index); }
	/**
	 * Reads the bit for sample index from the sample-saturation view, least significant bit first
	 * within each byte, as for the channel bits.
	 */
	public boolean extractSampleSaturation(int gateIndex, ByteBuffer buffer, int index) { return bit(buffer, index); }
}
