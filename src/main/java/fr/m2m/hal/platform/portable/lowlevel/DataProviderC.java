/*
 * Declares the Java side of a JNI binding: every method except the empty constructor is native and
 * is implemented in the library named Dispatcher, which the static initializer loads once when the
 * class is first initialized. The int constants name values exchanged with that code: status
 * results, EPROM identifiers for readEprom and writeEprom, and coder bit flags for the coder
 * methods. Instances hold no Java fields, so any session, acquisition, display, stream or record
 * state is kept on the native side rather than in this object.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Interface de la librairie C++
 *
 */
public class DataProviderC
{
	static {
		// System.loadLibrary maps the name to the platform file name, such as libDispatcher.so on
		// Linux or Dispatcher.dll on Windows, and searches java.library.path. If loading fails, an
		// UnsatisfiedLinkError aborts class initialization, and later uses of the class raise
		// NoClassDefFoundError.
		System.loadLibrary("Dispatcher");
	}

	/**
	 * Status results use zero for success and a distinct negative value from -1 to -3 for each
	 * failure kind, so any result below zero is a failure and its exact value tells which kind.
	 */
	static final public int STATUS_FULL = -3;
	static final public int STATUS_RETRY = -2;
	static final public int STATUS_FAILURE = -1;
	static final public int STATUS_SUCCESS = 0;

	// Constantes corespondant à celles du c++
	static final public int EPROM_PROBE = 0;
	/**
	 * EPROM identifiers run from 0 to 3 and are passed as the epromId argument of writeEprom and
	 * readEprom. As the comment above says, they must keep the values the native side uses.
	 */
	static final public int EPROM_CHANNELS_0_31 = 1;
	static final public int EPROM_CHANNELS_32_63 = 2;
	static final public int EPROM_OTHER = 3;

	/*
	 *   Flags
	 */
	static final public int FLAG_CODER_1 = 1 << 0;
	/**
	 * Each coder flag has its own bit (1, 2, 4, 8 and 16), so several can be combined with bitwise
	 * OR into the flags argument of setCoderValues, resetCoder, incrementCoder and decrementCoder.
	 */
	static final public int FLAG_CODER_2 = 1 << 1;
	static final public int FLAG_CODER_3 = 1 << 2;
	static final public int FLAG_CODER_TIME = 1 << 3;
	static final public int FLAG_CODER_EXT = 1 << 4;
	/**
	 * Works out to 1|2|4|8|16 = 31, which selects all five coder flags at once; a new flag must
	 * also be ORed in here for it to be included.
	 */
	static final public int FLAG_CODER_ALL = FLAG_CODER_1 | FLAG_CODER_2 | FLAG_CODER_3 | FLAG_CODER_TIME | FLAG_CODER_EXT;

	/*
	 * Session Fpga Status
	 */
	static final public int SESSION_NOERROR = 0;
	/**
	 * Session codes reuse the status values, so an openSession result of -3 reads both as
	 * STATUS_FULL and SESSION_DDR_ERROR, -2 as the generic error and -1 as the FPGA error.
	 */
	static final public int SESSION_FPGA_ERROR = STATUS_FAILURE;
	static final public int SESSION_GENERIC_ERROR = STATUS_RETRY;
	static final public int SESSION_DDR_ERROR = STATUS_FULL;


	//------------------------------
	public DataProviderC()
	{
	}

	//------------------------------
	public native int openSession(int jvmPid, int slot, boolean reset);

	//------------------------------
	public native boolean closeSession();

	//------------------------------
	public native boolean startAcquisition();

	//------------------------------
	public native boolean stopAcquisition();

	//------------------------------
	public native int timerAcquisition();

	//---------------------------
	public native boolean resetStorageManager();

	//------------------------------
	public native boolean getCoderValues(ByteBuffer coders);

	//------------------------------
	public native boolean setCoderValues(ByteBuffer coders, int flags);

	//------------------------------
	public native boolean triggerAcquisition();

	//---------------------------
	public native boolean updateSettings(ByteBuffer twsb,
										 int twsbOffset,
										 int twsbLength,
										 ByteBuffer asb,
										 int asbOffset,
										 int asbLength,
										 ByteBuffer fsb,
										 int fsbOffset,
										 int fsbLength);

	/**
	 * The display methods have the same shape as the stream and record groups below: begin and end
	 * calls returning boolean, a check call returning int, and a monitor call that fills a
	 * FloatBuffer with statistics.
	 */
	public native boolean beginDisplay();

	//---------------------------
	public native boolean endDisplay();

	//---------------------------
	public native int requestDisplay(ByteBuffer display);

	//---------------------------
	public native int checkDisplay();

	//------------------------------
	public native boolean monitorDisplay(FloatBuffer stats);

	//---------------------------
	public native boolean beginStream(ByteBuffer stream);

	//---------------------------
	public native boolean endStream();

	//------------------------------
	public native int updateStream(int consumed);

	//---------------------------
	public native int checkStream();

	//------------------------------
	public native boolean monitorStream(FloatBuffer stats);

	//---------------------------
	public native boolean openRecord(String fileName, long maxSize);

	//---------------------------
	public native boolean closeRecord();

	//---------------------------
	public native boolean beginRecord();

	//---------------------------
	public native boolean endRecord();

	//---------------------------
	public native int checkRecord();

	//------------------------------
	public native boolean monitorRecord(FloatBuffer stats);

	//---------------------------
	public native int getVersion();

	//---------------------------
	public native int getTimestamp();

	//---------------------------
	public native int getFwAbilities();

	//---------------------------
	public native int getFlashVersion(int index);

	//---------------------------
	public native int getFlashTimestamp(int index);

	//---------------------------
	public native boolean setFlashBootSlot(int index);

	//---------------------------
	public native boolean uploadFlashSlot(int index, String localPath, String remotePath);

	//---------------------------
	public native boolean K7Reset();

	//---------------------------
	public native boolean K7Configure();

	//---------------------------
	public native boolean K7Initialize();

	//---------------------------
	public native boolean isK7Ready();

	//---------------------------
	public native int getK7Version();

	//---------------------------
	public native int getK7Timestamp();

	//---------------------------
	public native int getK7Temperature();

	//---------------------------
	public native int getK7Vccint();

	//---------------------------
	public native int getK7Vccaux();

	//---------------------------
	public native int getK7Vccbram();

	//---------------------------
	public native int getTemperature();

	//---------------------------
	public native int getVccint();

	//---------------------------
	public native int getVccaux();

	//---------------------------
	public native boolean isAcquisitionPaused();

	//---------------------------
	public native boolean setAcquisitionPause(boolean pauseEnable);

	//---------------------------
	public native boolean setAcquisitionPauseResumeFromCoderEnable(boolean enable);

	//---------------------------
	public native boolean startStopCoder(boolean enable);

	//---------------------------
	public native boolean resetCoder(int flags);

	//---------------------------
	public native boolean incrementCoder(int flags, int value);

	//---------------------------
	public native boolean decrementCoder(int flags, int value);

	//---------------------------
	public native boolean writeEprom(int epromId, ByteBuffer data, int dataOffset, int dataLength);

	//---------------------------
	public native boolean readEprom(int epromId, ByteBuffer dataOutBuffer, int dataOutBufferOffset, int length);


}
