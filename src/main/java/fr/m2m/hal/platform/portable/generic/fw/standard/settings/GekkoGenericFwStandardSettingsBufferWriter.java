package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGainSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;

import java.nio.ByteBuffer;

/**
 * Abstract settings writer that adds two kinds of setters to the generic one. Low-level fields are
 * written directly by parameter name through bufferMapperSupport. Setters in physical units are
 * forwarded to one helper per chunk. All of them write into the same buffer.
 */
public abstract class GekkoGenericFwStandardSettingsBufferWriter extends GekkoGenericFwGenericSettingsBufferWriter
		implements
			IChunkTransducerCalibrationConvSetter,
			IChunkDigitizationConvSetter,
			IChunkGateGeneralSetter,
			IChunkGateSignalSetter,
			IChunkGatePeakSetter
{

	public static final int NB_COEFFS_LOI_RETARD_EMISSION_CV = 4;

	/**
	 * Number of FIR coefficients that set_fir_coeffs writes for every set. It is also the minimum
	 * length of the array it reads.
	 */
	public static final int NB_COEFFS_FIR = 64;

	public static final int NB_COEFFS_DAC = 32;

	private final IChunkTransducerCalibrationConvSetter chunkTransducerCalibrationConvSetter;

	private final IChunkDigitizationConvSetter chunkDigitizationConvSetter;

	private final IChunkGateGeneralSetter chunkGateGeneralSetter;

	private final IChunkGateSignalSetter chunkGateSignalSetter;

	private final IChunkGatePeakSetter chunkGatePeakSetter;

	private final IChunkGainSetter chunkGainSetter;

	/**
	 * The superclass is built first. Each helper is then given the same bufferMapperSupport, so
	 * values written through a helper and values written directly by name end up in one buffer.
	 */
	public GekkoGenericFwStandardSettingsBufferWriter(IBufferMapperSupport bufferMapperSupport, Tools.EPAType paType) {
		super(bufferMapperSupport,paType);
		chunkTransducerCalibrationConvSetter = new ChunkTransducerCalibrationConvSetter(bufferMapperSupport);
		chunkDigitizationConvSetter = new ChunkDigitizationConvSetter(bufferMapperSupport);
		chunkGateGeneralSetter = new ChunkGateGeneralSetter(bufferMapperSupport);
		chunkGateSignalSetter = new ChunkGateSignalSetter(bufferMapperSupport);
		chunkGatePeakSetter = new ChunkGatePeakSetter(bufferMapperSupport);
		chunkGainSetter = new ChunkGainSetter(bufferMapperSupport);
	}

	// *******************************************************************************************************************************************************************
	// au
	// niveau
	// du
	// firmware
	// *************
	// Paramètres statiques
	// *************

	public void set_staticParam_bit_sat_en_display(boolean saturationEnabled) {
		// Display uses bit 1 (0b00010) of bit_sat_en.
		set_staticParam_bit_sat_en(0b00010, saturationEnabled);
	}

	public void set_staticParam_bit_sat_en_lossless(boolean saturationEnabled) {
		// Lossless uses bit 2 (0b00100) of bit_sat_en.
		set_staticParam_bit_sat_en(0b00100, saturationEnabled);
	}

	public void set_staticParam_bit_sat_en_storage(boolean saturationEnabled) {
		// Storage uses bit 0 (0b00001) of bit_sat_en.
		set_staticParam_bit_sat_en(0b00001, saturationEnabled);
	}

	/**
	 * Updates one bit of bit_sat_en and leaves the others as they are, so the storage, display and
	 * lossless flags can be set in any order without overwriting each other. The old value is read
	 * back first because the field holds all three flags. For example, with curVal = 0b00011,
	 * disabling flag 0b00010 gives 0b00001, and re-enabling it gives 0b00011 again.
	 */
	private void set_staticParam_bit_sat_en(int flag, boolean saturationEnabled) {
		// bit_sat_en has a single instance, so iteration 0 is read and written.
		int curVal = getUnsignedValue("bit_sat_en", 0);
		// Clears the bit first so that a false argument switches it off. The OR that follows only
		// ever sets bits.
		curVal &= ~flag;
		if (saturationEnabled) {
			curVal |= flag;
		}
		setUnsignedValue("bit_sat_en", 0, curVal);
	}

	/**
	 * The count is written as given, at iteration 0.
	 */
	public void set_staticParam_cscan_nbr(int nbr) {
		setUnsignedValue("cscan_nbr", 0, nbr);
	}

	public void set_staticParam_cs_mode(int numcscan, boolean enabled) {
		// The key is built from the C-scan number. For example, numcscan = 2 targets cs2_mode.
		// Each cs<n>_ field has a single instance at iteration 0. A number with no matching field
		// is not checked here.
		setUnsignedValue("cs" + numcscan + "_mode", 0, enabled ? 1 : 0);
	}

	public void set_staticParam_cs_hwg_num(int numcscan, int numporte) {
		setUnsignedValue("cs" + numcscan + "_hwg_num", 0, numporte);
	}

	public void set_staticParam_cs_time_slot_start(int numcscan, int start) {
		setUnsignedValue("cs" + numcscan + "_time_slot_start", 0, start);
	}

	public void set_staticParam_cs_time_slot_max(int numcscan, int nbr) {
		setUnsignedValue("cs" + numcscan + "_time_slot_max", 0, nbr);
	}

	public void set_staticParam_cs_id_rafale(int numcscan, int idrafale) {
		setUnsignedValue("cs" + numcscan + "_id_rafale", 0, idrafale);
	}

	public void set_staticParam_cs_id(int numcscan, int id) {
		setUnsignedValue("cs" + numcscan + "_id", 0, id);
	}

	// *************
	// Paramètres dynamiques
	// *************

	public enum Voie_remontee {
		PA,
		CV1,
		CV2,
		CV3,
		CV4;
	}

	/**
	 * Each CV channel gets its own single bit: CV1=0b0001, CV2=0b0010, CV3=0b0100, CV4=0b1000. PA
	 * is the all-zero value. A null voie throws a NullPointerException from the enum switch, and
	 * nothing is written.
	 */
	public void set_dynamicParam_sum_mux_pc(int numtimeslot, Voie_remontee voie) {
		switch (voie) {
			case PA :
				setUnsignedValue("sum_mux_pc", numtimeslot, 0b0000);
				break;
			case CV1 :
				setUnsignedValue("sum_mux_pc", numtimeslot, 0b0001);
				break;
			case CV2 :
				setUnsignedValue("sum_mux_pc", numtimeslot, 0b0010);
				break;
			case CV3 :
				setUnsignedValue("sum_mux_pc", numtimeslot, 0b0100);
				break;
			case CV4 :
				setUnsignedValue("sum_mux_pc", numtimeslot, 0b1000);
				break;
			// This branch is never reached for a non-null value, because every constant of
			// Voie_remontee has its own case.
			default :
				break;
		}
	}

	public void set_dynamicParam_avm(int numtimeslot, boolean modemoyenneur) {
		// Writes true as 1 and false as 0 for this time slot.
		setUnsignedValue("avm", numtimeslot, modemoyenneur ? 0b1 : 0b0);
	}

	public void set_dynamicParam_avm_iter_nbr(int numtimeslot, int nbiterationsmoyenneur) {
		// The field holds the iteration count minus one. For example, 8 iterations are written as
		// 7. Callers must pass at least 1, because 0 would hand -1 to the unsigned setter.
		setUnsignedValue("avm_iter_nbr", numtimeslot, nbiterationsmoyenneur - 1);
	}

	public void set_dynamicParam_fir_coeff_set_id(int numtimeslot, int idcourbe) {
		setUnsignedValue("fir_coeff_set_id", numtimeslot, idcourbe);
	}

	public void set_dynamicParam_fir_e(int numtimeslot, boolean modefir) {
		// Writes true as 1 and false as 0 for this time slot.
		setUnsignedValue("fir_e", numtimeslot, modefir ? 0b1 : 0b0);
	}

	public void set_dynamicParam_fir_s(int numtimeslot, boolean coeffssymetriques) {
		// The encoding is inverted here: symmetric coefficients are written as 0 and non-symmetric
		// ones as 1. This is unlike the other boolean fields of this class, which write true as 1.
		setUnsignedValue("fir_s", numtimeslot, coeffssymetriques ? 0b0 : 0b1);
	}

	public void set_dynamicParam_fir_used_coeffs(int numtimeslot, int nbcoeffs) {
		// The count is written unchanged, with no offset, unlike avm_iter_nbr.
		setUnsignedValue("fir_used_coeffs", numtimeslot, nbcoeffs);
	}

	/**
	 * Written unchanged for this time slot.
	 */
	public void set_dynamicParam_fir_mult_coeff(int numtimeslot, int nbcoeffs) {
		setUnsignedValue("fir_mult_coeff", numtimeslot, nbcoeffs);
	}

	/**
	 * Writes exactly NB_COEFFS_FIR values into coefficient set idSet, which is passed as the
	 * iteration index. fircoeffs must hold at least 64 entries or the loop throws
	 * ArrayIndexOutOfBoundsException. Entries past 64 are ignored. A null array throws a
	 * NullPointerException before anything is written.
	 */
	public void set_fir_coeffs(int[] fircoeffs, int idSet) {
		for (int j = 0; j < NB_COEFFS_FIR; ++j) {
			// Key names are 1-based, so j = 0 writes fir_set_coeff1 and j = 63 writes
			// fir_set_coeff64. Values are written signed, unlike the other fields of this class.
			setSignedValue("fir_set_coeff" + (j + 1), idSet, fircoeffs[j]);
		}
	}

	/**
	 * Encodes a boolean as 1 or 0 into an unsigned field at the given iteration.
	 */
	private void set_boolean(String key, int numIteration, boolean value) {
		setUnsignedValue(key, numIteration, value ? 0b1 : 0b0);
	}

	/**
	 * Writes true as 1 and false as 0 for this time slot.
	 */
	public void set_sum_em(int numtimeslot, boolean enabled) {
		set_boolean("sum_em", numtimeslot, enabled);
	}

	// *******************************************************************************************************************************************************************

	private int getUnsignedValue(String paramname, int numiteration) {
		// Reads through getUnsignedParam, while the setter below goes through setUnsignedValue on
		// the same bufferMapperSupport. The read-modify-write of bit_sat_en relies on both naming
		// the same field.
		return bufferMapperSupport.getUnsignedParam(paramname, numiteration);
	}

	private void setUnsignedValue(String paramname, int numiteration, int value) {
		bufferMapperSupport.setUnsignedValue(paramname, numiteration, value);
	}

	/**
	 * Only used for the FIR coefficients, which can be negative.
	 */
	private void setSignedValue(String paramname, int numiteration, int value) {
		bufferMapperSupport.setSignedValue(paramname, numiteration, value);
	}

	// *******************************************************************************************************************************************************************
	// Accesseur
	// *******************************************************************************************************************************************************************

	@Override
	public ByteBuffer getBuff() {
		// Returns the buffer held by bufferMapperSupport, which is the buffer every setter of this
		// class and of its helpers writes into.
		return bufferMapperSupport.getBuffer();
	}

	// *******************************************************************************************************************************************************************
	// en
	// unités
	// "humaines"
	// *************
	// Paramètres statiques
	// *************

	/**
	 * Paramètre les lois de conversion du convertisseur analogique-numérique,
	 * en enregistrant les cv_calibration_a<i> et cv_calibration_b<i>
	 * 
	 * @param numchannel
	 *            numéro du canal
	 * @param gain
	 *            le gain de 0 à 1 (0=0dB, 1=40dB)
	 */
	@Override
	public void set_staticParam_cg_gain_channel_conv(int numchannel, double gain) {
		// The conversion of the gain into calibration fields is done by the transducer calibration
		// helper.
		chunkTransducerCalibrationConvSetter.set_staticParam_cg_gain_channel_conv(numchannel, gain);
	}

	/**
	 * Paramètre la voltage de sortie, en enregistrant un hv_pulse_factor_conv
	 * 
	 * @param voltage
	 *            La tension de sortie souhaitée, en V
	 */

	@Override
	public void set_staticParam_hv_pulse_voltage_conv(int voltage) {
		// The voltage is converted by the digitization helper.
		chunkDigitizationConvSetter.set_staticParam_hv_pulse_voltage_conv(voltage);
	}

	/**
	 * Paramètre la fréquence d'échantillonage souhaitée, en enregistrant une
	 * gl_drop_samples_cv.
	 * 
	 * @param channelIdx
	 * @param samplingFrequency
	 *            la fréquence d'échantillonage en Hz
	 */

	@Override
	public void set_staticParam_gl_sampling_cv(int channelIdx, double samplingFrequency) {
		// The sampling frequency is converted by the digitization helper.
		chunkDigitizationConvSetter.set_staticParam_gl_sampling_cv(channelIdx, samplingFrequency);
	}

	// *************
	// Paramètres dynamiques
	// *************
	/**
	 * Paramètre l'activation d'un canal de conversion pour un time slot donné
	 * 
	 * @param timeslotIdx
	 *            le time slot, de 0 à 15
	 * @param channelIdx
	 *            le canal, de 0 à 5
	 * @param isActive
	 *            si le canal est actif
	 */

	@Override
	public void set_dynamicParam_pg_conv_activ_ch(int timeslotIdx, int channelIdx, boolean isActive) {
		chunkDigitizationConvSetter.set_dynamicParam_pg_conv_activ_ch(timeslotIdx, channelIdx, isActive);
	}

	/**
	 * Forwards the pulse width, given in nanoseconds, to the digitization helper for this time
	 * slot and channel.
	 */
	@Override
	public void set_dynamicParam_pg_pulse_width_conv(int timeslotIdx, int channelIdx, double pulsewidth_ns) {
		chunkDigitizationConvSetter.set_dynamicParam_pg_pulse_width_conv(timeslotIdx, channelIdx, pulsewidth_ns);
	}

	/**
	 * 
	 * @param timeslotIdx
	 *            le time slot, de 0 à 15
	 * @param channelIdx
	 *            le canal, de 0 à 5
	 * @param delay
	 *            le délai souhaité, en s
	 */
	@Override
	public void set_dynamicParam_loisRetardEmission_cv(int timeslotIdx, int channelIdx, double delay) {
		// The delay is given in seconds and is converted by the digitization helper.
		chunkDigitizationConvSetter.set_dynamicParam_loisRetardEmission_cv(timeslotIdx, channelIdx, delay);
	}

	/**
	 * Paramètre le délai, pour un time slot, en enregistrant un
	 * conv_pipe_delay
	 * 
	 * @param timeslotIdx
	 *            le time slot, de 0 à 15
	 * @param time_us
	 *            le délai souhaité
	 * @param samplingFrequency
	 *            la fréquence d'échantillonage de la carte, en Hz
	 */

	@Override
	public void set_dynamicParam_conv_pipe_delay(int timeslotIdx, double time_us, double samplingFrequency) {
		// Both the time and the sampling frequency are needed, because the helper converts the
		// time into the pipe delay.
		chunkDigitizationConvSetter.set_dynamicParam_conv_pipe_delay(timeslotIdx, time_us, samplingFrequency);
	}

	/**
	 * Paramètre la sensibilité, pour un time slot, en enregistrant un
	 * conv_control_bits
	 * 
	 * @param timeslotIdx
	 *            le time slot, de 0 à 15
	 * @param highSensibility
	 *            Si le gain est actif au kill emission (haute sensibilité)
	 */

	@Override
	public void set_dynamicParam_conv_control_bits(int timeslotIdx, boolean highSensibility) {
		chunkDigitizationConvSetter.set_dynamicParam_conv_control_bits(timeslotIdx, highSensibility);
	}

	// *******************************************************************************************************************************************************************
	// Parametres
	// specifiques
	// *************
	// Paramètres dynamiques
	// *************

	/**
	 * Paramètre les portes actives pour l'affichage
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param nbGates
	 *            un masque binaire, ou le bit n, à 1, indique si la porte n est
	 *            activée
	 */
	@Override
	public void set_dynamicParam_gate_number_display(int numtimeslot, int nbGates) {
		// The mask is forwarded as given. Bit n set means gate n is active for display.
		chunkGateGeneralSetter.set_dynamicParam_gate_number_display(numtimeslot, nbGates);
	}

	/**
	 * Paramètre les portes actives pour le stockage
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param nbGates
	 *            un masque binaire, ou le bit n, à 1, indique si la porte n est
	 *            activée
	 */
	@Override
	public void set_dynamicParam_gate_number_storage(int numtimeslot, int nbGates) {
		chunkGateGeneralSetter.set_dynamicParam_gate_number_storage(numtimeslot, nbGates);
	}

	/**
	 * Paramètre les portes actives pour le streaming temps reel
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param nbGates
	 *            un masque binaire, ou le bit n, à 1, indique si la porte n est
	 *            activée
	 */
	@Override
	public void set_dynamicParam_gate_number_stream(int numtimeslot, int nbGates) {
		chunkGateGeneralSetter.set_dynamicParam_gate_number_stream(numtimeslot, nbGates);
	}

	/**
	 * Aussi appelé mChoixTypeFB
	 * 
	 * @param numtimeslot
	 * @param value
	 *            Quel type de signaux traités doit-on stocker ? 0: Signaux
	 *            redressés, 1: Signaux redresses et lisses, 2: Signaux
	 *            analytiques
	 */
	@Override
	public void set_dynamicParam_fb_storage_gate_select(int numtimeslot, int value) {
		chunkGateGeneralSetter.set_dynamicParam_fb_storage_gate_select(numtimeslot, value);
	}

	/**
	 * Aussi appelé mChoixTypeFB
	 * 
	 * @param numtimeslot
	 * @param value
	 *            Quel type de signaux traités doit-on visualiser ? 0: Signaux
	 *            redressés, 1: Signaux redresses et lisses, 2: Signaux
	 *            analytiques
	 */
	@Override
	public void set_dynamicParam_fb_display_gate_select(int numtimeslot, int value) {
		chunkGateGeneralSetter.set_dynamicParam_fb_display_gate_select(numtimeslot, value);
	}

	/**
	 * Aussi appelé mChoixTypeFB
	 * 
	 * @param numtimeslot
	 * @param value
	 *            Quel type de signaux traités doit-on émettre en sortie des
	 *            portes actives ? 0: Signaux redresses, 1: Signaux redresses et
	 *            lisses, 2: Signaux analytiques
	 */
	@Override
	public void set_dynamicParam_fb_lossless_gate_select(int numtimeslot, int value) {
		chunkGateGeneralSetter.set_dynamicParam_fb_lossless_gate_select(numtimeslot, value);
	}

	/**
	 * Paramètre l'id d'une porte de synchronisation
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numporteacq
	 *            numero de la porte d'acquisition (0 a 15)
	 * @param idsoft
	 *            a effacer, inutile, numero de la porte software
	 */
	@Override
	public void set_dynamicParam_w_id(int numtimeslot, int numporteacq, int idsoft) {
		// Synchronization gate settings are written by the signal gate helper.
		chunkGateSignalSetter.set_dynamicParam_w_id(numtimeslot, numporteacq, idsoft);
	}

	/**
	 * Paramètre le mode d'une porte de synchronisation
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numporteacq
	 *            numero de la porte d'acquisition (0 a 15)
	 * @param porteactive
	 *            un parametre booleen indiquant si la porte est active
	 * @param synchroactive
	 *            un parametre booleen indiquant si le signal est actif pour
	 *            d'autres portes de mesure ou de synchro
	 */
	@Override
	public void set_dynamicParam_w_mode(int numtimeslot, int numporteacq, boolean porteactive,
			boolean synchroactive) {
		chunkGateSignalSetter.set_dynamicParam_w_mode(numtimeslot, numporteacq, porteactive, synchroactive);
	}

	/**
	 * Paramètre le facteur de décimation d'une porte de synchronisation
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numporteacq
	 *            numero de la porte d'acquisition (0 a 15)
	 * @param facteurdecimation
	 *            valeur de décimation
	 */
	@Override
	public void set_dynamicParam_w_dec_factor(int numtimeslot, int numporteacq, int facteurdecimation) {
		chunkGateSignalSetter.set_dynamicParam_w_dec_factor(numtimeslot, numporteacq, facteurdecimation);
	}

	/**
	 * Paramètre le numéro d'échantillon ou démarre une porte de synchronisation
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numporteacq
	 *            numero de la porte d'acquisition (0 a 15)
	 * @param numechstart
	 *            numero d'echantillon de profondeur d'acquisition ou demarre la porte
	 *            de synchro
	 */
	@Override
	public void set_dynamicParam_w_start_depth(int numtimeslot, int numporteacq, int numechstart) {
		chunkGateSignalSetter.set_dynamicParam_w_start_depth(numtimeslot, numporteacq, numechstart);
	}

	/**
	 * Paramètre la profondeur d'acquisition avant décimation d'une porte de
	 * synchronisation
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numporteacq
	 *            numero de la porte d'acquisition (0 a 15)
	 * @param profacq
	 *            le nombre d'échantillons à acquérir
	 */
	@Override
	public void set_dynamicParam_w_width(int numtimeslot, int numporteacq, int profacq) {
		chunkGateSignalSetter.set_dynamicParam_w_width(numtimeslot, numporteacq, profacq);
	}

	/**
	 * Paramètre le nombre de résultats d'une porte de synchronisation
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numporteacq
	 *            numero de la porte d'acquisition (0 a 15)
	 * @param profacqdec
	 *            le nombre de résultats à calculer
	 */
	@Override
	public void set_dynamicParam_w_result_width(int numtimeslot, int numporteacq, int profacqdec) {
		chunkGateSignalSetter.set_dynamicParam_w_result_width(numtimeslot, numporteacq, profacqdec);
	}

	/**
	 * Paramètre l'id hardware d'une porte de mesure dans la matrice des fusion
	 * d'un canal de conversion
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numportemesure
	 *            numero de la porte de mesure (0 a 7)
	 * @param idsoft
	 *            a effacer, inutile, numero de la porte software
	 */
	@Override
	public void set_dynamicParam_hg_gate_id(int numtimeslot, int numportemesure, int idsoft) {
		// Measurement gate settings are written by the peak gate helper.
		chunkGatePeakSetter.set_dynamicParam_hg_gate_id(numtimeslot, numportemesure, idsoft);
	}

	/**
	 * Paramètre le mode d'une porte de mesure
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numportemesure
	 *            numero de la porte de mesure (0 a 7)
	 * @param synchroactive
	 *            un param booleen du signal de la synchro. Vrai si la
	 *            synchronisation est active
	 * @param filtrageactif
	 *            vrai si le filtrage automatique est actif
	 * @param typeseuil
	 *            type de seuil pour une detection dans la porte
	 * @param typedetection
	 *            type de detection dans la porte
	 * @param porteactive
	 *            un param booleen Vrai si la porte est active
	 */
	@Override
	public void set_dynamicParam_hg_gate_mode(int numtimeslot, int numportemesure,
			boolean synchroactive, boolean filtrageactif, TypeSeuil typeseuil, TypeDetection typedetection,
			boolean porteactive) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_mode(numtimeslot, numportemesure, synchroactive, filtrageactif,
				typeseuil, typedetection, porteactive);
	}

	/**
	 * Paramètre le numéro d'échantillon ou démarre une porte de mesure
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numportemesure
	 *            numero de la porte de mesure (0 a 7)
	 * @param numechstart
	 *            numero d'echantillon ou demarre la porte de mesure
	 */
	@Override
	public void set_dynamicParam_hg_gate_start_depth(int numtimeslot, int numportemesure, int numechstart) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_start_depth(numtimeslot, numportemesure, numechstart);
	}

	/**
	 * Paramètre la profondeur d'acquisition sur une porte de mesure
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numportemesure
	 *            numero de la porte de mesure (0 a 7)
	 * @param profacq
	 *            le nombre d'échantillons à acquérir
	 */
	@Override
	public void set_dynamicParam_hg_gate_width(int numtimeslot, int numportemesure, int profacq) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_width(numtimeslot, numportemesure, profacq);
	}

	/**
	 * Paramètre le seuil bas d'une porte de mesure
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numportemesure
	 *            numero de la porte de mesure (0 a 7)
	 * @param threshold
	 *            la valeur du seuil bas
	 */
	@Override
	public void set_dynamicParam_hg_gate_threshold_low(int numtimeslot, int numportemesure, int threshold) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_threshold_low(numtimeslot, numportemesure, threshold);
	}

	/**
	 * Paramètre le seuil haut d'une porte de mesure
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numportemesure
	 *            numero de la porte de mesure (0 a 7)
	 * @param threshold
	 *            la valeur du seuil haut
	 */
	@Override
	public void set_dynamicParam_hg_gate_threshold_high(int numtimeslot, int numportemesure, int threshold) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_threshold_high(numtimeslot, numportemesure, threshold);
	}

	/**
	 * Paramètre le temps mort apres une detection dans une porte de mesure
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numportemesure
	 *            numero de la porte de mesure (0 a 7)
	 * @param numechdt
	 *            temps de pose après une detection
	 */
	@Override
	public void set_dynamicParam_hg_gate_dt_filtrage(int numtimeslot, int numportemesure, int numechdt) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_dt_filtrage(numtimeslot, numportemesure, numechdt);
	}

	/**
	 * Paramètre la source de synchronisation d'une porte de mesure
	 * 
	 * @param numtimeslot
	 *            Numero du time slot
	 * @param numportemesure
	 *            numero de la porte de mesure (0 a 7)
	 * @param numportesrc
	 *            a effacer, inutile, numero de porte de synchro source
	 */
	@Override
	public void set_dynamicParam_hg_gate_sync_src(int numtimeslot, int numportemesure, int numportesrc) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_sync_src(numtimeslot, numportemesure, numportesrc);
	}

	/**
	 * Final: subclasses cannot change how the gain settings are forwarded to the gain helper.
	 */
	@Override
	public final void set_dynamicParam_daca_offset(int numtimeslot, double daca_offset) {
		chunkGainSetter.set_dynamicParam_daca_offset(numtimeslot, daca_offset);
	}

	/**
	 * Final, and forwarded in dB to the gain helper.
	 */
	@Override
	public final void set_dynamicParam_dg_gain_value(int numtimeslot, double db) {
		chunkGainSetter.set_dynamicParam_dg_gain_value(numtimeslot, db);
	}

	/**
	 * Final, and forwarded in dB to the gain helper.
	 */
	@Override
	public final void set_dynamicParam_dg_gain_ajust_value(int numtimeslot, double db) {
		chunkGainSetter.set_dynamicParam_dg_gain_ajust_value(numtimeslot, db);
	}

}
