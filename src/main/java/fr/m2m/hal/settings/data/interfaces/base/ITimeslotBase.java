/*
 * Both sets hold logical channel numbers, which the transducer's channel mapping turns into
 * physical ones.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * One shot of a salvo: the logical channels that emit and receive.
 */
public interface ITimeslotBase {
	Set<Integer> getEmissionActiveChannels();

	Set<Integer> getReceptionActiveChannels();
}
