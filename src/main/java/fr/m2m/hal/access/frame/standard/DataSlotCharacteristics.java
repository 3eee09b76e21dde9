/*
 * Answers layout and decoding questions about one frame's data slot and FMC slot by delegating to
 * per-shot characteristic objects, kept in two lists indexed first by salvo and then by shot.
 * Gate, TFM and ATFM questions go through the shot's gate, TFM or ATFM characteristics. Salvo-wide
 * facts, such as gate id sets, compression factors, images and the presence of saturation and
 * statistics, are read from the salvo's first shot only. FMC shots sit in their own list and are
 * counted apart. Most indexes are not checked, so a bad salvo or shot index throws
 * IndexOutOfBoundsException from List.get.
 */
package fr.m2m.hal.access.frame.standard;

import fr.m2m.hal.access.frame.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.IShotCharacteristics.EnumShotType;
import fr.m2m.hal.access.frame.ITfmShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * The data slot and FMC slot of a frame, by salvo and by shot within the salvo.
 * <p>
 * As the callers use them, the TFM and ATFM methods take the salvo index (one image per salvo),
 * and the saturation and statistics methods take (salvo, data id, shot): the data id plays no
 * part, since saturation and statistics belong to the whole shot.
 */
class DataSlotCharacteristics implements IDataSlotCharacteristics {

	/**
	 * The outer index is the salvo and the inner index the shot; an inner list is empty for a
	 * salvo with no shot in the data slot.
	 */
	private final List<List<ShotCharacteristics>> shots;

	/**
	 * Uses the same salvo indexing as shots, but here an empty inner list means the salvo has no
	 * FMC data.
	 */
	private final List<List<FmcShotCharacteristics>> fmcShots;

	/**
	 * A single shot type covers the whole slot, so getShotType ignores its salvo index.
	 */
	private final EnumShotType shotType;

	/**
	 * The lists are kept as passed, not copied, and every query reads them directly.
	 */
	DataSlotCharacteristics(List<List<ShotCharacteristics>> shots, List<List<FmcShotCharacteristics>> fmcShots, EnumShotType shotType) {
		this.shots = shots;
		this.fmcShots = fmcShots;
		this.shotType = shotType;
	}

	/**
	 * Every per-shot getter goes through here, so an index past either list throws
	 * IndexOutOfBoundsException.
	 */
	private ShotCharacteristics shot(int salvoIndex, int shotIndex) {
		return shots.get(salvoIndex).get(shotIndex);
	}

	/**
	 * The first shot of the salvo, or null for a salvo with no shot in the data slot.
	 */
	private ShotCharacteristics first(int salvoIndex) {
		// The emptiness test is needed because get(0) on an empty salvo list would throw.
		return shots.get(salvoIndex).isEmpty() ? null : shot(salvoIndex, 0);
	}

	/**
	 * Unlike the one-argument overload below, this has no guard: the salvo must have this shot,
	 * and the shot must have gate characteristics.
	 */
	private IGateShotCharacteristics gates(int salvoIndex, int shotIndex) {
		return shot(salvoIndex, shotIndex).getGateShotCharacteristics();
	}

	private ITfmShotCharacteristics tfm(int salvoIndex) {
		// The TFM and ATFM has methods below also treat a null from the shot's own getter as
		// absent, so they return false rather than throw for a salvo without such an image.
		return first(salvoIndex) == null ? null : first(salvoIndex).getTfmShotCharacteristics();
	}

	private IAtfmShotCharacteristics atfm(int salvoIndex) {
		return first(salvoIndex) == null ? null : first(salvoIndex).getAtfmShotCharcteristics();
	}

	/**
	 * Indexes the FMC list, so shotIndex counts FMC shots and is bounded by getFmcShotCount, not
	 * by getShotCount.
	 */
	private FmcShotCharacteristics fmc(int salvoIndex, int shotIndex) {
		return fmcShots.get(salvoIndex).get(shotIndex);
	}

