/*
 * Plain constants, read through ITrigger.getType to tell which of the trigger's fields apply.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * What starts each acquisition: free running, the soft timer, or a step of coder input 1 to 3.
 */
public enum ETriggerType {
	CONTINUE,
	TIMER,
	CODER_INPUT_1,
	CODER_INPUT_2,
	CODER_INPUT_3,
}
