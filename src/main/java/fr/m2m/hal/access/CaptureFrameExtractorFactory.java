/*
 * Hands out a new CaptureFrameExtractor on each create call, and all of them are built over the
 * one frame characteristics object passed to the constructor.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

/**
 * Gives each consumer its own extractor over the same frame characteristics, since an extractor
 * reuses its view objects from one call to the next.
 */
public class CaptureFrameExtractorFactory {

	private final IFrameCharacteristics frameCharacteristics;

	public CaptureFrameExtractorFactory(IFrameCharacteristics frameCharacteristics) {
		this.frameCharacteristics = frameCharacteristics;
	}

	/**
	 * Nothing is cached, so no two callers share an extractor.
	 */
	public IFrameExtractor create() {
		return new CaptureFrameExtractor(frameCharacteristics);
	}
}
