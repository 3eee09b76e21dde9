/*
 * TFM salvo: adds TFM timeslots, TCG curves, a TOF buffer with its grid sizes, per-stream output
 * flags and envelope settings to the common salvo values. The copy constructor reads any ISalvoTFM
 * through its getters, so the timeslot count comes from the source's view of itself. Flag arrays
 * are copied element by element, while lists' elements, the TOF buffer and coefficient arrays are
 * shared with the source.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * TFM salvo. The per-stream flags are indexed by EStream.ordinal(); a salvo outputs on a stream
 * only what isEnabled allows (all off by default).
 */
public class SalvoTFM extends ASalvoBase implements ISalvoTFM {
	/**
	 * Fixed length set at construction; slots are null until filled.
	 */
	public final ITimeslotTFM[] timeslots;
	public int tcgFirstColumn;
	/**
	 * The curve list is replaceable and starts empty.
	 */
	public List<ITCGCurve> tcgCurves = new ArrayList<>();
	/** TCG sample period, in µs. */
	public double dt;
	/**
	 * The TOF grid counts and the pixel counts are separate pairs; nothing here links one pair to
	 * the other.
	 */
	public int tofXCount;
	public int tofYCount;
	public int pixelXCount;
	public int pixelYCount;
	/**
	 * The buffer is shared between copies, so its position and limit are shared too; reading it
	 * through one salvo moves it for the other.
	 */
	public ByteBuffer tof;
	public boolean isTOFERIdentical;
	/**
	 * Each flag array has one entry per EStream value and is final, so it is only ever written
	 * element by element.
	 */
	public final boolean[] isEnabled = new boolean[EStream.values().length];
	public final boolean[] isPixelDataEnabled = new boolean[EStream.values().length];
	public final boolean[] isEchoDynXEnabled = new boolean[EStream.values().length];
	public final boolean[] isEchoDynZEnabled = new boolean[EStream.values().length];
	/**
	 * Envelope processing starts off, and envelopeFilterCoef stays null until set.
	 */
	public ETfmEnvelopeMode envelopeMode = ETfmEnvelopeMode.OFF;
	public int[] envelopeFilterCoef;
	public boolean isFMCEnabled;
	public boolean isBoostEnabled;

	public SalvoTFM(final int timeslotCount) {
		timeslots = new ITimeslotTFM[timeslotCount];
	}

	/**
	 * Copies the salvo as it reads (a decimated view gives its kept timeslots); its timeslots,
	 * curves and TOF buffer are shared.
	 */
	public SalvoTFM(final ISalvoTFM salvo) {
		super(salvo);
		// The length comes from the source's getTimeslotCount, so the copy has exactly as many
		// slots as the source reports.
		timeslots = new ITimeslotTFM[salvo.getTimeslotCount()];
		for (int i = 0; i < timeslots.length; i++) {
			timeslots[i] = salvo.getTimeslot(i);
		}
		tcgFirstColumn = salvo.getTCGFirstColumn();
		// The copy has its own list, so adding or removing curves does not reach the source; the
		// curve objects are shared.
		tcgCurves.addAll(salvo.getTCGCurves());
		dt = salvo.getDt();
		tofXCount = salvo.getTofXCount();
		tofYCount = salvo.getTofYCount();
		pixelXCount = salvo.getPixelXCount();
		pixelYCount = salvo.getPixelYCount();
		tof = salvo.getTof();
		isTOFERIdentical = salvo.isTofERIdentical();
		// The flags are copied element by element into this salvo's own arrays, which is why the
		// aggregator can rewrite a copy's stream flags without changing the original.
		for (final EStream stream : EStream.values()) {
			isEnabled[stream.ordinal()] = salvo.isEnabled(stream);
			isPixelDataEnabled[stream.ordinal()] = salvo.isPixelDataEnabled(stream);
			isEchoDynXEnabled[stream.ordinal()] = salvo.isEchoDynXEnabled(stream);
			isEchoDynZEnabled[stream.ordinal()] = salvo.isEchoDynZEnabled(stream);
		}
		envelopeMode = salvo.getEnvelopeMode();
		// The coefficient array is shared by reference with the source.
		envelopeFilterCoef = salvo.getEnvelopeFilterCoef();
		isFMCEnabled = salvo.isFMCEnabled();
		isBoostEnabled = salvo.isBoostEnabled();
	}

	@Override public int getTimeslotCount() { return timeslots.length; }
	@Override public ITimeslotTFM getTimeslot(final int timeslotIdx) { return timeslots[timeslotIdx]; }
	@Override public int getTCGFirstColumn() { return tcgFirstColumn; }
	@Override public List<ITCGCurve> getTCGCurves() { return tcgCurves; }
	@Override public double getDt() { return dt; }
	@Override public int getTofXCount() { return tofXCount; }
	@Override public int getTofYCount() { return tofYCount; }
	@Override public int getPixelXCount() { return pixelXCount; }
	@Override public int getPixelYCount() { return pixelYCount; }
	@Override public ByteBuffer getTof() { return tof; }
	@Override public boolean isTofERIdentical() { return isTOFERIdentical; }
	@Override public boolean isEnabled(final EStream stream) { return isEnabled[stream.ordinal()]; }
	@Override public boolean isPixelDataEnabled(final EStream stream) { return isPixelDataEnabled[stream.ordinal()]; }
	@Override public boolean isEchoDynXEnabled(final EStream stream) { return isEchoDynXEnabled[stream.ordinal()]; }
	@Override public boolean isEchoDynZEnabled(final EStream stream) { return isEchoDynZEnabled[stream.ordinal()]; }
	@Override public ETfmEnvelopeMode getEnvelopeMode() { return envelopeMode; }
	@Override public int[] getEnvelopeFilterCoef() { return envelopeFilterCoef; }
	@Override public boolean isFMCEnabled() { return isFMCEnabled; }
	@Override public boolean isBoostEnabled() { return isBoostEnabled; }
	/**
	 * Returns a shallow copy built by the copy constructor.
	 */
	@Override public SalvoTFM cloneSettings() { return new SalvoTFM(this); }
}
