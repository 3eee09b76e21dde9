/*
 * Decorates another IDataProvider by logging through printLn before delegating and returning the
 * delegate's result unchanged. openSession logs its three arguments. The state-changing calls, the
 * coder, record, EPROM and K7 calls, and the version, timestamp, temperature and supply getters
 * log with an argument-less printLn. Polling-style calls pass through silently: the display and
 * stream calls, timerAcquisition, checkRecord, the monitor calls, the flash getters,
 * isSessionOpened and isAcquisitionPaused. The wrapper holds no state of its own, so session and
 * acquisition flags are whatever the delegate reports.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import static fr.cea.impact.core.LogSettings.printLn;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DataProviderLogWrapper implements IDataProvider {
	/**
	 * Stored without a null check, so a null delegate fails with NullPointerException only at the
	 * first forwarded call, after that call's log line if it logs.
	 */
	private final IDataProvider dp;

	public DataProviderLogWrapper(final IDataProvider dataProvider) {
		super();
		dp = dataProvider;
	}

	@Override
	public EDPCSessionError openSession(final int emulator, final int slot, final boolean force) {
		// Logging comes first, so the arguments are recorded even if the delegate throws, as
		// DataProvider does for an unknown session code.
		printLn("emulator=" + emulator + ",slot=" + slot + ",force=" + force);
		return dp.openSession(emulator, slot, force);
	}

	@Override
	public boolean isSessionOpened() {
		return dp.isSessionOpened();
	}

	@Override
	public boolean closeSession() {
		// Logged before the delegate runs, so the line appears even if closing fails.
		printLn();
		return dp.closeSession();
	}

	@Override
	public boolean startAcquisition() {
		printLn();
		return dp.startAcquisition();
	}

	@Override
	public boolean triggerAcquisition() {
		printLn();
		return dp.triggerAcquisition();
	}

	@Override
	public boolean stopAcquisition() {
		printLn();
		return dp.stopAcquisition();
	}

	@Override
	public int timerAcquisition() {
		// Not logged, unlike the start, trigger and stop calls around it.
		return dp.timerAcquisition();
	}

	@Override
	public boolean resetStorageManager() {
		printLn();
		return dp.resetStorageManager();
	}

	@Override
	public boolean getCoderValues(final ByteBuffer buffer) {
		printLn();
		return dp.getCoderValues(buffer);
	}

	@Override
	public boolean setCoderValues(final ByteBuffer buffer, final int flagCoder) {
		printLn();
		return dp.setCoderValues(buffer, flagCoder);
	}

	@Override
	public boolean updateSettings(final ByteBuffer bufferACQ, final int offsetACQ, final int lengthACQ, final ByteBuffer bufferFTP, final int offsetFTP, final int lengthFTP) {
		printLn();
		// Arguments are forwarded untouched, and any direct-buffer check belongs to the delegate:
		// DataProvider throws on a heap bufferACQ only after this log line has been written.
		return dp.updateSettings(bufferACQ, offsetACQ, lengthACQ, bufferFTP, offsetFTP, lengthFTP);
	}

	@Override
	public boolean beginDisplay() {
		// The display and stream calls, down to checkStream, pass through without logging.
		return dp.beginDisplay();
	}

	@Override
	public boolean endDisplay() {
		return dp.endDisplay();
	}

	@Override
	public int requestDisplay(final ByteBuffer buffer) {
		return dp.requestDisplay(buffer);
	}

	@Override
	public int checkDisplay() {
		return dp.checkDisplay();
	}

	@Override
	public boolean beginStream(final ByteBuffer buffer) {
		return dp.beginStream(buffer);
	}

	@Override
	public boolean endStream() {
		return dp.endStream();
	}

	@Override
	public int updateStream(final int consumed) {
		return dp.updateStream(consumed);
	}

	@Override
	public int checkStream() {
		return dp.checkStream();
	}

	@Override
	public boolean openRecord(final String name, final long capacity) {
		// The record name and capacity are not included in the log line, unlike openSession's
		// arguments.
		printLn();
		return dp.openRecord(name, capacity);
	}

	@Override
	public boolean closeRecord() {
		printLn();
		return dp.closeRecord();
	}

	@Override
	public boolean beginRecord() {
		printLn();
		return dp.beginRecord();
	}

	@Override
	public boolean endRecord() {
		printLn();
		return dp.endRecord();
	}

	@Override
	public int checkRecord() {
		return dp.checkRecord();
	}

	@Override
	public int getVersion() {
		printLn();
		return dp.getVersion();
	}

	@Override
	public int getTimestamp() {
		printLn();
		return dp.getTimestamp();
	}

	@Override
	public int getFlashTimestamp(final int slot) {
		// The flash getters take a slot but are not logged, whereas getVersion and getTimestamp
		// above are.
		return dp.getFlashTimestamp(slot);
	}

	@Override
	public int getFlashVersion(final int slot) {
		return dp.getFlashVersion(slot);
	}

	@Override
	public int getTemperature() {
		printLn();
		return dp.getTemperature();
	}

	@Override
	public int getVccint() {
		printLn();
		return dp.getVccint();
	}

	@Override
	public int getVccaux() {
		printLn();
		return dp.getVccaux();
	}

	@Override
	public boolean resetCoder(final int resetMask) {
		printLn();
		return dp.resetCoder(resetMask);
	}

	@Override
	public boolean isAcquisitionPaused() {
		// Not logged, whereas isAcquisitionStarted further down is.
		return dp.isAcquisitionPaused();
	}

	@Override
	public boolean setAcquisitionPause(final boolean pause) {
		printLn();
		return dp.setAcquisitionPause(pause);
	}

	@Override
	public boolean setAcquisitionPauseResumeFromCoderEnable(final boolean enable) {
		printLn();
		return dp.setAcquisitionPauseResumeFromCoderEnable(enable);
	}

	@Override
	public boolean startStopCoder(final boolean startStop) {
		printLn();
		return dp.startStopCoder(startStop);
	}

	@Override
	public boolean writeEprom(final int identifier, final ByteBuffer buffer, final int offset, final int length) {
		printLn();
		return dp.writeEprom(identifier, buffer, offset, length);
	}

	@Override
	public boolean readEprom(final int identifier, final ByteBuffer buffer, final int offset, final int length) {
		printLn();
		return dp.readEprom(identifier, buffer, offset, length);
	}

	@Override
	public boolean monitorDisplay(final FloatBuffer buffer) {
		// The three monitor calls forward the caller's FloatBuffer without logging.
		return dp.monitorDisplay(buffer);
	}

	@Override
	public boolean monitorStream(final FloatBuffer buffer) {
		return dp.monitorStream(buffer);
	}

	@Override
	public boolean monitorRecord(final FloatBuffer buffer) {
		return dp.monitorRecord(buffer);
	}

	@Override
	public boolean incrementCoder(final int id, final int value) {
		printLn();
		return dp.incrementCoder(id, value);
	}

	@Override
	public boolean decrementCoder(final int id, final int value) {
		printLn();
		return dp.decrementCoder(id, value);
	}

	@Override
	public boolean isAcquisitionStarted() {
		// Logged on every query, unlike isSessionOpened and isAcquisitionPaused.
		printLn();
		return dp.isAcquisitionStarted();
	}

	@Override
	public boolean K7Reset() {
		// Every K7 call, the getters included, is logged before delegating.
		printLn();
		return dp.K7Reset();
	}

	@Override
	public boolean K7Configure() {
		printLn();
		return dp.K7Configure();
	}

	@Override
	public boolean K7Initialize() {
		printLn();
		return dp.K7Initialize();
	}

	@Override
	public boolean isK7Ready() {
		printLn();
		return dp.isK7Ready();
	}

	@Override
	public int getK7Version() {
		printLn();
		return dp.getK7Version();
	}

	@Override
	public int getK7Timestamp() {
		printLn();
		return dp.getK7Timestamp();
	}

	@Override
	public int getK7Temperature() {
		printLn();
		return dp.getK7Temperature();
	}

	@Override
	public int getK7Vccint() {
		printLn();
		return dp.getK7Vccint();
	}

	@Override
	public int getK7Vccaux() {
		printLn();
		return dp.getK7Vccaux();
	}

	@Override
	public int getK7Vccbram() {
		printLn();
		return dp.getK7Vccbram();
	}
}
