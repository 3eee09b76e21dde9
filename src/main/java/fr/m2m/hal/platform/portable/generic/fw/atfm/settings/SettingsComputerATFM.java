/*
 * Turns the ATFM imaging settings into the firmware's static parameters, interpolation tables,
 * frame sizes and profile block. preComputeSettings derives the grid sizes and the shot block size
 * from the two zones alone, so frames can be sized without an instance; computeSettings repeats
 * it, then writes every value through the writer and keeps the signal sample count. An instance
 * holds only the writer and that count.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes the settings of the ATFM firmware that follow from the imaging geometry, and writes them
 * through the writer's static settings (IStaticSettingsWritter) and profile block
 * (IProfileSettingsWritter).
 * <p>
 * The firmware acquires the full matrix (one timeslot per active emission channel, each received
 * on every active reception channel: the elements), computes a TFM image of the couplant (water)
 * zone, takes the surface profile from it, then computes the TFM image of the material zone below
 * that surface. Each image is computed on a raw grid of a zone's pixel counts, then interpolated by
 * the zone's factors: raw N pixels along an axis with factor f give (N - 1) f + 1 interpolated
 * pixels, the raw ones included (the water_length_* and material_length_* of
 * SettingsATFMInformation, x along the array and z in depth). The frame holds the interpolated
 * images: the profile (couplant) image, its curve, the specimen (material) image and its echoes.
 * <p>
 * With fs the sampling frequency (MHz), fp = fs / 2 the rate at which the firmware keeps the
 * matrix (the generator's processing estimate), ne the reception and T the emission channel
 * counts, and n[c|r|p][r|i][c|m] the count of columns (x), rows (z) or pixels of the raw or
 * interpolated grid of the couplant or material zone:
 * <pre>
 * signal samples (sq_digit_depth), atfm_digit_depth_raw   ceil(depth fs)
 * atfm_digit_depth_int    (int) (depth fp), samples of one matrix line
 * atfm_size_fmc           T ne atfm_digit_depth_int 2, the matrix in 16-bit samples
 * atfm_tfm_w_size, _m_size  4 npic, 4 npim: the interpolated images in 32-bit floats
 * int_factor_w_x .. _m_z  the zones' interpolation factors; atfm_env: envelope image
 * ne; ncrc nrrc nprc, ncic nric npic, ncrm nrrm nprm, ncim nrim npim   the counts above
 * vxe, vze                positions (mm) of the elements, in reception channel order
 * vxprc, vzprc            x of the raw couplant columns, z of its raw rows (mm), evenly spaced
 *                         from the zone's min to its max
 * xio, idxi               x of the first interpolated couplant column and the inverse of the
 *                         column step: a surface point at x lies in column (x - xio) idxi
 * ivc, ivm                samples per mm of path in the couplant and in the material: fp 1000 / v
 *                         (velocity v in m/s), so that a path of d mm takes d ivc samples
 * dd                      the sampling delay in samples, delay fp: a time of flight t reads sample
 *                         t - dd of its line
 * int_coeff_w, int_coeff_m  bilinear weights (16384 = 1) of the four raw pixels around each of the
 *                         fx fz interpolated positions of a raw cell: row b fx + a (a along x,
 *                         b along z) holds the weights of corners (0,0), (1,0), (0,1), (1,1):
 *                         (fx - a)(fz - b), a (fz - b), (fx - a) b, a b, over fx fz
 * size_frame_storage/_display, size_shot_storage/_display   the frame and shot block sizes below
 * profile block           p_nc = ncic profile columns, p_pc = nric pixels per column; p_is the
 *                         row step, p_at and p_bd the z (mm) of the first and last rows searched;
 *                         p_cc the x of each profile column; p_cr the x of each raw material column;
 *                         p_cp the depth below the surface of each raw material row
 * </pre>
 * The material zone's z counts from the surface, so its pixels follow the profile found at run
 * time. The static settings vde, vixzi, liabi, ttt and vp0 .. vp6b are not written: nothing in
 * the project tells what they hold.
 * <p>
 * The shot block is the frame's ATFM data slot: a 22-byte slot header, one 28-byte shot header,
 * then, with pc x pr profile and sc x sr specimen pixels, 4 pc pr (profile pixels) + 4 pc (one
 * depth per profile column) + 4 sc sr (specimen pixels) + 8 sc + 8 sr (HEcho per column, VEcho per
 * row) and 2 free bytes. The frame is the 70-byte header, the shot block, no max block and the 4 + 2
 * counter bytes, rounded up to 8, as the generator's own formula gives.
 */
