/*
 * Checks frame decoding end to end. Each test builds a frame with FrameBuilder and lets read()
 * characterize it. The assertions then ask CaptureFrameInfo where each block lies and the
 * extractor what it holds. Every block read follows one path: an address and size from info, a
 * view of the held Frame at that address, then an extract call with the same indexes. The
 * standard, TFM, ATFM and FMC storage layouts are covered, as is a frame read at an offset in a
 * ring buffer.
 */
package fr.m2m.hal.access;

import static fr.m2m.hal.access.FrameBuilder.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.platform.portable.generic.Frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Frames built byte by byte, read through FrameCharacterizer, CaptureFrameInfo and
 * CaptureFrameExtractor as the platform joins them.
 */
class CaptureFrameTest {

	/**
	 * Holds the buffer that view() slices; read() must set it before any view call.
	 */
	private final Frame frame = new Frame();
	private IFrameCharacteristics characteristics;
	private IFrameInfo info;
	private IFrameExtractor extractor;

	/**
	 * Sets the Frame buffer first, then derives the characteristics, info and extractor from that
	 * same buffer. A test that later swaps the buffer keeps the old characteristics. The parameter
	 * shadows the field, hence this.frame.
	 */
	private void read(ByteBuffer frame) {
		this.frame.setBuffer(frame);
		characteristics = FrameCharacterizer.characterizeFrame(frame, VERSION);
		info = new CaptureFrameInfo(characteristics);
		extractor = new CaptureFrameExtractorFactory(characteristics).create();
	}

