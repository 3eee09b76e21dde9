/*
 * Computes 64-tap FIR filter coefficients, together with an integer multiplier, either as a fixed
 * table or from an ideal band-pass response. The public band-pass entry points fix the tap count
 * at NB_COEFF_FIR and delegate to computeCoeffs_FIR_bande. That method logs the band, builds a
 * truncated sinc series, normalizes it to unit gain at the band centre, can apply a generalized
 * cosine window, and rescales so the largest tap magnitude is 127. The single-frequency overload
 * first widens its frequency into a band from half to double that value.
 */
package fr.m2m.tools;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import fr.cea.impact.core.LogSettings;

public class FiltreFIRUtil
{
	/**
	 * Pairs a coefficient array with firMultCoeff; the computed variants derive firMultCoeff from
	 * 32767 divided by the factor used to scale the taps to 127.
	 */
	public static class FIRCoeff
	{
		public double[] coeff;
		public int firMultCoeff;

		public FIRCoeff(final double[] coeff, final int firMultCoeff)
		{
			this.coeff = coeff;
			this.firMultCoeff = firMultCoeff;
		}
	}

	/**
	 * Even tap count, so the sinc centre (dn = 0) falls on index 32.
	 */
	private static final int NB_COEFF_FIR = 64;

	/**
	 * Takes no input and logs nothing; the array literal gives each caller a new 64-entry array,
	 * returned with a fixed multiplier of 130.
	 */
	public static FIRCoeff computeCoeffsFir_Mono100Mhz()
	{
		final double coeff[] = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0, -5, -2, 60, 127, 
			77, -4, -12, 1, 1, 0, 0, 0, 
			0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0, 0, 0, 0, 0, };
		return new FIRCoeff(coeff,130);
	}

	/**
	 * Example: frequenceUtil 5 becomes the band 2.5 to 10 via computeDefaultFIRFreqMinMax.
	 */
	public static FIRCoeff computeCoeffsFir(final double frequenceUtil, final double frequenceEch, final boolean fenetrageAppliqué, final double a0, final double a1, final double a2, final double a3, final double a4)
	{
		return computeCoeffs_FIR_bande(frequenceUtil,frequenceEch,NB_COEFF_FIR,fenetrageAppliqué,a0,a1,a2,a3,a4);
	}
	
	public static FIRCoeff computeCoeffsFir(final double frequenceUtilMin, final double frequenceUtilMax, final double frequenceEch, final boolean fenetrageAppliqué, final double a0, final double a1, final double a2, final double a3, final double a4)
	{
		return computeCoeffs_FIR_bande(frequenceUtilMin,frequenceUtilMax,frequenceEch,NB_COEFF_FIR,fenetrageAppliqué,a0,a1,a2,a3,a4);
	}

	private static FIRCoeff computeCoeffs_FIR_bas(final double freq, final double freqNum, final int N)
	{
		LogSettings.printLn("---------------------------------------------------");
		LogSettings.printLn("FIR informations:");
		LogSettings.printLn();
		LogSettings.printLn("FIR type = LP");
		LogSettings.printLn("FIR high frequency = "+freq+" MHz");
		LogSettings.printLn("---------------------------------------------------");
		
		final double[] coeffs = new double[N];
		double somme = 0;
		int n,dn;
		// Cut-off in radians per sample; only the ratio matters, so freq and freqNum just need the
		// same units.
		final double Omeg = 2 * PI * freq/freqNum;
		// Calcul de la suite de Fourier
		for (n = 0, dn = -N/2; n < N; n++, dn++)
		{
			final double coeff;

			// At the centre tap dn is 0, so the division is skipped and the limit of
			// sin(dn*Omeg)/dn, which is Omeg, is used instead.
			if (n != N/2)
				coeff = sin(dn * Omeg) / dn;
			else
				coeff = Omeg;
			coeffs[n] = coeff;

			somme += coeff;
		}
		// somme is the DC gain; dividing by its absolute value makes the taps sum to plus or minus
		// 1 before the scaling to 127.
		somme = Math.abs(somme);
		
		// Normalisation
		double maxCoeff = 0;
		for (n = coeffs.length; --n >= 0;)
		{
			coeffs[n] = coeffs[n] / somme;
			maxCoeff = Math.max(maxCoeff,Math.abs(coeffs[n]));
		}
		
		// Mise à l'échelle sur 127
		final double coeffMulti = 127.0 / maxCoeff;
		for (int i = 0; i < N; i++)
			coeffs[i] = coeffs[i] * coeffMulti;
		
		// Déduction de fir_mult_coeff avec le compromis 32767/127
		final int fir_mult_coeff = (int) (32767/coeffMulti - 1);
		
		return new FIRCoeff(coeffs,fir_mult_coeff);
	}
	
	/**
	 * Example: 5 gives {2.5, 10}; index 0 is the lower bound and index 1 the upper bound.
	 */
	public static double[] computeDefaultFIRFreqMinMax(final double transducerCentralFrequency)
	{
		final double freqMinMax[] = new double[2];
		freqMinMax[0] = transducerCentralFrequency / 2;
		freqMinMax[1] = transducerCentralFrequency * 2;
		return freqMinMax;
	}

	private static FIRCoeff computeCoeffs_FIR_bande(final double freq, final double freqNum, final int N, final boolean fenetrageAppliqué, final double a0, final double a1, final double a2, final double a3, final double a4)
	{
		final double freqMinMax[] = computeDefaultFIRFreqMinMax(freq);
		return computeCoeffs_FIR_bande(freqMinMax[0], freqMinMax[1], freqNum, N, fenetrageAppliqué, a0, a1, a2, a3, a4);
	}
	
	private static FIRCoeff computeCoeffs_FIR_bande(final double freqMin, final double freqMax, double freqNum, final int N, final boolean fenetrageAppliqué, final double a0, final double a1, final double a2, final double a3, final double a4)
	{
		LogSettings.printLn("---------------------------------------------------");
		LogSettings.printLn("FIR informations:");
		LogSettings.printLn();
		LogSettings.printLn("FIR type = BP");
		LogSettings.printLn("FIR low frequency = "+freqMin+" MHz");
		LogSettings.printLn("FIR high frequency = "+freqMax+" MHz");
		LogSettings.printLn("---------------------------------------------------");
		
		final double[] coeffs = new double[N];
		int n,dn;
		// All three frequencies get the same factor, so Omeg1, Omeg2 and the phase a keep the same
		// ratios as the caller's values.
		double freq1 = freqMin * 1000000;
		double freq2 = freqMax * 1000000;
		freqNum = freqNum * 1000000;
		final double Omeg1,Omeg2;
		
		Omeg1 = 2*PI*freq1/freqNum;
		Omeg2 = 2*PI*freq2/freqNum;
		double a = 0;
		double real = 0;
		double imag = 0;
		// Calcul de la suite de Fourier
		for (n = 0, dn = -N/2; n < N; n++, dn++)
		{
			final double coeff;

			if (n != N/2)
				coeff = (sin(dn * Omeg2) - sin(dn * Omeg1))/dn;
			else
				coeff = Omeg2-Omeg1;
			coeffs[n] = coeff;
			// a is minus n times 2*PI times the mid-band frequency (freq1+freq2)/2 over freqNum,
			// so real and imag accumulate the filter's complex response at the band centre; sum is
			// its magnitude.
			a = - PI*n*(freq1+freq2)/freqNum;
			real += coeff * cos(a);
			imag += coeff * sin(a);
		}
		
		final double sum = Math.sqrt((real*real) + (imag*imag));
		
		// Normalisation
		double maxCoeff = 0;
		for (n = coeffs.length; --n >= 0;)
		{
			coeffs[n] = coeffs[n] / sum;
			// The window is applied after normalization, so the centre gain is exactly 1 only when
			// fenetrageAppliqué is false; n/(N-1) runs from 0 to 1 across the taps.
			if (fenetrageAppliqué)
			{
				// Fenêtre de type cosinus généralisé (coefficients a0..a4)
				coeffs[n] = coeffs[n] * (a0-a1 * cos(2*PI*n/(N-1)) + a2 * cos(4*PI*n/(N-1)) - a3 * cos(6*PI*n/(N-1)) + a4 * cos(8*PI*n/(N-1)) );
			}
			maxCoeff = Math.max(maxCoeff,Math.abs(coeffs[n]));
		}

		// Mise à l'échelle sur 127
		double coeffMulti = 127 / maxCoeff;
		
		for (n = 0; n < N; n++)
			coeffs[n] = coeffs[n] * coeffMulti;
	
		
		// Déduction de fir_mult_coeff avec le compromis 32767/127
		final int fir_mult_coeff = (int)(32767/coeffMulti - 0.5);
		
		return new FIRCoeff(coeffs,fir_mult_coeff);
	}

	/**
	 * Builds a moving average over one signal period. Example: freqNum 100 and freq 5 give periode
	 * 20, so for N = 64 taps 44 to 63 hold 0.05 and the earlier taps stay 0.
	 */
	private double[] computeCoeffs_enveloppe(final double freq, final double freqNum, final int N)
	{
		final double[] coeffs = new double[N];
		
		// Moyenne glissante sur une période
		final int periode = (int) (freqNum/freq);
		final double coeff = 1/(double)periode;
		int n = N - periode - 1;
		while (--n >= 0)
			coeffs[n] = 0;
		for (int i = N - periode; i < N; i++)
			coeffs[i] = coeff;
		
		return coeffs;
	}
}
