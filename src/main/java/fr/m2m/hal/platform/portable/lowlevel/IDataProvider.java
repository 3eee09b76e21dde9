package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public interface IDataProvider
{
	
	/**
	 * This is the result of openSession. PlatformMantis handles exactly these four constants and
	 * throws on any other, so a new constant must also be handled there.
	 */
	public static enum EDPCSessionError{
		DPC_Session_NoError,
		DPC_Session_FPGAError,
		DPC_Session_FPGA_DDRError,
		DPC_Session_GenericError,
		
	}
	
	/**
	 * Ouverture de la communication avec l'application C++ native
	 * @return
	 */
	EDPCSessionError openSession(int jvmPid, int slot, boolean forceInit);

	boolean isSessionOpened();

	/**
	 * Fermeture de la communication avec l'application C++ native
	 * @return
	 */
	boolean closeSession();

	boolean isAcquisitionStarted();

	/**
	 * Déclenchement de l'acquisition
	 * @return
	 */
	boolean startAcquisition();

	boolean triggerAcquisition();

	/**
	 * Arrêt de l'acquisition
	 * @return
	 */
	boolean stopAcquisition();

	/**
	 * Temps depuis le début de l'acquisition
	 * TODO Il s'agit du temps depuis combien de temps ?
	 * @return
	 */
	int timerAcquisition();


	/**
	 * TODO rename pour clarifier les responsabilités ?
	 * @return
	 */
	boolean resetStorageManager();

	boolean getCoderValues(ByteBuffer coders);

	boolean setCoderValues(ByteBuffer coders, int flags);

	boolean setAcquisitionPauseResumeFromCoderEnable(boolean enable);

	/**
	 * 
	 * @param twsb 
	 * @param twsbOffset =0 
	 * @param twsbLength 
	 * @param asb 
	 * @param asbOffset =0 
	 * @param asbLength 
	 * @return
	 */
	boolean updateSettings(ByteBuffer twsb,
			int twsbOffset,
			int twsbLength,
			ByteBuffer asb,
			int asbOffset,
			int asbLength);



	boolean beginDisplay();

	boolean endDisplay();

	/**
	 * 
	 * @param message
	 * @return identifiant de la publication 
	 */
	int requestDisplay(ByteBuffer message);

	/**
	 * 
	 * @return identifiant de la publication, -1 si erreur
	 */
	int checkDisplay();

	boolean beginStream(ByteBuffer buffer);

	boolean endStream();

	int updateStream(int consumed);

	/**
	 * Retourne l'état du flux de données (voir code C++)
	 * @return
	 */
	int checkStream();

	boolean openRecord(String filePathName, long baseMaxSize);

	boolean closeRecord();

	boolean beginRecord();

	boolean endRecord();

	int checkRecord();

	int getVersion();

	int getTimestamp();

	int getFlashVersion(int slotId);

	int getFlashTimestamp(int slotId);

	//---------------------------
	int getTemperature();

	//---------------------------
	int getVccint();

	//---------------------------
	int getVccaux();

	//---------------------------
	boolean isAcquisitionPaused();

	//---------------------------
	boolean setAcquisitionPause(boolean pauseEnable);


	//---------------------------
	boolean startStopCoder(boolean enable);


	//---------------------------
	boolean resetCoder(int flags);

	boolean writeEprom(int epromId, ByteBuffer dataBuffer, int offsetInBytes, int sizeInBytes);

	boolean readEprom(int epromId, ByteBuffer dataBuffer, int offsetInBytes, int sizeInBytes);

	boolean monitorDisplay(FloatBuffer stats);

	boolean monitorStream(FloatBuffer stats);

	boolean monitorRecord(FloatBuffer stats);

	boolean incrementCoder(int flags, int increment);

	boolean decrementCoder(int flags, int decrement);

	boolean K7Reset();

	boolean K7Configure();

	boolean K7Initialize();

	boolean isK7Ready();

	int getK7Version();

	int getK7Timestamp();

	int getK7Temperature();

	int getK7Vccint();

	int getK7Vccaux();

	int getK7Vccbram();
}
