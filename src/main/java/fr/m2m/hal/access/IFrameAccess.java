/*
 * A frame is read in three steps with the same index: getFrameInfo locates a block, getFrame gives
 * a view of it, and getFrameExtractor decodes that view.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.IFrame;

import java.io.IOException;

/**
 * Read access to the frames of a data file, numbered from 0 in file order. Each frame comes with
 * its own IFrameInfo and IFrameExtractor, since the settings may change from one frame to the
 * next; the frame index parameters of that IFrameInfo are ignored. Like a locked frame, the IFrame
 * is one object, re-pointed at the frame last asked for.
 */
public interface IFrameAccess {

	public int getFrameCount();

	/**
	 * Returns the shared IFrame, so a reference kept from an earlier call now reads this frame.
	 */
	public IFrame getFrame(int frameIndex) throws IOException;

	public IFrameInfo getFrameInfo(int frameIndex) throws IOException;

	public IFrameExtractor getFrameExtractor(int frameIndex) throws IOException;
}
