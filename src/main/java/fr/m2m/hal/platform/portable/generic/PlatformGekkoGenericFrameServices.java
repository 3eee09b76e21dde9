/*
 * Opens recorded data files as frame sources, and concatenates or cuts them. A DataFile scans the
 * whole file once when built, reading each frame header to find the frame boundaries, and keeps
 * their offsets; frames are then read on demand, and the last one selected is cached with its info
 * and extractor in one shared Frame. mergeDataFiles builds a DataFile for each input only to check
 * it, then copies the raw bytes. generateNewDataFiles keeps the chosen frames and cuts every peak
 * file beside the data file to those same frames.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.IFrame;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.access.CaptureFrameExtractorFactory;
import fr.m2m.hal.access.CaptureFrameInfo;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Reads and rewrites the data files that a recording leaves.
 * <p>
 * A data file is the acquisition file saved by saveAcquisitionFile: the record file of the device,
 * its storage frames back to back, each as long as the frame size in its header (FrameCharacterizer
 * gives the layout). Frames are numbered from 0 in file order.
 * <p>
 * Its peak files are the data_peaks_&lt;salvo&gt;_&lt;data&gt;.bin files that finalizePeakRecording
 * writes beside it: a 20-byte header (int frame count, int shot count, float min, max and
 * reference value), then per frame one 8-byte record per shot (float time, float value), in native
 * byte order.
 */
public class PlatformGekkoGenericFrameServices {

	/**
	 * The frame version of every firmware (getFrameVersion()). A data file does not say which
	 * firmware recorded it.
	 */
	private static final int FRAME_VERSION = 11;

	private static final String PEAK_FILE_PREFIX = "data_peaks_";

	/**
	 * Two ints and three floats, 4 bytes each.
	 */
	private static final int PEAK_HEADER_SIZE = 20;

	public PlatformGekkoGenericFrameServices() {
	}

	/**
	 * A missing file, a frame cut short or a header that is not a frame header throws.
	 */
	public IFrameAccess openDataFile(File dataFile) throws IOException {
		// The constructor scans the whole file, so frame boundaries and every header are checked
		// here rather than on the first frame access.
		return new DataFile(dataFile);
	}

	/**
	 * Writes the frames of every input, in input order, to dstDataFile, which is created or
	 * overwritten. Every input is scanned whole before anything is written. Peak files are not
	 * merged.
	 */
	public IHAL.IMergeResult mergeDataFiles(File dstDataFile, Iterable<IHAL.IMergeInput> mergeInput) throws IOException {
		// Opening every input first checks all of them, so a bad input throws before dstDataFile
		// is created or truncated.
		List<DataFile> inputs = new ArrayList<>();
		for (IHAL.IMergeInput input : mergeInput) {
			inputs.add(new DataFile(input.getDataFile()));
		}
		int frameCount = 0;
		try (OutputStream out = new FileOutputStream(dstDataFile)) {
			for (DataFile input : inputs) {
				// Whole files are copied byte for byte; the scan has shown that each holds only
				// whole frames, so the output is their frames back to back.
				Files.copy(input.file.toPath(), out);
				frameCount += input.getFrameCount();
			}
		}
		// The lambda can only capture an effectively final variable, hence this copy of the
		// running count.
		int mergedFrameCount = frameCount;
		return () -> mergedFrameCount;
	}

