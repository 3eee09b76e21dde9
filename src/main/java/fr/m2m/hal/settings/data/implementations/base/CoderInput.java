/*
 * Mutable holder of one coder input's detection mode, inversion and filter bounds, read through
 * ICoderInput.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ECoderTopDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.ICoderInput;

/**
 * Configuration of one coder input.
 */
public class CoderInput implements ICoderInput {
	/**
	 * Defaults to quadrature detection; the flags start false and both filter bounds at 0 until a
	 * builder sets them.
	 */
	public ECoderTopDetectionMode topDetectionMode = ECoderTopDetectionMode.QUADRATURE;
	public boolean isInverted;
	public boolean isFiltered;
	public int filterMin;
	public int filterMax;

	@Override public ECoderTopDetectionMode getTopDetectionMode() { return topDetectionMode; }
	@Override public boolean isInverted() { return isInverted; }
	@Override public boolean isFiltered() { return isFiltered; }
	@Override public int getFilterMin() { return filterMin; }
	@Override public int getFilterMax() { return filterMax; }
}