public class SettingsComputerATFM {

	/**
	 * Most values of each array of the profile block.
	 */
	static final int PROFILE_ARRAY_LENGTH_MAX = 256;

	/**
	 * Weight 1 of the interpolation coefficients.
	 */
	static final int INTERPOLATION_UNIT = 16384;

	/**
	 * Byte sizes of the frame pieces that do not depend on the zones.
	 */
	private static final int SLOT_HEADER_SIZE = 22, SHOT_HEADER_SIZE = 28, FREE_SIZE = 2, COUNTERS_SIZE = 4 + 2;

	/**
	 * The sizes that the settings give, read by the generator's estimates and frame layout.
	 */
	public static class SettingsATFMInformation {
		public int water_length_raw_x, water_length_raw_z, water_length_int_x, water_length_int_z;
		public int material_length_raw_x, material_length_raw_z, material_length_int_x, material_length_int_z;
		/**
		 * Bytes from the slot header to the free bytes.
		 */
		public int shotBlockSize;
	}

	private final GekkoGenericFwATFMSettingsBufferWriter writer;
	/**
	 * 0 until computeSettings runs.
	 */
	private int signal_samples;

	public SettingsComputerATFM(GekkoGenericFwATFMSettingsBufferWriter writer) {
		this.writer = writer;
	}

	/**
	 * Size of the profile block: p_nc and p_pc, three floats and the three arrays at their most.
	 */
	public static int getProfilerBlockSize() {
		// 2 × 4 + 3 × 4 + 3 × 4 × 256 = 3092 bytes, whatever the profile's actual length.
		return 2 * 4 + 3 * 4 + 3 * 4 * PROFILE_ARRAY_LENGTH_MAX;
	}

	/**
	 * Reads only each zone's pixel counts and interpolation factors and writes nothing.
	 */
	public static SettingsATFMInformation preComputeSettings(IFullSettingsDataATFM data) {
		IATFMZone water = data.getCouplantZone(), material = data.getMaterialZone();
		SettingsATFMInformation infos = new SettingsATFMInformation();
		infos.water_length_raw_x = water.getPixelXCount();
		infos.water_length_raw_z = water.getPixelZCount();
		// A raw count of 5 with factor 4 gives 17 interpolated pixels: four steps of four, plus
		// the last raw pixel.
		infos.water_length_int_x = interpolatedCount(water.getPixelXCount(), water.getInterpolationFactorX());
		infos.water_length_int_z = interpolatedCount(water.getPixelZCount(), water.getInterpolationFactorZ());
		infos.material_length_raw_x = material.getPixelXCount();
		infos.material_length_raw_z = material.getPixelZCount();
		infos.material_length_int_x = interpolatedCount(material.getPixelXCount(), material.getInterpolationFactorX());
		infos.material_length_int_z = interpolatedCount(material.getPixelZCount(), material.getInterpolationFactorZ());
		int pc = infos.water_length_int_x, pr = infos.water_length_int_z;
		int sc = infos.material_length_int_x, sr = infos.material_length_int_z;
		// Profile 17 × 9 and specimen 33 × 17 give 22 + 28 + 612 + 68 + 2244 + 264 + 136 + 2 =
		// 3376 bytes.
		infos.shotBlockSize = SLOT_HEADER_SIZE + SHOT_HEADER_SIZE + 4 * pc * pr + 4 * pc + 4 * sc * sr + 8 * sc + 8 * sr + FREE_SIZE;
		return infos;
	}

	public static int getFrameSize(IFullSettingsDataATFM data) {
		// Runs the whole precompute only for its shot block size.
		return getFrameSize(preComputeSettings(data).shotBlockSize);
	}