	/**
	 * Rewrites dataFile and the peak files beside it with the frames of frameList only, in file
	 * order. A peak file keeps the listed frames that it holds. Returns false, changing nothing,
	 * when a listed frame is not in the data file.
	 */
	public boolean generateNewDataFiles(File dataFile, Set<Integer> frameList) throws IOException {
		DataFile data = new DataFile(dataFile);
		// Sorting puts the frames in file order whatever the set's order, and the set already
		// excludes duplicates: {5, 2} is written as frame 2, then frame 5.
		int[] frames = frameList.stream().mapToInt(Integer::intValue).sorted().toArray();
		// Once sorted, only the first and last indexes need checking. An empty set passes and
		// leaves an empty data file and peak files holding only their headers.
		if (frames.length > 0 && (frames[0] < 0 || frames[frames.length - 1] >= data.getFrameCount())) {
			return false;
		}
		File folder = dataFile.getAbsoluteFile().getParentFile();
		// Every peak file in the folder is cut, whatever salvo or data index its name carries.
		File[] peakFiles = folder.listFiles((dir, name) -> name.startsWith(PEAK_FILE_PREFIX) && name.endsWith(".bin"));
		List<byte[]> peakBytes = new ArrayList<>();
		// All peak files are cut in memory before anything is written, so a truncated peak file
		// throws while every file is still untouched.
		for (File peakFile : peakFiles) {
			peakBytes.add(cutPeakFile(peakFile, frames));
		}

		// The frames go to a temporary file in the same folder, which then replaces the data file,
		// so a failure while writing leaves the old data file in place.
		File newDataFile = File.createTempFile("data", ".tmp", folder);
		try (OutputStream out = new FileOutputStream(newDataFile)) {
			data.write(out, frames);
		}
		Files.move(newDataFile.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// peakBytes was filled in the order of peakFiles, so index i pairs each file with its own
		// cut.
		for (int i = 0; i < peakFiles.length; i++) {
			Files.write(peakFiles[i].toPath(), peakBytes.get(i));
		}
		return true;
	}

	/**
	 * The peak file with the records of the given frames only.
	 */
	private static byte[] cutPeakFile(File peakFile, int[] frames) throws IOException {
		byte[] bytes = Files.readAllBytes(peakFile.toPath());
		ByteBuffer peaks = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
		// The long factor keeps the product from overflowing int: 3 frames of 4 shots need 20 + 8
		// × 3 × 4 = 116 bytes.
		if (bytes.length < PEAK_HEADER_SIZE || bytes.length < PEAK_HEADER_SIZE + 8L * peaks.getInt(0) * peaks.getInt(4)) {
			throw new EOFException(peakFile + ": truncated peak file");
		}
		int frameCount = peaks.getInt(0), recordSize = 8 * peaks.getInt(4), keptCount = 0;
		// The cut cannot outgrow the original, since the kept indexes are distinct and each is
		// below the stored frame count.
		ByteBuffer cut = ByteBuffer.allocate(bytes.length).order(ByteOrder.nativeOrder());
		cut.put(bytes, 0, PEAK_HEADER_SIZE);
		for (int frameIndex : frames) {
			// Frames past the peak file's own count are skipped, so a peak file that holds fewer
			// frames than the data file keeps only the listed frames it has.
			if (frameIndex < frameCount) {
				// With 4 shots per frame a record is 32 bytes, so frame 2 starts at 20 + 2 × 32 =
				// 84.
				cut.put(bytes, PEAK_HEADER_SIZE + frameIndex * recordSize, recordSize);
				keptCount++;
			}
		}
		// Only the frame count changes; the shot count, min, max and reference value keep the
		// header's values.
		cut.putInt(0, keptCount);
		// Trims the buffer to the bytes actually written.
		return Arrays.copyOf(cut.array(), cut.position());
	}

	/**
	 * The frames of one data file, located when it is opened and read on demand.
	 */
	private static class DataFile implements IFrameAccess {

		private final File file;

		/**
		 * The start of each frame in the file, then the end of the last one.
		 */
		private final List<Long> frameOffsets = new ArrayList<>();

		/**
		 * One Frame serves every selection, so a frame returned earlier is re-pointed when another
		 * index is selected.
		 */
		private final Frame frame = new Frame();

		/**
		 * -1 matches no frame, so the first access always reads.
		 */
		private int frameIndex = -1;
		private IFrameInfo frameInfo;
		private IFrameExtractor frameExtractor;

		DataFile(File file) throws IOException {
			this.file = file;
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				long offset = 0, length = in.length();
				// For a 300-byte file of two 150-byte frames, the loop adds 0 and 150, and the
				// closing add after it adds 300.
				for (int frameSize; offset < length; offset += frameSize) {
					// Less than a header left counts as a frame cut short.
					frameSize = length - offset < FrameCharacterizer.HEADER_SIZE ? FrameCharacterizer.HEADER_SIZE : frameSize(in, offset);
					// A size below the header length is rejected: a size of 0 would never move the
					// offset forward.
					if (frameSize < FrameCharacterizer.HEADER_SIZE) {
						throw new IOException(file + ": frame " + frameOffsets.size() + " of " + frameSize + " bytes");
					}
					// A remnant shorter than a header was given HEADER_SIZE above, so it fails
					// here as a truncated frame.
					if (length - offset < frameSize) {
						throw new EOFException(file + ": frame " + frameOffsets.size() + " is truncated");
					}
					frameOffsets.add(offset);
				}
				// The end offset lets read and getFrameCount take each frame's size as the
				// difference of two neighbours.
				frameOffsets.add(offset);
			}
		}

		/**
		 * The frame size read from the header at offset, whose frame version is checked.
		 */
		private int frameSize(RandomAccessFile in, long offset) throws IOException {
			byte[] header = new byte[FrameCharacterizer.HEADER_SIZE];
			in.seek(offset);
			in.readFully(header);
			try {
				// The header is decoded little-endian against FRAME_VERSION; a decoding failure
				// (IllegalArgumentException) becomes an IOException naming the file and the frame
				// index.
				return FrameCharacterizer.characterizeHeader(ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN), FRAME_VERSION).getFrameSize();
			}
			catch (IllegalArgumentException e) {
				throw new IOException(file + ": frame " + frameOffsets.size() + ": " + e.getMessage(), e);
			}
		}

