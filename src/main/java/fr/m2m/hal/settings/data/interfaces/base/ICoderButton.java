/*
 * Adds button behaviour on top of ICoderInput, so a button is configured like any other coder
 * input.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * A coder input wired to a button. A long press resets the listed inputs.
 */
public interface ICoderButton extends ICoderInput {
	ELongPressDuration getLongPressDuration();

	Set<ECoderInput> getCoderInputResetByLongPress();
}
