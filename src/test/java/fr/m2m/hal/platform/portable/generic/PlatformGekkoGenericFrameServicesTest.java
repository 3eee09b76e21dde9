/*
 * Tests the generic platform's data-file services on files of FrameBuilder frames laid end to end.
 * It covers opening, merging in input order, and keeping chosen frames together with their
 * peak-file records. It also checks that missing, truncated or wrong-version files are refused.
 * peakValues reads each frame's peak through its frame info, a buffer view and the extractor, so a
 * file is checked by the sequence of peak values it yields.
 */
package fr.m2m.hal.platform.portable.generic;

import static org.junit.jupiter.api.Assertions.*;

import fr.m2m.hal.IHAL;
import fr.m2m.hal.access.FrameBuilder;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameInfo;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data files of frames built byte by byte, each frame with one peak (salvo 0, gate 2) whose value
 * tells the frames apart.
 */
class PlatformGekkoGenericFrameServicesTest {

	@TempDir
	File dir;

	private final PlatformGekkoGenericFrameServices services = new PlatformGekkoGenericFrameServices();

	private static byte[] frame(int peakValue) {
		// The peak value is also the frame id, and every frame has the same layout and therefore
		// the same size.
		return new FrameBuilder(peakValue, 1).shot(0, 0, 1, 1, 1).peak(2, 100, 110, true, false, peakValue).build();
	}

	private File dataFile(String name, int... peakValues) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int peakValue : peakValues) {
			bytes.write(frame(peakValue));
		}
		return Files.write(new File(dir, name).toPath(), bytes.toByteArray()).toFile();
	}

	private static int[] peakValues(IFrameAccess access) throws IOException {
		int[] values = new int[access.getFrameCount()];
		for (int i = 0; i < values.length; i++) {
			IFrameInfo info = access.getFrameInfo(i);
			// The view covers only the peak block that the frame info locates.
			ByteBuffer view = access.getFrame(i).getBufferView(info.getPeakDataAddress(i, 0, 2, 0), info.getPeakDataSize(i, 0, 2, 0));
			values[i] = (int) access.getFrameExtractor(i).extractPeakData(view, 0, 2, 0).getValue();
		}
		return values;
	}

	@Test
	void openDataFile() throws IOException {
		assertArrayEquals(new int[] { 100, 200, 300 }, peakValues(services.openDataFile(dataFile("acq.bin", 100, 200, 300))));

		// A lossless frame: addresses count from the ring position at setBuffer time
		byte[] bytes = frame(400);
		Frame frame = new Frame();
		// The frame lies 8 bytes into the buffer and the position is 8 at setBuffer, so view
		// offset 4 reads the id 400: offsets count from that position.
		frame.setBuffer(ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).position(8).put(bytes).position(8));
		assertEquals(400, frame.getBufferView(0, 70).getInt(4));
	}

	@Test
	void mergeDataFiles() throws IOException {
		File first = dataFile("a.bin", 1, 2, 3), second = dataFile("b.bin", 4, 5), merged = new File(dir, "merged.bin");
		// Each merge input is a lambda that returns its file.
		List<IHAL.IMergeInput> inputs = List.of(() -> first, () -> second);
		assertEquals(5, services.mergeDataFiles(merged, inputs).getFrameCount());
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, peakValues(services.openDataFile(merged)));
	}

	@Test
	void generateNewDataFiles() throws IOException {
		File data = dataFile("acq.bin", 100, 200, 300);
		// Peak file of 3 frames of 2 shots, the time of each record being its frame and shot
		ByteBuffer peaks = ByteBuffer.allocate(20 + 3 * 16).order(ByteOrder.nativeOrder()).putInt(3).putInt(2).putFloat(-1).putFloat(1).putFloat(0);
		for (int record = 0; record < 6; record++) {
			peaks.putFloat(record).putFloat(10 * record);
		}
		File peakFile = Files.write(new File(dir, "data_peaks_0_2.bin").toPath(), peaks.array()).toFile();

		// Index 3 lies outside the three frames, so the call returns false and the file is left as
		// it was.
		assertFalse(services.generateNewDataFiles(data, Set.of(0, 3)));
		assertEquals(3, services.openDataFile(data).getFrameCount());

		// Set order does not matter: frames 0 and 2 are kept in file order.
		assertTrue(services.generateNewDataFiles(data, Set.of(2, 0)));
		assertArrayEquals(new int[] { 100, 300 }, peakValues(services.openDataFile(data)));
		peaks = ByteBuffer.wrap(Files.readAllBytes(peakFile.toPath())).order(ByteOrder.nativeOrder());
		assertEquals(20 + 2 * 16, peaks.capacity());
		assertEquals(2, peaks.getInt(0));
		assertEquals(2, peaks.getInt(4));
		float[] times = new float[4];
		for (int record = 0; record < 4; record++) {
			times[record] = peaks.getFloat(20 + 8 * record);
		}
		// Frames 0 and 2 keep records 0, 1 and 4, 5, and the last value is 10 x 5 = 50.
		assertArrayEquals(new float[] { 0, 1, 4, 5 }, times);
		assertEquals(50f, peaks.getFloat(20 + 8 * 3 + 4));
	}

	@Test
	void badDataFiles() throws IOException {
		assertThrows(IOException.class, () -> services.openDataFile(new File(dir, "missing.bin")));
		byte[] bytes = Files.readAllBytes(dataFile("acq.bin", 100, 200).toPath());
		// Dropping 3 bytes leaves the last frame incomplete.
		File truncated = Files.write(new File(dir, "truncated.bin").toPath(), Arrays.copyOf(bytes, bytes.length - 3)).toFile();
		assertThrows(EOFException.class, () -> services.openDataFile(truncated));
		// Both frames have the same size, so half the file is exactly one frame and the extra 20
		// bytes are a partial header of the second.
		File shortHeader = Files.write(new File(dir, "short.bin").toPath(), Arrays.copyOf(bytes, bytes.length / 2 + 20)).toFile();
		assertThrows(EOFException.class, () -> services.openDataFile(shortHeader));
		assertThrows(EOFException.class, () -> services.mergeDataFiles(new File(dir, "merged.bin"), List.of(() -> truncated)));
		// A failed merge leaves no output file.
		assertFalse(new File(dir, "merged.bin").exists());
		// Byte 0 is the low byte of the version short, 11; writing 12 gives another version.
		bytes[0] = 12;
		File otherVersion = Files.write(new File(dir, "version.bin").toPath(), bytes).toFile();
		assertThrows(IOException.class, () -> services.openDataFile(otherVersion));
	}
}
