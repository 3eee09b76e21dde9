/*
 * Joins the header, the per-salvo shot lists held by the superclass and the max slot into one
 * frame description. Header fields and max-slot queries go straight to the objects given at
 * construction. The only value computed here is the footer padding, worked out once from the
 * header's block addresses and sizes. Frame statistics queries report absence or throw.
 */
package fr.m2m.hal.access.frame.standard;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.COUNTERS_SIZE;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.HEADER_SIZE;

import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IShotCharacteristics.EnumShotType;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

/**
 * A frame: its header, its data and FMC slots (inherited) and its max slot. The frame layout has
 * no frame statistics.
 */
class FrameCharacteristics extends DataSlotCharacteristics implements IFrameCharacteristics {

	/**
	 * Source of every address and size and of the coder and timer reads below.
	 */
	private final HeaderCharacteristics header;

	/**
	 * Answers every max-gate query, with the salvo and gate indexes passed on unchanged.
	 */
	private final MaxSlotCharacteristics max;

	/**
	 * Bytes after the counters; a value of 0 or less makes hasFooterPadding report no padding.
	 */
	private final int footerPaddingSize;

	FrameCharacteristics(HeaderCharacteristics header, List<List<ShotCharacteristics>> shots,
			List<List<FmcShotCharacteristics>> fmcShots, EnumShotType shotType, MaxSlotCharacteristics max) {
		super(shots, fmcShots, shotType);
		this.header = header;
		this.max = max;
		// The blocks may be absent, so the end of the last block is the largest block end, never
		// below HEADER_SIZE. The coder block lies inside the header and is covered by that floor.
		int end = Math.max(HEADER_SIZE, header.getDataSlotAddress() + header.getDataSlotSize());
		end = Math.max(end, header.getMaxSlotAddress() + header.getMaxSlotSize());
		end = Math.max(end, header.getFmcDataSlotAddress() + header.getFmcDataSlotSize());
		// Example: a data slot at 70 of size 120 and no other block gives an end of 190. A
		// 200-byte frame then has 200 - 190 - 6 = 4 bytes of padding, which bring 196 up to a
		// multiple of 8.
		footerPaddingSize = header.getFrameSize() - end - COUNTERS_SIZE;
	}

	public int getFrameVersion() { return header.getFrameVersion(); }
	public int getFrameId() { return header.getFrameId(); }
	public int getSettingsId() { return header.getSettingId(); }
	public int getFrameSize() { return header.getFrameSize(); }
	public int getCodeurCount() { return header.getCoderCount(); }
	public int getCoderDataAddress() { return header.getCoderDataAddress(); }
	public int getCoderDataSize() { return header.getCoderDataSize(); }
	public int getDataSlotAddress() { return header.getDataSlotAddress(); }
	public int getDataSlotSize() { return header.getDataSlotSize(); }
	public int getMaxSlotAddress() { return header.getMaxSlotAddress(); }
	public int getMaxSlotSize() { return header.getMaxSlotSize(); }
	public int getFmcDataSlotAddress() { return header.getFmcDataSlotAddress(); }
	public int getFmcDataSlotSize() { return header.getFmcDataSlotSize(); }
	public int extractCoderValue(ByteBuffer buffer, int codeur) { return header.extractCoderValue(buffer, codeur); }
	public float extractTimerValue(ByteBuffer buffer) { return header.extractTimerValue(buffer); }

	public boolean hasFooterPadding() { return footerPaddingSize > 0; }
	public int getFooterPaddingSize() { return footerPaddingSize; }

	/**
	 * Salvo-level presence flags come from the superclass, which holds the shot lists.
	 */
	public boolean hasAtfmProfilePixel(int salvoIndex) { return hasAtfmProfilePixelData(salvoIndex); }
	public boolean hasAtfmSpecimenPixel(int salvoIndex) { return hasAtfmSpecimenPixelData(salvoIndex); }
	public boolean hasFmcSignals(int salvoIndex) { return hasFmcData(salvoIndex); }

	/**
	 * Gate ids and every max-entry read for a salvo come from the max slot parsed with this frame.
	 */
	public Set<Integer> getMaxGateIds(int salvoIndex) { return max.getGateIds(salvoIndex); }
	public int getMaxCount(int salvoIndex, int gateIndex) { return max.getMaxCount(salvoIndex, gateIndex); }
	public int getMaxAddress(int salvoIndex, int gateIndex) { return max.getMaxAddress(salvoIndex, gateIndex); }
	public int getMaxSize(int salvoIndex, int gateIndex) { return max.getMaxSize(salvoIndex, gateIndex); }
	public int getMaxDataAddress(int salvoIndex, int gateIndex) { return max.getMaxDataAddress(salvoIndex, gateIndex); }
	public int getMaxDataSize(int salvoIndex, int gateIndex) { return max.getMaxDataSize(salvoIndex, gateIndex); }
	public float extractMaxValue(int salvoIndex, int gateIndex, ByteBuffer buffer, int index) { return max.extractMaxValue(salvoIndex, gateIndex, buffer, index); }
	public int extractMaxSampleIndex(int salvoIndex, int gateIndex, ByteBuffer buffer, int index) { return max.extractMaxSampleIndex(salvoIndex, gateIndex, buffer, index); }
	public boolean extractMaxValidity(int salvoIndex, int gateIndex, ByteBuffer buffer, int index) { return max.extractMaxValidity(salvoIndex, gateIndex, buffer, index); }
	public boolean extractMaxSynchroLoss(int salvoIndex, int gateIndex, ByteBuffer buffer, int index) { return max.extractMaxSynchroLoss(salvoIndex, gateIndex, buffer, index); }

	/**
	 * Every other statistics accessor throws UnsupportedOperationException, so callers must check
	 * this first.
	 */
	public boolean hasFrameStatistics() { return false; }
	public int getFrameStatisticsDataAddress() { throw new UnsupportedOperationException("No frame statistics in the frame layout"); }
	public int getFrameStatisticsDataSize() { throw new UnsupportedOperationException("No frame statistics in the frame layout"); }
	public float extractFrameDuration(ByteBuffer buffer) { throw new UnsupportedOperationException("No frame statistics in the frame layout"); }
}
