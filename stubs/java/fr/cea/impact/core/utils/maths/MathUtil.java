/*
 * Stand-in for the outside library fr.cea.impact.core (MathUtil): the index sequence 0..n-1.
 */
package fr.cea.impact.core.utils.maths;

import java.util.stream.IntStream;

public class MathUtil
{
	public static int[] count(final int n)
	{
		return IntStream.range(0, n).toArray();
	}
}
