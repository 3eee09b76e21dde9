/*
 * Presents a TFM salvo with a reduced set of emission timeslots, picked once in the constructor.
 * The constructor reads the source salvo's timeslot count and stores references to every n-th
 * timeslot. getTimeslotCount and getTimeslot then answer from that fixed array. Every other getter
 * forwards to the wrapped salvo unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.decimation;

import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

import java.nio.ByteBuffer;
import java.util.List;

public class SalvoTFMEmissionDecimator implements ISalvoTFM
{
    /**
     * Filled once by the constructor and never changed, so the selection is fixed at construction
     * time.
     */
    private final ITimeslotTFM[] timeslots;
    /**
     * The wrapped salvo answers every query except the timeslot ones.
     */
    private final ISalvoTFM      salvo;


    public SalvoTFMEmissionDecimator(ISalvoTFM salvo, int emissionDecimationFactor)
    {
        this.salvo = salvo;
        // Keep every n-th timeslot of the salvo, with at least two timeslots
        int tsCount;
        // When the factor is at least the timeslot count, striding would keep at most one slot.
        // For example, with 4 timeslots and a factor of 6 the code falls back to 2 slots with a
        // stride of 1, taking indices 0 and 1.
        if (salvo.getTimeslotCount() <= emissionDecimationFactor)
        {
            tsCount = 2;
            emissionDecimationFactor = 1;
        }
        else
        {
            // Integer division rounds down, so 10 timeslots with a factor of 3 give 3 slots. With
            // a factor of 0 and a positive count this division throws ArithmeticException.
            tsCount = salvo.getTimeslotCount() / emissionDecimationFactor;
            // A quotient of 1 is raised to 2. For example, 5 timeslots with a factor of 4 give 5 /
            // 4 = 1, so 2 slots are kept.
            if (tsCount < 2)
            {
                tsCount = 2;
            }
        }
        this.timeslots = new ITimeslotTFM[tsCount];
        for (int i = 0; i < tsCount; i++)
        {
            // Slot i comes from source index i times the factor. For 10 timeslots with a factor of
            // 3 that is indices 0, 3 and 6; for 5 with a factor of 4 it is 0 and 4.
            this.timeslots[i] = salvo.getTimeslot(i * emissionDecimationFactor);
        }
    }


    @Override
    public ITransducerEmission getTransducerEmission()
    {
        return this.salvo.getTransducerEmission();
    }


    @Override
    public ITransducerReception getTransducerReception()
    {
        return this.salvo.getTransducerReception();
    }


    /**
     * Reports the decimated count, not the source salvo's count.
     */
    @Override
    public int getTimeslotCount()
    {
        return this.timeslots.length;
    }


    /**
     * The index counts within the decimated array. Index i here is source timeslot i times the
     * stride.
     */
    @Override
    public ITimeslotTFM getTimeslot(int i)
    {
        return this.timeslots[i];
    }


    @Override
    public double getPRF()
    {
        return this.salvo.getPRF();
    }


    @Override
    public int getTCGFirstColumn()
    {
        return this.salvo.getTCGFirstColumn();
    }


    @Override
    public List<ITCGCurve> getTCGCurves()
    {
        return this.salvo.getTCGCurves();
    }


    @Override
    public double getSamplingDelayOffset()
    {
        return this.salvo.getSamplingDelayOffset();
    }


    @Override
    public double getDt()
    {
        return this.salvo.getDt();
    }


    @Override
    public int getTofXCount()
    {
        return this.salvo.getTofXCount();
    }


    @Override
    public double getSamplingDelay()
    {
        return this.salvo.getSamplingDelay();
    }


    @Override
    public int getTofYCount()
    {
        return this.salvo.getTofYCount();
    }


    @Override
    public double getSamplingDepth()
    {
        return this.salvo.getSamplingDepth();
    }


    @Override
    public int getPixelXCount()
    {
        return this.salvo.getPixelXCount();
    }


    @Override
    public int getPixelYCount()
    {
        return this.salvo.getPixelYCount();
    }


    @Override
    public double getAnalogicGainOnElementaryChannel()
    {
        return this.salvo.getAnalogicGainOnElementaryChannel();
    }


    @Override
    public ByteBuffer getTof()
    {
        return this.salvo.getTof();
    }


    @Override
    public double getFirstNumericGainOnSum()
    {
        return this.salvo.getFirstNumericGainOnSum();
    }


    @Override
    public boolean isTofERIdentical()
    {
        return this.salvo.isTofERIdentical();
    }


    @Override
    public double getSecondNumericGainOnSum()
    {
        return this.salvo.getSecondNumericGainOnSum();
    }


    @Override
    public double[] getBeamBalancingGains()
    {
        return this.salvo.getBeamBalancingGains();
    }


    @Override
    public boolean isAnaFirst()
    {
        return this.salvo.isAnaFirst();
    }


    @Override
    public boolean isEnabled(EStream stream)
    {
        return this.salvo.isEnabled(stream);
    }


    @Override
    public boolean isEchoDynXEnabled(EStream stream)
    {
        return this.salvo.isEchoDynXEnabled(stream);
    }


    @Override
    public IFIR getFIR()
    {
        return this.salvo.getFIR();
    }


    @Override
    public ETfmEnvelopeMode getEnvelopeMode()
    {
        return this.salvo.getEnvelopeMode();
    }


    @Override
    public int[] getEnvelopeFilterCoef()
    {
        return this.salvo.getEnvelopeFilterCoef();
    }


    @Override
    public boolean isIirFilterEnabled()
    {
        return this.salvo.isIirFilterEnabled();
    }


    @Override
    public boolean isEchoDynZEnabled(EStream stream)
    {
        return this.salvo.isEchoDynZEnabled(stream);
    }


    @Override
    public boolean isPixelDataEnabled(EStream stream)
    {
        return this.salvo.isPixelDataEnabled(stream);
    }


    @Override
    public boolean isFMCEnabled()
    {
        return this.salvo.isFMCEnabled();
    }


    @Override
    public boolean isBoostEnabled()
    {
        return this.salvo.isBoostEnabled();
    }


    @Override
    public ISalvoTFM cloneSettings()
    {
        return this.salvo.cloneSettings();
    }
}
