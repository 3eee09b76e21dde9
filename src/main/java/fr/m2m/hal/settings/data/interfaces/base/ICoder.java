package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Configuration of the coder inputs.
 */
public interface ICoder {
	/** The input's configuration, or null to leave it unset. */
	ICoderInput getCoderInput(ECoderInput input);
}
