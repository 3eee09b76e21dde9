package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * <code>IShotCharacteristics</code> describes the characteristics of the
 * underlying shot. This object can reference a shot of different types which
 * are GATE, TFM, ATFM, FMC.
 */
public interface IShotCharacteristics {

	/**
	 * Enumeration of types of shot.
	 */
	public enum EnumShotType {
		/**
		 * getShotType tells which of the four get...ShotCharacteristics methods returns an object;
		 * the other three return null.
		 */
		GATE, TFM, ATFM, FMC
	}

	public int getShotIndex();
	
	/**
	 * Returns the size of the shot.
	 * @return the size of the shot.
	 */
	public int getShotSize();

	/**
	 * Check this before calling getGainDataAddress, getGainDataSize or the extractGain methods.
	 */
	public boolean hasGainInfo();

	/**
	 * Returns the address in bytes of the gain block for the given shot within its salvo.
	 * @return the address in bytes of the gain block for the given shot within its salvo.
	 */
	public int getGainDataAddress();

	/**
	 * Returns the size in bytes of the gain block for the given shot within its salvo.
	 * @return the size in bytes of the gain block for the given shot within its salvo.
	 */
	public int getGainDataSize();
	
	/**
	 * Tells the type of shot.
	 * @return the type of shot.
	 */
	public IShotCharacteristics.EnumShotType getShotType();
	
	/**
	 * Returns the number of samples in the given shot.
	 * @return the number of samples in the given shot.
	 */
	public int getSampleCount();

	//
	// SHOT SPECIFIC
	//
	
	/**
	 * Returns gate specific characteristics.
	 * @return null or the gate characteristics if the shot type is EnumShotType.GATE
	 */
	public IGateShotCharacteristics getGateShotCharacteristics();
	
	/**
	 * Returns TFM specific characteristics.
	 * @return null or the TFM characteristics if the shot type is EnumShotType.TFM
	 */
	public ITfmShotCharacteristics getTfmShotCharacteristics();
	
	/**
	 * Returns ATFM specific characteristics.
	 * @return null or the ATFM characteristics if the shot type is EnumShotType.ATFM
	 */
	public IAtfmShotCharacteristics getAtfmShotCharcteristics();
	
	/**
	 * Returns FMC specific characteristics.
	 * @return null or the FMC characteristics if the shot type is EnumShotType.FMC
	 */
	public IFmcShotCharacteristics getFmcShotCharacteristics();

	//
	// SATURATIONS
	//
	
	public boolean hasChannelSaturationData();
	
	/**
	 * Read these only when hasChannelSaturationData is true.
	 */
	public int getChannelSaturationDataAddress();
	
	public int getChannelSaturationDataSize();
	
	public boolean hasSampleSaturationData();

	/**
	 * Read these only when hasSampleSaturationData is true.
	 */
	public int getSampleSaturationDataAddress();

	public int getSampleSaturationDataSize();

	//
	// STATISTICS
	//
	
	public boolean hasShotStatistics();
	
	/**
	 * Read these only when hasShotStatistics is true.
	 */
	public int getShotStatisticsDataAddress();
	
	public int getShotStatisticsDataSize();
	
	//
	// EXTRACTION
	//
	
	public float extractGainAna(ByteBuffer buffer);

	public float extractGainNum1(ByteBuffer buffer);

	public float extractGainNum2(ByteBuffer buffer);
	
	public boolean extractShotHVStatus(ByteBuffer buffer);

	/**
	 * No channel is passed here, unlike the frame and data slot forms.
	 */
	public float extractShotDuration(ByteBuffer buffer);	
}
