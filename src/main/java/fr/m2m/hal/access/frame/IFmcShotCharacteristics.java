package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * 
 * <code>IFmcShotCharacteristics</code> describes the characteristics of the
 * underlying shot. Only raw signals data are available for this type of shot.
 */
public interface IFmcShotCharacteristics extends IShotCharacteristics {

	//
	// RAW SIGNAL
	//

	/**
	 * Returns the length of 1 signal in the default unit.
	 * @return the length of 1 signal in the default unit.
	 */
	public int getLength();

	/**
	 * Returns the number of channels of the shot.
	 * @return the number of channels of the shot.
	 */
	public int getChannelCount();

	/**
	 * Returns the address of the given channel information block.
	 * @return the address of the given channel information block.
	 */
	public int getSignalAddress(int channelIndex);

	/**
	 * Returns the size in bytes of the given channel information block.
	 * @return the size in bytes of the given channel information block.
	 */
	public int getSignalSize(int channelIndex);

	/**
	 * Returns the address in bytes of the given channel data.
	 * @return the address in bytes of the given channel data.
	 */
	public int getSignalDataAddress(int channelIndex);

	/**
	 * Returns the size in bytes of the given channel data.
	 * @return the size in bytes of the given channel data.
	 */
	public int getSignalDataSize(int channelIndex);

	/**
	 * channelIndex counts within getChannelCount(). getLength() gives the length of one signal for
	 * the whole shot, with no per-channel variant, and index selects one sample of that signal.
	 */
	public float extractSignalValue(int channelIndex, ByteBuffer buffer, int index);
}