	private static int getFrameSize(int shotBlockSize) {
		int size = GekkoGenericFwATFMSettingsGenerator.FRAME_HEADER_SIZE + shotBlockSize + COUNTERS_SIZE;
		int padding = GekkoGenericFwATFMSettingsGenerator.FRAME_SIZE_PADDING_BLOCK_SIZE;
		// Rounds up to a multiple of the padding: with a padding of 8, 3452 becomes (3452 + 7) / 8
		// × 8 = 3456.
		return (size + padding - 1) / padding * padding;
	}

	/**
	 * Sample count of one signal (the digitized depth of every timeslot), known after
	 * computeSettings.
	 */
	public int getSignal_samples() {
		return signal_samples;
	}

	public void computeSettings(IFullSettingsDataATFM data) {
		SettingsATFMInformation infos = preComputeSettings(data);
		IATFMZone water = data.getCouplantZone(), material = data.getMaterialZone();
		// The order of the active channels fixes the reception channel order of vxe and vze; the
		// copy allows indexed access.
		List<Integer> elements = new ArrayList<>(data.getTransducerReception().getActiveChannels());
		int ne = elements.size(), timeslotCount = data.getTransducerEmission().getActiveChannels().size();
		double fs = data.getTransducerReception().getSamplingFrequency(), fp = fs / 2;

		// Same count as the platform tools: a count within 1e-9 of a whole number is that number
		signal_samples = (int) Math.ceil(fs * data.getSamplingDepth() - 1e-9);
		// The raw depth rounds up while the line length truncates: at fs 50 with a depth of 20.01,
		// raw is ceil(1000.5) = 1001 and the line (int) 500.25 = 500.
		int lineSamples = (int) (data.getSamplingDepth() * fp);
		writer.set_staticParam_atfm_digit_depth_raw(signal_samples);
		writer.set_staticParam_atfm_digit_depth_int(lineSamples);
		// Two bytes per 16-bit sample: 64 timeslots × 64 elements × 500 samples × 2 = 4,096,000
		// bytes.
		writer.set_staticParam_atfm_size_fmc(timeslotCount * ne * lineSamples * 2);
		// 4 bytes per float pixel of the interpolated image.
		writer.set_staticParam_atfm_tfm_w_size(4 * infos.water_length_int_x * infos.water_length_int_z);
		writer.set_staticParam_atfm_tfm_m_size(4 * infos.material_length_int_x * infos.material_length_int_z);
		writer.set_staticParam_int_factor_w_x(water.getInterpolationFactorX());
		writer.set_staticParam_int_factor_w_z(water.getInterpolationFactorZ());
		writer.set_staticParam_int_factor_m_x(material.getInterpolationFactorX());
		writer.set_staticParam_int_factor_m_z(material.getInterpolationFactorZ());
		writer.set_staticParam_atfm_env(data.isEnvelopeEnabled());

		writer.set_staticParam_ne(ne);
		writer.set_staticParam_ncrc(infos.water_length_raw_x);
		writer.set_staticParam_nrrc(infos.water_length_raw_z);
		// Each pixel count is the product of the column and row counts written just before it.
		writer.set_staticParam_nprc(infos.water_length_raw_x * infos.water_length_raw_z);
		writer.set_staticParam_ncic(infos.water_length_int_x);
		writer.set_staticParam_nric(infos.water_length_int_z);
		writer.set_staticParam_npic(infos.water_length_int_x * infos.water_length_int_z);
		writer.set_staticParam_ncrm(infos.material_length_raw_x);
		writer.set_staticParam_nrrm(infos.material_length_raw_z);
		writer.set_staticParam_nprm(infos.material_length_raw_x * infos.material_length_raw_z);
		writer.set_staticParam_ncim(infos.material_length_int_x);
		writer.set_staticParam_nrim(infos.material_length_int_z);
		writer.set_staticParam_npim(infos.material_length_int_x * infos.material_length_int_z);

		double[] elementX = new double[ne], elementZ = new double[ne];
		for (int i = 0; i < ne; i++) {
			// Positions are looked up by channel number, so vxe[i] belongs to the i-th active
			// reception channel.
			elementX[i] = data.getElementX(elements.get(i));
			elementZ[i] = data.getElementZ(elements.get(i));
		}
		writer.set_staticParam_vxe(elementX);
		writer.set_staticParam_vze(elementZ);
		// The raw axes run from min to max inclusive, so the raw grid's outer pixels sit on the
		// zone's bounds.
		writer.set_staticParam_vxprc(axis(water.getXMin(), water.getXMax(), infos.water_length_raw_x));
		writer.set_staticParam_vzprc(axis(water.getZMin(), water.getZMax(), infos.water_length_raw_z));
		writer.set_staticParam_xio(water.getXMin());
		// 17 interpolated columns over 0 to 32 mm give idxi 16 / 32 = 0.5, so x = 10 lies in
		// column (10 - 0) × 0.5 = 5.
		writer.set_staticParam_idxi((infos.water_length_int_x - 1) / (water.getXMax() - water.getXMin()));
		// With fp 25 and a couplant velocity of 1480 m/s, ivc is 25000 / 1480, about 16.9 samples
		// per mm.
		writer.set_staticParam_ivc(fp * 1000 / data.getCouplantVelocity());
		writer.set_staticParam_ivm(fp * 1000 / data.getMaterialVelocity());
		// A delay of 2 at fp 25 gives dd 50 samples.
		writer.set_staticParam_dd(data.getSamplingDelay() * fp);
		// Each zone gets its own table, since the two zones' factors can differ.
		writer.set_int_coeff_w(interpolationCoefficients(water));
		writer.set_int_coeff_m(interpolationCoefficients(material));

		int frameSize = getFrameSize(infos.shotBlockSize);
		// Storage and display share one frame size, as the two shot sizes do below.
		writer.set_size_frame_storage(frameSize);
		writer.set_size_frame_display(frameSize);
		writer.set_size_shot_storage(infos.shotBlockSize);
		writer.set_size_shot_display(infos.shotBlockSize);

		// The rows of the interpolated couplant grid; the gap between the first two becomes p_is.
		double[] profileRows = axis(water.getZMin(), water.getZMax(), infos.water_length_int_z);
		// A single row gives p_is 0. The profile columns follow the interpolated couplant x, while
		// p_cr and p_cp follow the raw material grid.
		writer.getProfileParamsWriter().set_profile(infos.water_length_int_x, infos.water_length_int_z,
				profileRows.length > 1 ? profileRows[1] - profileRows[0] : 0, water.getZMin(), water.getZMax(),
				axis(water.getXMin(), water.getXMax(), infos.water_length_int_x),
				axis(material.getXMin(), material.getXMax(), infos.material_length_raw_x),
				axis(material.getZMin(), material.getZMax(), infos.material_length_raw_z));
	}

