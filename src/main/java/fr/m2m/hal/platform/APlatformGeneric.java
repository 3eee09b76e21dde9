/*
 * Shared base of the platforms. It stores only the temporary folder and declares what each
 * platform must supply: its identity, and opening, merging and filtering data files.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IHAL;
import fr.m2m.hal.access.IFrameAccess;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Base of the platforms: the folder of the temporary files. The platforms keep their own folder
 * under the HAL root.
 */
public abstract class APlatformGeneric {
	private final File tmpRoot;

	/**
	 * halRoot is accepted but not kept here; only tmpRoot is stored.
	 */
	protected APlatformGeneric(File halRoot, File tmpRoot) {
		this.tmpRoot = tmpRoot;
	}

	public File getTmpRootFile() { return tmpRoot; }

	/**
	 * Free space (bytes) where the temporary files are written.
	 */
	public long getStorageFreeSpace() { return tmpRoot.getUsableSpace(); }

	public abstract EnumPlatform getPlatform();

	/**
	 * Read access to the frames of a data file.
	 */
	public abstract IFrameAccess openDataFile(File dataFile) throws IOException;

	/**
	 * Writes one data file from several.
	 */
	public abstract IHAL.IMergeResult mergeDataFiles(File dstDataFile, Iterable<IHAL.IMergeInput> mergeInput) throws IOException;

	/**
	 * Rewrites a data file and its peak files, keeping only the listed frames.
	 */
	public abstract boolean generateNewDataFiles(File dataFile, Set<Integer> frameList) throws IOException;
}
