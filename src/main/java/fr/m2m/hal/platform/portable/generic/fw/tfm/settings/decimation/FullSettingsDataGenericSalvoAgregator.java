/*
 * Presents an existing full settings object with its salvo list swapped for another one. The
 * constructor stores the wrapped settings and the new list. getSalvoes returns the new list, and
 * every other getter forwards to the wrapped object.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.decimation;

import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;

public class FullSettingsDataGenericSalvoAgregator implements IFullSettingsDataGeneric
{
    /**
     * Source for every value except the salvoes.
     */
    private final IFullSettingsDataGeneric data;
    /**
     * The replacement salvo list, kept by reference as given.
     */
    private final List<ISalvoBase>         salvoes;


    /**
     * Both arguments are assigned directly, without copying or null checks, so later changes to
     * the list show through getSalvoes.
     */
    public FullSettingsDataGenericSalvoAgregator(IFullSettingsDataGeneric data, List<ISalvoBase> salvoes)
    {
        this.data = data;
        this.salvoes = salvoes;
    }


    @Override
    public List<ITransducerCalibration> getTransducerCalibrations()
    {
        return this.data.getTransducerCalibrations();
    }


    @Override
    public boolean isAcquisitionAutoStopped()
    {
        return this.data.isAcquisitionAutoStopped();
    }


    @Override
    public ITrigger getTrigger()
    {
        return this.data.getTrigger();
    }


    /**
     * The only getter that does not read the wrapped data.
     */
    @Override
    public List<ISalvoBase> getSalvoes()
    {
        return this.salvoes;
    }


    @Override
    public ICoder getCoder()
    {
        return this.data.getCoder();
    }


    @Override
    public boolean isSaturationDetectionEnabled(EStream stream)
    {
        return this.data.isSaturationDetectionEnabled(stream);
    }


    @Override
    public boolean isAlwaysRxModeEnabled()
    {
        return this.data.isAlwaysRxModeEnabled();
    }


    @Override
    public ICoderSimu getCoderSimu()
    {
        return this.data.getCoderSimu();
    }


    @Override
    public IFullSettingsDataGeneric cloneSettings()
    {
        return this.data.cloneSettings();
    }


}
