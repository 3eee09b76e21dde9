/*
 * Holds what every shot type shares and lets subclasses place their optional blocks in the frame.
 * A subclass constructor passes its type, index and start address up, then calls layBlocks, which
 * also sets shotSize. The type-specific getters cast this instance to the interface that matches
 * shotType and return null for any other type. The gain and statistics readers decode small
 * buffers cut from the addresses given here.
 */
package fr.m2m.hal.access.frame.standard;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.FREE_SIZE;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.GAIN_OFFSET;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.GAIN_SIZE;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.STATISTICS_OFFSET;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.STATISTICS_SIZE;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.f32;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u8;

import fr.m2m.hal.access.frame.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.IShotCharacteristics;
import fr.m2m.hal.access.frame.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * What every shot has: its place in the frame, and the statistics and gain blocks of the GATE,
 * TFM and ATFM shot headers (FMC shots have neither). Only GATE shots carry saturation.
 */
abstract class ShotCharacteristics implements IShotCharacteristics {

	private final EnumShotType shotType;

	/**
	 * shotAddress is an absolute frame address; gain, statistics and shotSize are all measured
	 * from it.
	 */
	private final int shotIndex, shotAddress;

	/**
	 * Set by the subclass once it has walked its blocks.
	 */
	protected int shotSize;

	protected ShotCharacteristics(EnumShotType shotType, int shotIndex, int shotAddress) {
		this.shotType = shotType;
		this.shotIndex = shotIndex;
		this.shotAddress = shotAddress;
	}

	/**
	 * Places the blocks that the select bits name from start on, in bit order, and ends the shot
	 * with its FREE symbol. Returns the data address of each block, -1 for an absent one.
	 */
	protected int[] layBlocks(int select, int start, int[] sizes) {
		// Worked example: select 0b101, start 100 and sizes {40, 16, 8} give addresses {100, -1,
		// 140}, and start ends at 148.
		int[] addresses = new int[sizes.length];
		for (int block = 0; block < sizes.length; block++) {
			// Bit i of select governs block i; bits at or above sizes.length are ignored.
			boolean present = (select >> block & 1) != 0;
			addresses[block] = present ? start : -1;
			start += present ? sizes[block] : 0;
		}
		// shotSize counts from shotAddress and includes the FREE symbol, so the example gives 148
		// + FREE_SIZE - shotAddress. Until layBlocks runs, getShotSize returns 0.
		shotSize = start + FREE_SIZE - shotAddress;
		return addresses;
	}

	public int getShotIndex() { return shotIndex; }
	public int getShotAddress() { return shotAddress; }
	public int getShotSize() { return shotSize; }
	public EnumShotType getShotType() { return shotType; }
	public int getSampleCount() { return 0; }

	/**
	 * True for every type except FMC. The address getters answer either way, so test this first.
	 */
	public boolean hasGainInfo() { return shotType != EnumShotType.FMC; }
	public int getGainDataAddress() { return shotAddress + GAIN_OFFSET; }
	public int getGainDataSize() { return GAIN_SIZE; }

	public boolean hasShotStatistics() { return shotType != EnumShotType.FMC; }
	public int getShotStatisticsDataAddress() { return shotAddress + STATISTICS_OFFSET; }
	public int getShotStatisticsDataSize() { return STATISTICS_SIZE; }

	/**
	 * Saturation is absent by default and its address and size getters throw, so callers must test
	 * the matching has method first.
	 */
	public boolean hasChannelSaturationData() { return false; }
	public int getChannelSaturationDataAddress() { throw new UnsupportedOperationException(); }
	public int getChannelSaturationDataSize() { throw new UnsupportedOperationException(); }
	public boolean hasSampleSaturationData() { return false; }
	public int getSampleSaturationDataAddress() { throw new UnsupportedOperationException(); }
	public int getSampleSaturationDataSize() { throw new UnsupportedOperationException(); }

	public IGateShotCharacteristics getGateShotCharacteristics() {
		// The cast relies on the subclass for that type implementing the matching interface;
		// otherwise it throws ClassCastException.
		return shotType == EnumShotType.GATE ? (IGateShotCharacteristics) this : null;
	}

	public ITfmShotCharacteristics getTfmShotCharacteristics() {
		return shotType == EnumShotType.TFM ? (ITfmShotCharacteristics) this : null;
	}

	public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
		return shotType == EnumShotType.ATFM ? (IAtfmShotCharacteristics) this : null;
	}

	public IFmcShotCharacteristics getFmcShotCharacteristics() {
		return shotType == EnumShotType.FMC ? (IFmcShotCharacteristics) this : null;
	}

	/**
	 * The gain buffer holds three consecutive 4-byte floats: analog at 0, then the two numeric
	 * gains at 4 and 8.
	 */
	public float extractGainAna(ByteBuffer buffer) { return f32(buffer, 0); }
	public float extractGainNum1(ByteBuffer buffer) { return f32(buffer, 4); }
	public float extractGainNum2(ByteBuffer buffer) { return f32(buffer, 8); }

	public boolean extractShotHVStatus(ByteBuffer buffer) { return u8(buffer, 0) != 0; }
	/**
	 * The statistics buffer starts with one HV status byte, where nonzero reads as true; the
	 * duration float follows, starting unaligned at byte 1.
	 */
	public float extractShotDuration(ByteBuffer buffer) { return f32(buffer, 1); }
}
