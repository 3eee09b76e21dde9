/*
 * Stand-in for the outside library fr.cea.impact.core (LogSettings): console logging with keyed
 * conditional messages and a shared chronometer. Only the members that the HAL calls.
 */
package fr.cea.impact.core;

import java.util.HashSet;
import java.util.Set;

public class LogSettings
{
	/**
	 * Measures the time between start() and stop().
	 */
	public static class Chrono
	{
		private long startNs;
		private long stopNs;

		public void start()
		{
			startNs = System.nanoTime();
		}

		public void stop()
		{
			stopNs = System.nanoTime();
		}

		public String getDeltaMsStr(final String label)
		{
			return String.format("%s: %.3f ms", label, (stopNs - startNs) / 1e6);
		}
	}

	/** Shared chronometer. */
	public static final Chrono chrono = new Chrono();

	/** Keys whose conditional message has been printed since their last reset. */
	private static final Set<String> conditions = new HashSet<>();

	public static void printLn(final String message)
	{
		System.out.println(message);
	}

	/**
	 * Prints the calling method, as Class.method.
	 */
	public static void printLn()
	{
		final StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
		final String className = caller.getClassName();
		printLn(className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName());
	}

	/**
	 * Prints the message once until resetCond is called with the same key.
	 */
	public static synchronized void printLnCond(final String key, final String message)
	{
		if (conditions.add(key))
			printLn(key + ": " + message);
	}

	public static synchronized void resetCond(final String key)
	{
		conditions.remove(key);
	}
}
