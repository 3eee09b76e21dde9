/*
 * Stand-in for the outside library fr.cea.impact.core (SecondDegreResolver): the real roots of
 * a*x^2 + b*x + c = 0.
 */
package fr.cea.impact.core.utils;

public class SecondDegreResolver
{
	private final int countOfRealSolution;
	private final double x1;
	private final double x2;

	public SecondDegreResolver(final double a, final double b, final double c)
	{
		final double delta = b * b - 4 * a * c;
		if (delta < 0)
		{
			countOfRealSolution = 0;
			x1 = x2 = Double.NaN;
		}
		else if (delta == 0)
		{
			countOfRealSolution = 1;
			x1 = x2 = -b / (2 * a);
		}
		else
		{
			countOfRealSolution = 2;
			x1 = (-b - Math.sqrt(delta)) / (2 * a);
			x2 = (-b + Math.sqrt(delta)) / (2 * a);
		}
	}

	public int getCountOfRealSolution()
	{
		return countOfRealSolution;
	}

	public double getX1()
	{
		return x1;
	}

	public double getX2()
	{
		return x2;
	}
}
