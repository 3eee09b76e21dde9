/*
 * Maps each coder input kind to its configuration in an EnumMap.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ECoderInput;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderInput;

import java.util.EnumMap;
import java.util.Map;

/**
 * Configuration of the coder inputs; an input with none is left unset.
 */
public class Coder implements ICoder {
	public final Map<ECoderInput, ICoderInput> coderInputs = new EnumMap<>(ECoderInput.class);

	/**
	 * Returns null for an input that was never put in the map.
	 */
	@Override public ICoderInput getCoderInput(final ECoderInput input) { return coderInputs.get(input); }
}