	/**
	 * Wraps from position 0 and switches to little-endian order; a plain wrap would be big-endian.
	 */
	private void read(byte[] bytes) {
		read(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
	}

	/**
	 * The block at a frame address, through the platform's IFrame.
	 */
	private ByteBuffer view(long address, int size) {
		// frameAtRingOffset expects the address to count from the buffer's position at the time
		// setBuffer was called.
		return frame.getBufferView(address, size);
	}

	/**
	 * Follows the same address, view, extract path as every other block, with the leading info
	 * index 0 as in every call here.
	 */
	private IFrameExtractor.IImageData image(int salvo, int dataId) {
		return extractor.extractImageData(view(info.getImageDataAddress(0, salvo, dataId), info.getImageDataSize(0, salvo, dataId)), salvo, dataId);
	}

	private IFrameExtractor.IEchoData hEcho(int salvo, int dataId) {
		return extractor.extractHEchoData(view(info.getHEchoDataAddress(0, salvo, dataId), info.getHEchoDataSize(0, salvo, dataId)), salvo, dataId);
	}

	private IFrameExtractor.IEchoData vEcho(int salvo, int dataId) {
		return extractor.extractVEchoData(view(info.getVEchoDataAddress(0, salvo, dataId), info.getVEchoDataSize(0, salvo, dataId)), salvo, dataId);
	}

	/**
	 * Builds salvo 0 with two timeslots. Each timeslot has data id 2 A-scans at factors 1 and 2,
	 * peaks on ids 2 and 5 and a saturation record. Salvo 1 follows with one A-scan, then a C-scan
	 * max for salvo 0, id 2. Values that add the timeslot tell the shots apart; peakValue tells
	 * the frames apart.
	 */
	private static byte[] standardFrame(int frameId, int peakValue) {
		// Sets setting id 3, flags 0x5, time 2.5 and five coder values, read back at indexes 0 to
		// 4.
		FrameBuilder builder = new FrameBuilder(frameId, 3).trigger(0x5, 2.5f, 10, -20, 30, 40, 50);
		for (int timeslot = 0; timeslot < 2; timeslot++) {
			// Each shot gets gains 1.5 + timeslot, 2 and 3. The last factor-1 sample is 4 +
			// timeslot, so it is 5 in shot 1.
			builder.shot(0, timeslot, 1.5f + timeslot, 2, 3)
					.ascan(2, 1, true, 100, 4, 1, -2, 3, 4 + timeslot).ascan(2, 2, true, 100, 4, 5, 6 + timeslot)
					.peak(2, 100, 107 + timeslot, true, false, peakValue + timeslot)
					.peak(5, 50, 40, true, true, 10)
					.saturation(0b101L, false, true, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false);
		}
		// Salvo 1 has one shot holding a factor-1 A-scan of data id 0 with samples 8 and 9.
		return builder.shot(1, 0, 0, 0, 0).ascan(0, 1, false, 0, 2, 8, 9)
				.max(0, 2).maxEntry(300, 12, true, false).maxEntry(0, 0, false, true).build();
	}

	@Test
	void standardFrame() {
		byte[] bytes = standardFrame(7, 900);
		IHeaderCharacteristics header = FrameCharacterizer.characterizeHeader(ByteBuffer.wrap(bytes), VERSION);
		assertEquals(7, header.getFrameId());
		assertEquals(3, header.getSettingId());
		assertEquals(0x5, header.getFlags());
		assertEquals(bytes.length, header.getFrameSize());
		// A version of 12 is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> FrameCharacterizer.characterizeHeader(ByteBuffer.wrap(bytes), 12));

		read(bytes);
		// The sizes of the acquisition information generators: two timeslots of 24 + A-scans
		// (14 + 8, 14 + 4) + peaks (16, 16) + saturation (4 + 8) + 2, a third with one A-scan; C-scan
		// 4 + 6 + 2 * 4; the frame aligned on 8.
		assertEquals(22 + 2 * (24 + 22 + 18 + 16 + 16 + 12 + 2) + (24 + 18 + 2), characteristics.getDataSlotSize());
		// The data slot starts at 70, right after the header as fmcStorageFrame also shows, so
		// here the value is 70 + 286 = 356.
		assertEquals(70 + characteristics.getDataSlotSize(), characteristics.getMaxSlotAddress());
		assertEquals(18, characteristics.getMaxSlotSize());
		assertEquals(0, bytes.length % 8);

		// Coder values come back in the order given, so index 1 is -20 and index 4 is 50.
		IFrameExtractor.ITrigger trigger = extractor.extractTrigger(view(info.getTriggerAddress(0), info.getTriggerSize(0)));
		assertEquals(5, trigger.getCoderCount());
		assertEquals(-20, trigger.getCoderValue(1));
		assertEquals(50, trigger.getCoderValue(4));
		assertEquals(2.5f, trigger.getTime());

		// Salvo 0 holds two shots with data ids 2 and 5; salvo 1 holds only id 0 and has no echo
		// or image blocks.
		assertEquals(Set.of(0, 1), info.getSalvoIds());
		assertEquals(2, info.getShotCount(0));
		assertEquals(Set.of(2, 5), info.getDataIds(0));
		assertEquals(Set.of(0), info.getDataIds(1));
		assertFalse(info.hasHEchoData(1, 0) || info.hasImageData(1, 0));
		// Gains of salvo 0, shot 0: 1.5 + 0 analog and 3 for the second numeric gain.
		IFrameExtractor.IGain gain = extractor.extractGain(view(info.getGainAddress(0, 0), info.getGainSize(0, 0)), 0);
		assertEquals(1.5f, gain.getGainAna());
		assertEquals(3f, gain.getGainNum2());

		// A-scans per gate and compression factor
		assertTrue(info.hasSignalData(0, 2));
		// Data id 5 carries only a peak, so it has no signal.
		assertFalse(info.hasSignalData(0, 5));
		assertEquals(Set.of(1, 2), info.getSignalCompressionFactors(0, 2));
		// The indexes are salvo, data id, factor and shot. Shot 1 at factor 1 holds 1, -2, 3 and
		// 5.
		IFrameExtractor.ICurveData ascan = extractor.extractSignalData(view(info.getSignalDataAddress(0, 0, 2, 1, 1), info.getSignalDataSize(0, 0, 2, 1, 1)), 0, 2, 1, 1);
		assertEquals(4, ascan.getSampleCount());
		assertEquals(-2f, ascan.getValue(1));
		assertEquals(5f, ascan.getValue(3));
		// Factor 2 of shot 1 holds two samples, 5 and 6 + 1 = 7.
		ascan = extractor.extractSignalData(view(info.getSignalDataAddress(0, 0, 2, 2, 1), info.getSignalDataSize(0, 0, 2, 2, 1)), 0, 2, 2, 1);
		assertEquals(2, ascan.getSampleCount());
		assertEquals(7f, ascan.getValue(1));
		// Salvo 1, data id 0, factor 1, shot 0: samples 8 and 9.
		ascan = extractor.extractSignalData(view(info.getSignalDataAddress(0, 1, 0, 1, 0), info.getSignalDataSize(0, 1, 0, 1, 0)), 1, 0, 1, 0);
		assertEquals(9f, ascan.getValue(1));

		// Peaks: the sample index counts from the gate start; a peak before its gate start is invalid
		assertTrue(info.hasPeakData(0, 2) && info.hasPeakData(0, 5));
		// In shot 1 the id 2 peak sits at 107 + 1 = 108 and its gate starts at 100, giving index
		// 8. Its value is 900 + 1.
		IFrameExtractor.IPeakData peak = extractor.extractPeakData(view(info.getPeakDataAddress(0, 0, 2, 1), info.getPeakDataSize(0, 0, 2, 1)), 0, 2, 1);
		assertTrue(peak.isValid());
		assertEquals(8, peak.getSampleIndex());
		assertEquals(901f, peak.getValue());
		// In shot 0, id 5 sits at 40, before its gate start of 50, so the peak reads as invalid
		// and with synchro loss.
		peak = extractor.extractPeakData(view(info.getPeakDataAddress(0, 0, 5, 0), info.getPeakDataSize(0, 0, 5, 0)), 0, 5, 0);
		assertFalse(peak.isValid());
		assertTrue(peak.isSynchroLoss());

		// C-scan max entries
		assertEquals(Set.of(2), characteristics.getMaxGateIds(0));
		// The two max entries come back in order: 300 at index 12 and valid, then an empty entry
		// that is invalid with synchro loss.
		IFrameExtractor.IEchoData max = extractor.extractPeakEchoData(view(info.getPeakEchoDataAddress(0, 0, 2), info.getPeakEchoDataSize(0, 0, 2)), 0, 2);
		assertEquals(2, max.getPeakCount());
		assertEquals(300f, max.getValue(0));
		assertEquals(12, max.getSampleIndex(0));
		assertTrue(max.isValid(0));
		assertFalse(max.isValid(1));
		assertTrue(max.isSynchroLoss(1));

		// Saturations, under the digitization data id 32
		assertTrue(info.hasChannelSaturationData(0, 32) && info.hasSampleSaturationData(0, 32));
		// Saturation is found only under id 32 of salvo 0; salvo 1 has none.
		assertFalse(info.hasChannelSaturationData(0, 2) || info.hasChannelSaturationData(1, 32));
		// The channel bits 0b101, read over 64 channels, set channels 0 and 2 and clear channel 1.
		IFrameExtractor.IChannelSaturationData channels = extractor.extractChannelSaturationData(view(info.getChannelSaturationDataAddress(0, 0, 32, 1), info.getChannelSaturationDataSize(0, 0, 32, 1)), 0, 32, 1);
		assertEquals(64, channels.getChannelCount());
		assertTrue(channels.getSaturation(0) && channels.getSaturation(2));
		assertFalse(channels.getSaturation(1));
		// The 17 sample flags read back by position: true at 1 and 9, false at 16.
		IFrameExtractor.ISampleSaturationData samples = extractor.extractSampleSaturationData(view(info.getSampleSaturationDataAddress(0, 0, 32, 1), info.getSampleSaturationDataSize(0, 0, 32, 1)), 0, 32, 1);
		assertEquals(17, samples.getSampleCount());
		assertTrue(samples.getSaturation(1) && samples.getSaturation(9));
		assertFalse(samples.getSaturation(16));
	}

	@Test
	void frameAtRingOffset() {
		// Both frames come from standardFrame and share one layout; they differ only in frame id
		// and in the peak value, 900 or 500.
		byte[] first = standardFrame(1, 900), second = standardFrame(2, 500);
		ByteBuffer ring = ByteBuffer.allocate(first.length + second.length).order(ByteOrder.LITTLE_ENDIAN);
		// The position goes back to 0 so that read() characterizes the first frame.
		ring.put(first).put(second).position(0);
		read(ring);
		ring.position(first.length);
		assertEquals(2, FrameCharacterizer.characterizeHeader(ring, VERSION).getFrameId());
		// characterizeHeader leaves the ring's position where it was.
		assertEquals(first.length, ring.position());
		// Only the Frame is refreshed; the characteristics, info and extractor stay as read()
		// built them.
		frame.setBuffer(ring);
		// The characteristics of the first frame read the second one, where the ring stands.
		IFrameExtractor.IPeakData peak = extractor.extractPeakData(view(info.getPeakDataAddress(0, 0, 2, 0), info.getPeakDataSize(0, 0, 2, 0)), 0, 2, 0);
		// Shot 0 of the second frame: the value is 500 + 0 and the index is 107 - 100 = 7.
		assertEquals(500f, peak.getValue());
		assertEquals(7, peak.getSampleIndex());
	}

	@Test
	void tfmFrame() {
		// Salvo 0 is a 3 x 2 image with pixels, three horizontal echoes and two vertical ones.
		// Salvo 1 is 2 x 2 with vertical echoes only.
		read(new FrameBuilder(1, 1)
				.tfm(0, 3, 2).floats(TFM_PIXELS, 0, 1, 2, 10, 11, 12)
				.echoes(TFM_HECHO, new float[] {5, 6, 7}, new int[] {1, 0, 1})
				.echoes(TFM_VECHO, new float[] {8, 9}, new int[] {2, 0})
				.tfm(1, 2, 2).echoes(TFM_VECHO, new float[] {3, 4}, new int[] {1, 1}).build());
		// One group of summands per tfm() call: the three blocks of the first salvo, then the
		// single block of the second.
		assertEquals(22 + (26 + 24 + 24 + 16 + 2) + (26 + 16 + 2), characteristics.getDataSlotSize());
		assertEquals(Set.of(0), info.getDataIds(0));
		assertEquals(1, info.getShotCount(0));

		assertEquals(3, image(0, 0).getColumnCount());
		assertEquals(2, image(0, 0).getRowCount());
		// Pixels run row by row, so column 2 of row 1 is entry 1 * 3 + 2 = 5, which holds 12.
		assertEquals(12f, image(0, 0).getValue(2, 1));
		assertEquals(1f, image(0, 0).getValue(1, 0));
		// Echo values and sample indexes come back in the order given to echoes().
		assertEquals(3, hEcho(0, 0).getPeakCount());
		assertEquals(7f, hEcho(0, 0).getValue(2));
		assertEquals(1, hEcho(0, 0).getSampleIndex(2));
		assertEquals(2, vEcho(0, 0).getPeakCount());
		assertEquals(8f, vEcho(0, 0).getValue(0));
		assertEquals(2, vEcho(0, 0).getSampleIndex(0));

		assertFalse(info.hasImageData(1, 0) || info.hasHEchoData(1, 0));
		assertEquals(4f, vEcho(1, 0).getValue(1));
	}

	@Test
	void atfmFrame() {
		// Pairs a 2 x 2 profile image and a two-sample profile curve with a 3 x 2 specimen image
		// and its echoes.
		read(new FrameBuilder(1, 1).atfm(0, 2, 2, 3, 2)
				.floats(ATFM_PROFILE_PIXELS, 1, 2, 3, 4).floats(ATFM_PROFILE_CURVE, 0.5f, 0.75f)
				.floats(ATFM_SPECIMEN_PIXELS, 10, 11, 12, 13, 14, 15)
				.echoes(ATFM_SPECIMEN_HECHO, new float[] {20, 21, 22}, new int[] {0, 1, 1})
				.echoes(ATFM_SPECIMEN_VECHO, new float[] {30, 31}, new int[] {2, 1}).build());
		// Profile blocks are read under data id 30 and specimen blocks under 29.
		assertEquals(Set.of(30, 29), info.getDataIds(0));

		assertEquals(2, image(0, 30).getColumnCount());
		// Row 1, column 0 of the 2-column profile is entry 2, which holds 3.
		assertEquals(3f, image(0, 30).getValue(0, 1));
		assertTrue(info.hasProfileData(0, 30));
		IFrameExtractor.ICurveData curve = extractor.extractProfileData(view(info.getProfileDataAddress(0, 0, 30), info.getProfileDataSize(0, 0, 30)), 0, 30);
		assertEquals(2, curve.getSampleCount());
		assertEquals(0.75f, curve.getValue(1));

		assertEquals(3, image(0, 29).getColumnCount());
		assertEquals(2, image(0, 29).getRowCount());
		// Row 1, column 1 of the 3-column specimen is entry 4, which holds 14.
		assertEquals(14f, image(0, 29).getValue(1, 1));
		// The profile carries an image and a curve but no echoes.
		assertFalse(info.hasHEchoData(0, 30));
		assertEquals(3, hEcho(0, 29).getPeakCount());
		assertEquals(22f, hEcho(0, 29).getValue(2));
		assertEquals(1, hEcho(0, 29).getSampleIndex(2));
		assertEquals(31f, vEcho(0, 29).getValue(1));
		assertEquals(1, vEcho(0, 29).getSampleIndex(1));
	}

	@Test
	void fmcStorageFrame() {
		// Salvo 0 gets two FMC shots of 3 samples: the first with channels 4 and 5, the second
		// with channel 4. A one-pixel TFM image follows.
		read(new FrameBuilder(1, 1)
				.fmcShot(0, 0, 3).channel(4, 1, 2, 3).channel(5, -1, -2, -3)
				.fmcShot(0, 1, 3).channel(4, 7, 8, 9)
				.tfm(0, 1, 1).floats(TFM_PIXELS, 1).build());
		// Storage layout: header, FMC slot, then data slot
		assertEquals(70, characteristics.getFmcDataSlotAddress());
		// The sum follows the builder calls: 22, then 20 per shot and 26 per channel, with two
		// channels in the first shot and one in the second, so 22 + 20 + 52 + 20 + 26 = 140.
		assertEquals(22 + 20 + 2 * 26 + 20 + 26, characteristics.getFmcDataSlotSize());
		assertEquals(70 + characteristics.getFmcDataSlotSize(), characteristics.getDataSlotAddress());
		// FMC shots and image shots are counted apart: two and one.
		assertEquals(2, characteristics.getFmcShotCount(0));
		assertEquals(1, info.getShotCount(0));

		assertTrue(info.hasChannelData(0, 0));
		assertEquals(2, info.getChannelCount(0, 0, 0));
		assertEquals(1, info.getChannelCount(0, 0, 1));
		// The last two indexes are the shot and the position within that shot, not the channel
		// number. Shot 0, position 1 is channel 5, so value 1 is -2.
		IFrameExtractor.ICurveData signal = extractor.extractChannelData(view(info.getChannelDataAddress(0, 0, 0, 0, 1), info.getChannelDataSize(0, 0, 0, 0, 1)), 0, 0, 0, 1);
		assertEquals(3, signal.getSampleCount());
		assertEquals(-2f, signal.getValue(1));
		// Shot 1, position 0 is channel 4, holding 7, 8 and 9.
		signal = extractor.extractChannelData(view(info.getChannelDataAddress(0, 0, 0, 1, 0), info.getChannelDataSize(0, 0, 0, 1, 0)), 0, 0, 1, 0);
		assertEquals(9f, signal.getValue(2));
		assertTrue(info.hasImageData(0, 0));
	}
}
