/*
 * Checks FIR coefficients by their frequency response. gain evaluates the filter's discrete-time
 * Fourier transform at one frequency and applies the coefficient scaling. Each test then compares
 * the responses or taps of computed filters.
 */
package fr.m2m.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.tools.FiltreFIRUtil.FIRCoeff;
import org.junit.jupiter.api.Test;

class FiltreFIRUtilTest
{
	/** Gain of the scaled filter at the frequency f (MHz) for the sampling frequency fs (MHz). */
	private static double gain(final FIRCoeff fir, final double f, final double fs)
	{
		// H(f) = Σ c[n] e^(−j 2π f n / fs), and re and im collect its real and imaginary parts.
		double re = 0, im = 0;
		for (int n = 0; n < fir.coeff.length; n++)
		{
			re += fir.coeff[n] * Math.cos(2 * Math.PI * f / fs * n);
			im -= fir.coeff[n] * Math.sin(2 * Math.PI * f / fs * n);
		}
		// Taps peak at 127, so multiplying by firMultCoeff / 32767 gives unit gain at the band
		// centre, as the test below asserts.
		return Math.hypot(re, im) * fir.firMultCoeff / 32767;
	}

	@Test
	void bandPassHas64SymmetricTapsScaledTo127WithUnitGainAtTheBandCentre()
	{
		final FIRCoeff fir = FiltreFIRUtil.computeCoeffsFir(2.5, 10, 100, false, 0, 0, 0, 0, 0);
		assertEquals(64, fir.coeff.length);
		double max = 0;
		// The taps are symmetric about tap 32 for k from 1 to 31, and tap 0 has no partner.
		for (int k = 1; k < 32; k++)
			assertEquals(fir.coeff[32 - k], fir.coeff[32 + k], 1e-9);
		for (double c : fir.coeff)
			max = Math.max(max, Math.abs(c));
		assertEquals(127, max, 1e-9);
		// 6.25 MHz is the mean of 2.5 and 10, and the band edges sit near half amplitude.
		assertEquals(1.0, gain(fir, 6.25, 100), 0.05);
		assertEquals(0.5, gain(fir, 2.5, 100), 0.1);
		assertEquals(0.5, gain(fir, 10, 100), 0.1);
		assertTrue(gain(fir, 0, 100) < 0.1);
		assertTrue(gain(fir, 40, 100) < 0.1);
	}

	@Test
	void singleFrequencyFormUsesTheBandFromHalfToTwiceTheFrequency()
	{
		assertArrayEquals(new double[] { 2.5, 10 }, FiltreFIRUtil.computeDefaultFIRFreqMinMax(5), 0);
		final FIRCoeff single = FiltreFIRUtil.computeCoeffsFir(5, 100, true, 0.5, 0.5, 0, 0, 0);
		final FIRCoeff band = FiltreFIRUtil.computeCoeffsFir(2.5, 10, 100, true, 0.5, 0.5, 0, 0, 0);
		assertArrayEquals(band.coeff, single.coeff, 0);
		assertEquals(band.firMultCoeff, single.firMultCoeff);
	}

	@Test
	void windowTapersTheEdgeTaps()
	{
		final FIRCoeff plain = FiltreFIRUtil.computeCoeffsFir(2.5, 10, 100, false, 0, 0, 0, 0, 0);
		final FIRCoeff hann = FiltreFIRUtil.computeCoeffsFir(2.5, 10, 100, true, 0.5, 0.5, 0, 0, 0);
		// With window coefficients 0.5, 0.5 the first tap drops to 0, and the stop-band gain at 40
		// MHz falls more than a hundredfold.
		assertEquals(0, hann.coeff[0], 1e-9);
		assertTrue(Math.abs(plain.coeff[0]) > 1);
		assertTrue(gain(hann, 40, 100) < gain(plain, 40, 100) / 100);
	}
}
