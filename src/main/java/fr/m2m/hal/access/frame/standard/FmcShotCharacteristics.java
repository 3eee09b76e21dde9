/*
 * Describes one FMC shot from its header. The channel count and the per-channel sample count are
 * read at construction and fix every channel's size, so the shot size and each channel's address
 * follow by arithmetic. Sample values are read later from a channel's data view handed in by the
 * caller.
 */
package fr.m2m.hal.access.frame.standard;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.FREE_SIZE;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.i16;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u16;

import fr.m2m.hal.access.frame.IFmcShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * One timeslot of the FMC slot: the raw signal of each active reception channel.
 */
class FmcShotCharacteristics extends ShotCharacteristics implements IFmcShotCharacteristics {

	static final int HEADER_SIZE = 20, CHANNEL_HEADER_SIZE = 18;

	private final int length, channelCount;

	FmcShotCharacteristics(ByteBuffer frame, int address, int shotIndex) {
		super(EnumShotType.FMC, shotIndex, address);
		channelCount = u16(frame, address + 4);
		length = u16(frame, address + 6);
		// All channels share one size, so channel 0 stands for all of them: 4 channels of 100
		// samples give 20 + 4 x (18 + 200 + 2) = 900 bytes.
		shotSize = HEADER_SIZE + channelCount * getSignalSize(0);
	}

	public int getLength() { return length; }
	public int getChannelCount() { return channelCount; }
	@Override
	public int getSampleCount() { return length; }

	public int getSignalAddress(int channelIndex) { return getShotAddress() + HEADER_SIZE + channelIndex * getSignalSize(channelIndex); }
	public int getSignalSize(int channelIndex) { return CHANNEL_HEADER_SIZE + 2 * length + FREE_SIZE; }
	public int getSignalDataAddress(int channelIndex) { return getSignalAddress(channelIndex) + CHANNEL_HEADER_SIZE; }
	public int getSignalDataSize(int channelIndex) { return 2 * length; }

	/**
	 * index counts samples within the channel's data view, so each i16 sits at 2 x index, and
	 * channelIndex plays no part.
	 */
	public float extractSignalValue(int channelIndex, ByteBuffer buffer, int index) { return i16(buffer, 2 * index); }
}