	/**
	 * Counts every salvo list, including salvos with no shot in the data slot.
	 */
	public int getSalvoCount() { return shots.size(); }
	public int getShotCount(int salvoIndex) { return shots.get(salvoIndex).size(); }
	public int getShotAddress(int salvoIndex, int shotIndex) { return shot(salvoIndex, shotIndex).getShotAddress(); }
	public int getShotSize(int salvoIndex, int shotIndex) { return shot(salvoIndex, shotIndex).getShotSize(); }
	public EnumShotType getShotType(int salvoIndex) { return shotType; }
	/**
	 * The sample count is read per shot, so shots of one salvo may differ.
	 */
	public int getSampleCount(int salvoIndex, int shotIndex) { return shot(salvoIndex, shotIndex).getSampleCount(); }

	/**
	 * Every shot of the data slot carries a gain block.
	 */
	public boolean hasGainInfo() {
		// The result is true as soon as any salvo has one shot: with shots [[], [s]] it is true,
		// and it is false only when every salvo list is empty or there is no salvo at all.
		for (List<ShotCharacteristics> salvo : shots) {
			if (!salvo.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public int getGainDataAddress(int salvoIndex, int shotIndex) { return shot(salvoIndex, shotIndex).getGainDataAddress(); }
	public int getGainDataSize(int salvoIndex, int shotIndex) { return shot(salvoIndex, shotIndex).getGainDataSize(); }

	//==============================================================================================
	// GATE salvos: the sets come from the first shot, and are empty for other salvos
	//==============================================================================================

	private IGateShotCharacteristics gates(int salvoIndex) {
		// Returns null both for a salvo with no shot and for a first shot without gate
		// characteristics, and the set getters below turn either case into an empty set.
		return first(salvoIndex) == null ? null : first(salvoIndex).getGateShotCharacteristics();
	}

	/**
	 * With no shot, or no gate characteristics on the first shot, all three sets are empty and
	 * never null.
	 */
	public Set<Integer> getGateIds(int salvoIndex) { return gates(salvoIndex) == null ? Collections.<Integer>emptySet() : gates(salvoIndex).getGateIds(); }
	public Set<Integer> getPeakGateIds(int salvoIndex) { return gates(salvoIndex) == null ? Collections.<Integer>emptySet() : gates(salvoIndex).getPeakGateIds(); }
	public Set<Integer> getSignalGateIds(int salvoIndex) { return gates(salvoIndex) == null ? Collections.<Integer>emptySet() : gates(salvoIndex).getSignalGateIds(); }
	/**
	 * Read from shot 0 through the unguarded overload, so a salvo without shots throws here.
	 */
	public SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int gateIndex) { return gates(salvoIndex, 0).getGateCompressionFactors(gateIndex); }
	/**
	 * Synchronization is read per gate from shot 0, like the compression factors.
	 */
	public boolean isGateSynchronized(int salvoIndex, int gateIndex) { return gates(salvoIndex, 0).isGateSynchronized(gateIndex); }
	/**
	 * The gate length is read per shot, so it may change between shots of one salvo, unlike the
	 * gate id sets.
	 */
	public int getGateLength(int salvoIndex, int shotIndex, int gateIndex) { return gates(salvoIndex, shotIndex).getGateLength(gateIndex); }

	/**
	 * Signal gates are laid out once per compression factor, so the length, address and size all
	 * take the factor, which should be one of getGateCompressionFactors.
	 */
	public int getCompressedGateLength(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor) {
		return gates(salvoIndex, shotIndex).getCompressedGateLength(gateIndex, compressionFactor);
	}

	/**
	 * The peak address and size pairs are per shot and gate but, unlike those of signal gates,
	 * carry no compression factor.
	 */
	public int getPeakGateAddress(int salvoIndex, int shotIndex, int gateIndex) { return gates(salvoIndex, shotIndex).getPeakGateAddress(gateIndex); }
	public int getPeakGateSize(int salvoIndex, int shotIndex, int gateIndex) { return gates(salvoIndex, shotIndex).getPeakGateSize(gateIndex); }
	public int getPeakGateDataAddress(int salvoIndex, int shotIndex, int gateIndex) { return gates(salvoIndex, shotIndex).getPeakGateDataAddress(gateIndex); }
	public int getPeakGateDataSize(int salvoIndex, int shotIndex, int gateIndex) { return gates(salvoIndex, shotIndex).getPeakGateDataSize(gateIndex); }

	public int getSignalGateAddress(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor) {
		return gates(salvoIndex, shotIndex).getSignalGateAddress(gateIndex, compressionFactor);
	}

	public int getSignalGateSize(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor) {
		return gates(salvoIndex, shotIndex).getSignalGateSize(gateIndex, compressionFactor);
	}

	public int getSignalGateDataAddress(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor) {
		return gates(salvoIndex, shotIndex).getSignalGateDataAddress(gateIndex, compressionFactor);
	}

	public int getSignalGateDataSize(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor) {
		return gates(salvoIndex, shotIndex).getSignalGateDataSize(gateIndex, compressionFactor);
	}

	/**
	 * The gate start is read from the buffer itself, so it can change from shot to shot.
	 */
	public int extractGateSignalGateStart(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor, ByteBuffer buffer) {
		return gates(salvoIndex, shotIndex).extractSignalGateStart(gateIndex, compressionFactor, buffer);
	}

	public float extractGateSignalValue(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor, ByteBuffer buffer, int sample) {
		return gates(salvoIndex, shotIndex).extractSignalValue(gateIndex, compressionFactor, buffer, sample);
	}

	/**
	 * Peak value, sample index, validity and synchronization loss are all decoded from the same
	 * peak view of one gate and shot.
	 */
	public int extractGatePeakGateStart(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) { return gates(salvoIndex, shotIndex).extractPeakGateStart(gateIndex, buffer); }
	public float extractGatePeakValue(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) { return gates(salvoIndex, shotIndex).extractPeakValue(gateIndex, buffer); }
	public int extractGatePeakSampleIndex(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) { return gates(salvoIndex, shotIndex).extractPeakSampleIndex(gateIndex, buffer); }
	public boolean extractGatePeakValidity(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) { return gates(salvoIndex, shotIndex).extractPeakValidity(gateIndex, buffer); }
	public boolean extractGatePeakSynchroLoss(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) { return gates(salvoIndex, shotIndex).extractPeakSynchroLoss(gateIndex, buffer); }

	//==============================================================================================
	// TFM and ATFM salvos, by salvo index; the has methods are false for other salvos
	//==============================================================================================

	public boolean hasTfmPixelData(int salvoIndex) { return tfm(salvoIndex) != null && tfm(salvoIndex).hasPixelData(); }
	public boolean hasTfmHEcho(int salvoIndex) { return tfm(salvoIndex) != null && tfm(salvoIndex).hasHEcho(); }
	public boolean hasTfmVEcho(int salvoIndex) { return tfm(salvoIndex) != null && tfm(salvoIndex).hasVEcho(); }
	/**
	 * The TFM getters below have no null guard, and for a salvo with no shot they throw
	 * NullPointerException, so call them only after a TFM has method returns true.
	 */
	public int getTfmColumnCount(int salvoIndex) { return tfm(salvoIndex).getColumnCount(); }
	public int getTfmRowCount(int salvoIndex) { return tfm(salvoIndex).getRowCount(); }
	public int getTfmPixelDataAddress(int salvoIndex) { return tfm(salvoIndex).getPixelDataAddress(); }
	public int getTfmPixelDataSize(int salvoIndex) { return tfm(salvoIndex).getPixelDataSize(); }
	public int getTfmVEchoDataAddress(int salvoIndex) { return tfm(salvoIndex).getVEchoDataAddress(); }
	public int getTfmVEchoDataSize(int salvoIndex) { return tfm(salvoIndex).getVEchoDataSize(); }
	public int getTfmHEchoDataAddress(int salvoIndex) { return tfm(salvoIndex).getHEchoDataAddress(); }
	public int getTfmHEchoDataSize(int salvoIndex) { return tfm(salvoIndex).getHEchoDataSize(); }
	public float extractTfmPixelValue(int salvoIndex, ByteBuffer buffer, int c, int r) { return tfm(salvoIndex).extractPixelValue(buffer, c, r); }
	public float extractTfmHEchoValue(int salvoIndex, ByteBuffer buffer, int c) { return tfm(salvoIndex).extractHEchoValue(buffer, c); }
	public int extractTfmHEchoRowIndex(int salvoIndex, ByteBuffer buffer, int c) { return tfm(salvoIndex).extractHEchoRowIndex(buffer, c); }
	public float extractTfmVEchoValue(int salvoIndex, ByteBuffer buffer, int r) { return tfm(salvoIndex).extractVEchoValue(buffer, r); }
	public int extractTfmVEchoColumnIndex(int salvoIndex, ByteBuffer buffer, int r) { return tfm(salvoIndex).extractVEchoColumnIndex(buffer, r); }

	/**
	 * The ATFM has methods mirror the TFM ones: they return false for a salvo with no shot or with
	 * no ATFM characteristics on its first shot.
	 */
	public boolean hasAtfmProfilePixelData(int salvoIndex) { return atfm(salvoIndex) != null && atfm(salvoIndex).hasProfilePixelData(); }
	public boolean hasAtfmProfileCurve(int salvoIndex) { return atfm(salvoIndex) != null && atfm(salvoIndex).hasProfileCurve(); }
	public boolean hasAtfmSpecimenPixelData(int salvoIndex) { return atfm(salvoIndex) != null && atfm(salvoIndex).hasSpecimenPixelData(); }
	public boolean hasAtfmSpecimenHEcho(int salvoIndex) { return atfm(salvoIndex) != null && atfm(salvoIndex).hasSpecimenHEcho(); }
	public boolean hasAtfmSpecimenVEcho(int salvoIndex) { return atfm(salvoIndex) != null && atfm(salvoIndex).hasSpecimenVEcho(); }
	/**
	 * Like the TFM getters, the ATFM getters are unguarded and dereference the first shot's ATFM
	 * characteristics, so check the matching has method first.
	 */
	public int getAtfmProfileColumnCount(int salvoIndex) { return atfm(salvoIndex).getProfileColumnCount(); }
	public int getAtfmProfileRowCount(int salvoIndex) { return atfm(salvoIndex).getProfileRowCount(); }
	public int getAtfmProfilePixelDataAddress(int salvoIndex) { return atfm(salvoIndex).getProfilePixelDataAddress(); }
	public int getAtfmProfilePixelDataSize(int salvoIndex) { return atfm(salvoIndex).getProfilePixelDataSize(); }
	public int getAtfmProfileCurveDataAddress(int salvoIndex) { return atfm(salvoIndex).getProfileCurveDataAddress(); }
	public int getAtfmProfileCurveDataSize(int salvoIndex) { return atfm(salvoIndex).getProfileCurveDataSize(); }
	public int getAtfmSpecimenColumnCount(int salvoIndex) { return atfm(salvoIndex).getSpecimenColumnCount(); }
	public int getAtfmSpecimenRowCount(int salvoIndex) { return atfm(salvoIndex).getSpecimenRowCount(); }
	public int getAtfmSpecimenPixelDataAddress(int salvoIndex) { return atfm(salvoIndex).getSpecimenPixelDataAddress(); }
	public int getAtfmSpecimenPixelDataSize(int salvoIndex) { return atfm(salvoIndex).getSpecimenPixelDataSize(); }
	public int getAtfmHEchoDataAddress(int salvoIndex) { return atfm(salvoIndex).getHEchoDataAddress(); }
	public int getAtfmHEchoDataSize(int salvoIndex) { return atfm(salvoIndex).getHEchoDataSize(); }
	public int getAtfmVEchoDataAddress(int salvoIndex) { return atfm(salvoIndex).getVEchoDataAddress(); }
	public int getAtfmVEchoDataSize(int salvoIndex) { return atfm(salvoIndex).getVEchoDataSize(); }
	public float extractAtfmProfilePixelValue(int salvoIndex, ByteBuffer buffer, int c, int r) { return atfm(salvoIndex).extractProfilePixelValue(buffer, c, r); }
	public float extractAtfmProfileCurveDepth(int salvoIndex, ByteBuffer buffer, int depthIndex) { return atfm(salvoIndex).extractProfileCurveDepth(buffer, depthIndex); }
	public float extractAtfmSpecimenPixelValue(int salvoIndex, ByteBuffer buffer, int c, int r) { return atfm(salvoIndex).extractSpecimenPixelValue(buffer, c, r); }
	public float extractAtfmSpecimenHEchoValue(int salvoIndex, ByteBuffer buffer, int c) { return atfm(salvoIndex).extractSpecimenHEchoValue(buffer, c); }
	public int extractAtfmSpecimenHEchoRowIndex(int salvoIndex, ByteBuffer buffer, int c) { return atfm(salvoIndex).extractSpecimenHEchoRowIndex(buffer, c); }
	public float extractAtfmSpecimenVEchoValue(int salvoIndex, ByteBuffer buffer, int r) { return atfm(salvoIndex).extractSpecimenVEchoValue(buffer, r); }
	public int extractAtfmSpecimenVEchoColumnIndex(int salvoIndex, ByteBuffer buffer, int r) { return atfm(salvoIndex).extractSpecimenVEchoColumnIndex(buffer, r); }

	//==============================================================================================
	// FMC slot
	//==============================================================================================

	public boolean hasFmcData(int salvoIndex) { return !fmcShots.get(salvoIndex).isEmpty(); }
	/**
	 * hasFmcData tests the FMC list alone, so a salvo can have FMC data while its data slot list
	 * is empty; length and channel count are read per FMC shot, and channel indexes run from 0 to
	 * that count minus one.
	 */
	public int getFmcLength(int salvoIndex, int shotIndex) { return fmc(salvoIndex, shotIndex).getLength(); }
	public int getFmcChannelCount(int salvoIndex, int shotIndex) { return fmc(salvoIndex, shotIndex).getChannelCount(); }
	public int getFmcSignalAddress(int salvoIndex, int shotIndex, int channel) { return fmc(salvoIndex, shotIndex).getSignalAddress(channel); }
	public int getFmcSignalSize(int salvoIndex, int shotIndex, int channel) { return fmc(salvoIndex, shotIndex).getSignalSize(channel); }
	public int getFmcSignalDataAddress(int salvoIndex, int shotIndex, int channel) { return fmc(salvoIndex, shotIndex).getSignalDataAddress(channel); }
	public int getFmcSignalDataSize(int salvoIndex, int shotIndex, int channel) { return fmc(salvoIndex, shotIndex).getSignalDataSize(channel); }

	public float extractFmcSignalValue(int salvoIndex, int shotIndex, int channel, ByteBuffer buffer, int sample) {
		return fmc(salvoIndex, shotIndex).extractSignalValue(channel, buffer, sample);
	}

	/**
	 * FMC shots are counted apart from getShotCount.
	 */
	public int getFmcShotCount(int salvoIndex) { return fmcShots.get(salvoIndex).size(); }

	//==============================================================================================
	// Saturation and statistics, called as (salvo, data id, shot)
	//==============================================================================================

	public boolean isSaturationEnabled(int salvoIndex, int shotIndex) {
		// This is the only bounds check on a shot index: with 4 shots, shotIndex 4 returns false
		// instead of throwing, though a negative index still throws.
		return shotIndex < getShotCount(salvoIndex) && shot(salvoIndex, shotIndex).hasChannelSaturationData();
	}

	/**
	 * Presence comes from the first shot, so the data id plays no part; for a salvo with no shot
	 * both methods return false.
	 */
	public boolean hasChannelSaturationData(int salvoIndex, int dataId) { return first(salvoIndex) != null && first(salvoIndex).hasChannelSaturationData(); }
	public boolean hasSampleSaturationData(int salvoIndex, int dataId) { return first(salvoIndex) != null && first(salvoIndex).hasSampleSaturationData(); }
	/**
	 * Here the data id does matter: it is passed on to shot 0's gate characteristics, which must
	 * exist.
	 */
	public int getChannelCount(int salvoIndex, int dataId) { return gates(salvoIndex, 0).getChannelCount(dataId); }
	/**
	 * Saturation blocks are per shot, and the data id is accepted but ignored.
	 */
	public int getChannelSaturationDataAddress(int salvoIndex, int dataId, int shotIndex) { return shot(salvoIndex, shotIndex).getChannelSaturationDataAddress(); }
	public int getChannelSaturationDataSize(int salvoIndex, int dataId, int shotIndex) { return shot(salvoIndex, shotIndex).getChannelSaturationDataSize(); }
	public int getSampleSaturationDataAddress(int salvoIndex, int dataId, int shotIndex) { return shot(salvoIndex, shotIndex).getSampleSaturationDataAddress(); }
	public int getSampleSaturationDataSize(int salvoIndex, int dataId, int shotIndex) { return shot(salvoIndex, shotIndex).getSampleSaturationDataSize(); }

	/**
	 * Unlike the address lookup, decoding hands the data id to the shot's gate characteristics, so
	 * this shot must have them.
	 */
	public boolean extractChannelSaturation(int salvoIndex, int dataId, int shotIndex, ByteBuffer buffer, int channel) {
		return gates(salvoIndex, shotIndex).extractChannelSaturation(dataId, buffer, channel);
	}

	public boolean extractSampleSaturation(int salvoIndex, int dataId, int shotIndex, ByteBuffer buffer, int sample) {
		return gates(salvoIndex, shotIndex).extractSampleSaturation(dataId, buffer, sample);
	}

	/**
	 * Only shot statistics are handled here and they are read per shot; presence again comes from
	 * the first shot and ignores the data id.
	 */
	public boolean hasShotStatistics(int salvoIndex, int dataId) { return first(salvoIndex) != null && first(salvoIndex).hasShotStatistics(); }
	public int getShotStatisticsDataAddress(int salvoIndex, int dataId, int shotIndex) { return shot(salvoIndex, shotIndex).getShotStatisticsDataAddress(); }
	public int getShotStatisticsDataSize(int salvoIndex, int dataId, int shotIndex) { return shot(salvoIndex, shotIndex).getShotStatisticsDataSize(); }
	/**
	 * The HV status and duration are decoded by the shot itself from the statistics view.
	 */
	public boolean extractShotHVStatus(int salvoIndex, int dataId, int shotIndex, ByteBuffer buffer) { return shot(salvoIndex, shotIndex).extractShotHVStatus(buffer); }
	public float extractShotDuration(int salvoIndex, int dataId, int shotIndex, ByteBuffer buffer) { return shot(salvoIndex, shotIndex).extractShotDuration(buffer); }

	/**
	 * Gains are decoded per shot from the gain block view, so they may differ between shots of one
	 * salvo.
	 */
	public float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer buffer) { return shot(salvoIndex, shotIndex).extractGainAna(buffer); }
	public float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer buffer) { return shot(salvoIndex, shotIndex).extractGainNum1(buffer); }
	public float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer buffer) { return shot(salvoIndex, shotIndex).extractGainNum2(buffer); }
}
