/*
 * Builds the ordered list of settings groups from a groups file, reading its rows through
 * MappingFileReader.readRows, which already skips blank and comment lines and requires two fields.
 * Each row becomes one SettingsGroup in file order. Parse, range and duplicate failures all
 * surface as a single HALInternalException that keeps the cause.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads groups.csv, the layout of a firmware's settings buffer, when it is built.
 *
 * <p>Format: one row per settings group, in the order of the groups in the buffer, fields separated
 * by {@code ;}; empty lines and lines starting with {@code #} are skipped.
 * <pre>
 * # name;repetition
 * STATIC;1
 * setting_dynamic;-1
 * DAC_CURVE;64
 * FIR_SET;4
 * </pre>
 * The repetition is the iteration count of the group; -1, allowed only for {@code setting_dynamic},
 * gives one iteration per timeslot. {@code DAC_CURVE} needs one iteration per curve (standard: per
 * timeslot; TFM: up to (salvo count - 1) * 1024 + first column + curve count) and {@code FIR_SET}
 * one per salvo. A group without parameters in settings.csv takes no space.
 */
public class GroupFileReader {

    /**
     * Same order as the rows of the file.
     */
    private final SettingsGroup[] groups;

    /**
     * @throws HALInternalException if the file cannot be read or breaks the format
     */
    public GroupFileReader(String absolutePath) {
        List<SettingsGroup> list = new ArrayList<>();
        try {
            for (Map.Entry<Integer, String[]> row : MappingFileReader.readRows(absolutePath, 2).entrySet()) {
                String name = row.getValue()[0];
                // Fields after the second are ignored.
                int repeatition = Integer.parseInt(row.getValue()[1]);
                // Rejects repetitions below -1 and names already read, e.g. a second STATIC row;
                // the message carries the file's line number.
                if (repeatition < -1 || list.stream().anyMatch(g -> g.getName().equals(name))) {
                    throw new IOException(absolutePath + ":" + row.getKey() + ": bad or repeated group");
                }
                list.add(new SettingsGroup(name, repeatition));
            }
        } catch (IOException | NumberFormatException e) {
            // NumberFormatException is wrapped too, so a non-numeric repetition gives the same
            // exception type as a read error.
            throw new HALInternalException("Fail to read the settings groups \"" + absolutePath + "\"", e);
        }
        groups = list.toArray(new SettingsGroup[0]);
    }

    public SettingsGroup[] getGroups() {
        return groups;
    }
}