		private byte[] read(RandomAccessFile in, int frameIndex) throws IOException {
			// The size comes from the offset list, not from the header again; the cast holds
			// because each size was scanned as an int.
			byte[] bytes = new byte[(int) (frameOffsets.get(frameIndex + 1) - frameOffsets.get(frameIndex))];
			in.seek(frameOffsets.get(frameIndex));
			in.readFully(bytes);
			return bytes;
		}

		/**
		 * Indexes are not range-checked here, since generateNewDataFiles checks them before
		 * calling; the file is opened once for all frames.
		 */
		void write(OutputStream out, int[] frameIndexes) throws IOException {
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				for (int frameIndex : frameIndexes) {
					out.write(read(in, frameIndex));
				}
			}
		}

		/**
		 * Reads only when another index is asked: repeated calls for one frame reuse its buffer,
		 * info and extractor. Each new selection opens and closes the file.
		 */
		private void select(int frameIndex) throws IOException {
			if (frameIndex != this.frameIndex) {
				ByteBuffer buffer;
				try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
					buffer = ByteBuffer.wrap(read(in, frameIndex)).order(ByteOrder.LITTLE_ENDIAN);
				}
				// The info and the extractor are built from the same characteristics, so the three
				// getters agree for one index.
				IFrameCharacteristics frameCharacteristics = FrameCharacterizer.characterizeFrame(buffer, FRAME_VERSION);
				frameInfo = new CaptureFrameInfo(frameCharacteristics);
				frameExtractor = new CaptureFrameExtractorFactory(frameCharacteristics).create();
				frame.setBuffer(buffer);
				// The index is stored last, so if reading or characterizing throws, the next call
				// for that frame reads it again.
				this.frameIndex = frameIndex;
			}
		}

		/**
		 * The closing end offset makes the list one longer than the frame count.
		 */
		@Override
		public int getFrameCount() { return frameOffsets.size() - 1; }

		/**
		 * The Frame returned is shared: a later call with another index changes what it reads.
		 */
		@Override
		public IFrame getFrame(int frameIndex) throws IOException { select(frameIndex); return frame; }

		@Override
		public IFrameInfo getFrameInfo(int frameIndex) throws IOException { select(frameIndex); return frameInfo; }

		@Override
		public IFrameExtractor getFrameExtractor(int frameIndex) throws IOException { select(frameIndex); return frameExtractor; }
	}
}
