/*
 * Adapts a DataProviderC to the IDataProvider interface, forwarding almost every call unchanged
 * and returning its result as is. Two flags live on the Java side and are never read back from
 * dpc. sessionOpened is set from openSession's result code and cleared by closeSession.
 * acquisitionStarted is set by startAcquisition and cleared by stopAcquisition. openSession also
 * times the underlying call, closes the session again when the code is not success, and turns the
 * integer code into an EDPCSessionError. updateSettings is the one method that checks its
 * arguments before forwarding.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import static fr.cea.impact.core.LogSettings.printLn;

import fr.cea.impact.core.LogSettings.Chrono;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderC;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DataProvider implements IDataProvider {
	/**
	 * Created once in the constructor and used by every method; hashCode below also delegates to
	 * it.
	 */
	private final DataProviderC dpc;

	/**
	 * True only after an openSession whose code equals SESSION_NOERROR, until closeSession or a
	 * later failed openSession clears it.
	 */
	private boolean sessionOpened;

	public DataProvider() {
		super();

		dpc = new DataProviderC();

		sessionOpened = false;
	}

	@Override
	public IDataProvider.EDPCSessionError openSession(final int emulator, final int slot, final boolean force) {
		final Chrono chrono = new Chrono();

		// The timed span covers the underlying call and the flag update, and the elapsed time is
		// printed whether or not the session opened.
		chrono.start();
		final int ret = dpc.openSession(emulator, slot, force);
		// Any other code, including one matching none of the cases below, leaves the flag false.
		sessionOpened = (ret == DataProviderC.SESSION_NOERROR);
		chrono.stop();

		printLn(chrono.getDeltaMsStr("Open Session"));

		// A failed open is closed on dpc directly because the flag is already false here. This
		// runs before the switch, so the close has already been requested when an unknown code
		// throws below.
		if(!sessionOpened)
			dpc.closeSession();

		// Then map the returned error code to the corresponding enumerated value
		switch(ret) {
		case DataProviderC.SESSION_DDR_ERROR:
			return IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError;
		case DataProviderC.SESSION_GENERIC_ERROR:
			return IDataProvider.EDPCSessionError.DPC_Session_GenericError;
		case DataProviderC.SESSION_FPGA_ERROR:
			return IDataProvider.EDPCSessionError.DPC_Session_FPGAError;
		case DataProviderC.SESSION_NOERROR:
			return IDataProvider.EDPCSessionError.DPC_Session_NoError;
		}

		// Reached only for a code equal to none of the four constants; sessionOpened is false and
		// dpc.closeSession() has already been called at that point.
		throw new HALInternalException("Unknown DPC Session Error Code  <" + ret + "> !");
	}

	@Override
	public boolean isSessionOpened() {
		return sessionOpened;
	}

	@Override
	public boolean closeSession() {
		// The flag is cleared before the call, so isSessionOpened() reports false even when
		// dpc.closeSession() returns false.
		sessionOpened = false;
		return dpc.closeSession();
	}

	/**
	 * Defaults to false and tracks only calls made through this object; triggerAcquisition and the
	 * pause setters do not change it.
	 */
	private boolean acquisitionStarted;

	@Override
	public boolean isAcquisitionStarted() {
		return acquisitionStarted;
	}

	@Override
	public boolean startAcquisition() {
		// Set before the call and regardless of its boolean result, so a failed start still reads
		// as started until stopAcquisition.
		acquisitionStarted = true;
		return dpc.startAcquisition();
	}

	@Override
	public boolean triggerAcquisition() {
		// Like the other forwarding methods, no check against sessionOpened or acquisitionStarted
		// is made here, so no call order is enforced in this class.
		return dpc.triggerAcquisition();
	}

	@Override
	public boolean stopAcquisition() {
		// Cleared before the call, whatever dpc returns.
		acquisitionStarted = false;
		return dpc.stopAcquisition();
	}

	@Override
	public int timerAcquisition() {
		return dpc.timerAcquisition();
	}

	@Override
	public boolean resetStorageManager() {
		return dpc.resetStorageManager();
	}

	@Override
	public boolean getCoderValues(final ByteBuffer buffer) {
		return dpc.getCoderValues(buffer);
	}

	@Override
	public boolean setCoderValues(final ByteBuffer buffer, final int flagCoder) {
		return dpc.setCoderValues(buffer, flagCoder);
	}

	@Override
	public boolean updateSettings(final ByteBuffer bufferACQ, final int offsetACQ, final int lengthACQ, final ByteBuffer bufferFTP, final int offsetFTP, final int lengthFTP) {
		// bufferACQ is required and must be direct, and a null one fails here with
		// NullPointerException. bufferFTP may be null, but a non-null heap buffer for either
		// throws before anything reaches dpc.
		if(!bufferACQ.isDirect() || ((bufferFTP != null) && !bufferFTP.isDirect()))
			throw new HALInternalException("Byte Buffer must be direct !");

		// The lower-level call takes a third buffer/offset/length triple, which is always passed
		// here as null, 0, 0.
		return dpc.updateSettings(bufferACQ, offsetACQ, lengthACQ, bufferFTP, offsetFTP, lengthFTP, null, 0, 0);
	}

	@Override
	public boolean beginDisplay() {
		return dpc.beginDisplay();
	}

	@Override
	public boolean endDisplay() {
		return dpc.endDisplay();
	}

	@Override
	public int requestDisplay(final ByteBuffer buffer) {
		return dpc.requestDisplay(buffer);
	}

	@Override
	public int checkDisplay() {
		return dpc.checkDisplay();
	}

	@Override
	public boolean beginStream(final ByteBuffer buffer) {
		return dpc.beginStream(buffer);
	}

	@Override
	public boolean endStream() {
		return dpc.endStream();
	}

	@Override
	public int updateStream(final int consumed) {
		return dpc.updateStream(consumed);
	}

	@Override
	public int checkStream() {
		return dpc.checkStream();
	}

	/**
	 * Returns the hash code of the underlying native data provider.
	 */
	@Override
	public int hashCode() {
		return dpc.hashCode();
	}

	@Override
	public boolean openRecord(final String name, final long capacity) {
		return dpc.openRecord(name, capacity);
	}

	@Override
	public boolean closeRecord() {
		return dpc.closeRecord();
	}

	@Override
	public boolean beginRecord() {
		return dpc.beginRecord();
	}

	@Override
	public boolean endRecord() {
		return dpc.endRecord();
	}

	@Override
	public int checkRecord() {
		return dpc.checkRecord();
	}

	@Override
	public int getVersion() {
		return dpc.getVersion();
	}

	@Override
	public int getTimestamp() {
		return dpc.getTimestamp();
	}

	@Override
	public int getFlashTimestamp(final int slot) {
		return dpc.getFlashTimestamp(slot);
	}

	@Override
	public int getFlashVersion(final int slot) {
		return dpc.getFlashVersion(slot);
	}

	@Override
	public int getTemperature() {
		return dpc.getTemperature();
	}

	@Override
	public int getVccint() {
		return dpc.getVccint();
	}

	@Override
	public int getVccaux() {
		return dpc.getVccaux();
	}

	@Override
	public boolean resetCoder(final int resetMask) {
		return dpc.resetCoder(resetMask);
	}

	@Override
	public boolean isAcquisitionPaused() {
		return dpc.isAcquisitionPaused();
	}

	@Override
	public boolean setAcquisitionPause(final boolean pause) {
		return dpc.setAcquisitionPause(pause);
	}

	@Override
	public boolean setAcquisitionPauseResumeFromCoderEnable(final boolean enable) {
		return dpc.setAcquisitionPauseResumeFromCoderEnable(enable);
	}

	@Override
	public boolean startStopCoder(final boolean startStop) {
		return dpc.startStopCoder(startStop);
	}

	@Override
	public boolean writeEprom(final int identifier, final ByteBuffer buffer, final int offset, final int length) {
		return dpc.writeEprom(identifier, buffer, offset, length);
	}

	@Override
	public boolean readEprom(final int identifier, final ByteBuffer buffer, final int offset, final int length) {
		return dpc.readEprom(identifier, buffer, offset, length);
	}

	@Override
	public boolean monitorDisplay(final FloatBuffer buffer) {
		return dpc.monitorDisplay(buffer);
	}

	@Override
	public boolean monitorStream(final FloatBuffer buffer) {
		return dpc.monitorStream(buffer);
	}

	@Override
	public boolean monitorRecord(final FloatBuffer buffer) {
		return dpc.monitorRecord(buffer);
	}

	@Override
	public boolean incrementCoder(final int id, final int value) {
		return dpc.incrementCoder(id, value);
	}

	@Override
	public boolean decrementCoder(final int id, final int value) {
		return dpc.decrementCoder(id, value);
	}

	public int getFwAbilities() {
		return dpc.getFwAbilities();
	}

	public boolean setFlashBootSlot(final int slot) {
		return dpc.setFlashBootSlot(slot);
	}

	public boolean uploadFlashSlot(final int slot, final String infoName, final String binName) {
		// The slot and both names are passed through unchanged; no session check is made here.
		return dpc.uploadFlashSlot(slot, infoName, binName);
	}

	@Override
	public boolean K7Reset() {
		// The K7 calls below forward to dpc without touching sessionOpened or acquisitionStarted.
		return dpc.K7Reset();
	}

	@Override
	public boolean K7Configure() {
		return dpc.K7Configure();
	}

	@Override
	public boolean K7Initialize() {
		return dpc.K7Initialize();
	}

	@Override
	public boolean isK7Ready() {
		return dpc.isK7Ready();
	}

	@Override
	public int getK7Version() {
		return dpc.getK7Version();
	}

	@Override
	public int getK7Timestamp() {
		return dpc.getK7Timestamp();
	}

	@Override
	public int getK7Temperature() {
		return dpc.getK7Temperature();
	}

	@Override
	public int getK7Vccint() {
		return dpc.getK7Vccint();
	}

	@Override
	public int getK7Vccaux() {
		return dpc.getK7Vccaux();
	}

	@Override
	public int getK7Vccbram() {
		return dpc.getK7Vccbram();
	}
}
