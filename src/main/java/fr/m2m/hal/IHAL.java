/*
 * Merge types: each input names one data file, and the result counts the frames written to the
 * destination.
 */
package fr.m2m.hal;

import java.io.File;

/**
 * The HAL.
 */
public interface IHAL {
	/**
	 * One data file to merge, all its frames in file order.
	 */
	interface IMergeInput {
		File getDataFile();
	}

	/**
	 * What a merge did.
	 */
	interface IMergeResult {
		/**
		 * The frames written to the destination data file, all inputs together.
		 */
		int getFrameCount();
	}
}