	private static int interpolatedCount(int rawCount, int factor) {
		// A single raw pixel stays one pixel whatever the factor.
		return (rawCount - 1) * factor + 1;
	}

	/**
	 * count values evenly spaced from min to max (min alone for one value).
	 */
	private static double[] axis(double min, double max, int count) {
		double[] values = new double[count];
		for (int i = 0; i < count; i++) {
			// axis(0, 4, 5) gives 0, 1, 2, 3, 4; a count of 0 gives an empty array.
			values[i] = count > 1 ? min + i * (max - min) / (count - 1) : min;
		}
		return values;
	}

	private static int[][] interpolationCoefficients(IATFMZone zone) {
		int fx = zone.getInterpolationFactorX(), fz = zone.getInterpolationFactorZ();
		// One row per interpolated position inside a raw cell, at index b fx + a.
		int[][] coefficients = new int[fx * fz][];
		for (int b = 0; b < fz; b++) {
			for (int a = 0; a < fx; a++) {
				// Before scaling, each row sums to fx fz: with fx 2, fz 2, a 1 and b 0 the weights
				// are 2, 2, 0, 0, which become 8192, 8192, 0, 0.
				int[] weights = { (fx - a) * (fz - b), a * (fz - b), (fx - a) * b, a * b };
				for (int k = 0; k < 4; k++) {
					// The product is taken in double before rounding to the nearest integer: with
					// fx 3, fz 1 and a 1, weights 2 and 1 become 10923 and 5461.
					weights[k] = (int) Math.round((double) weights[k] * INTERPOLATION_UNIT / (fx * fz));
				}
				coefficients[b * fx + a] = weights;
			}
		}
		return coefficients;
	}
}
