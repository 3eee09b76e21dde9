/*
 * Stand-in for the outside library fr.cea.impact.core (MapKey2): a map key made of two values,
 * equal when both values are equal.
 */
package fr.cea.impact.core;

import java.util.Objects;

public class MapKey2<A, B>
{
	private final A a;
	private final B b;

	public MapKey2(final A a, final B b)
	{
		this.a = a;
		this.b = b;
	}

	@Override
	public boolean equals(final Object o)
	{
		return o instanceof MapKey2 && Objects.equals(a, ((MapKey2<?, ?>) o).a) && Objects.equals(b, ((MapKey2<?, ?>) o).b);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(a, b);
	}
}
