package fr.m2m.hal;

/**
 * The HAL.
 */
public interface IHAL {
	/**
	 * One data file to merge.
	 */
	interface IMergeInput {
	}

	/**
	 * What a merge did.
	 */
	interface IMergeResult {
	}
}
