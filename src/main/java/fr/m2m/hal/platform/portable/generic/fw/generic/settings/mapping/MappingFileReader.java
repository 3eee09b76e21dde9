/*
 * Parses settings.csv into per-group lists of SettingEntry, checking each row's bit layout and
 * name uniqueness as it reads. initialize must run before getGroupName or getEntries, which expose
 * the live map it fills; a second call clears the map and fills it again. The static readRows
 * splitter is shared with GroupFileReader, which passes its own minimum field count.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads settings.csv, the mapping of every parameter of a firmware's settings buffer.
 *
 * <p>Format: one row per parameter, fields separated by {@code ;} (spaces around a field are
 * ignored); empty lines and lines starting with {@code #} are skipped.
 * <pre>
 * # group;name;bit;width;default[;default...]
 * STATIC;settings_id;0;16;0
 * STATIC;settings_version;16;16;11
 * setting_dynamic;sq_digit_depth;0;16;100
 * setting_dynamic;dacd_e;16;1;0
 * DAC_CURVE;dac_curve_depth1;0;16;0xffff
 * DAC_CURVE;dac_curve_slope1;16;16;0
 * </pre>
 * <ul>
 * <li>group: a group named in groups.csv (same case). Each group of groups.csv that holds
 * parameters must appear here, and every group here must appear there exactly once.</li>
 * <li>name: the parameter name that the code writes, unique in the file. Arrays are written as
 * {@code key_0}, {@code key_1}...</li>
 * <li>bit: position of the lowest bit of the field in its 32-bit word (0..31). Byte offsets are not
 * written: the rows of a group, in file order, fill the words of one iteration. A row at bit 0
 * opens the next word (the group's first row opens the first one); any other row goes into the
 * current word and starts at or after the end of the previous field.</li>
 * <li>width: 1..32 bits, bit + width at most 32. A field written as a float and each word of a
 * per-channel bit field ({@link Tools}) take 32 bits; a field that the code reads back to change
 * some of its bits takes less than 32.</li>
 * <li>default: one or more integers (decimal, or hexadecimal with 0x), signed or unsigned. Value i
 * is the default of iteration i; an iteration beyond the list takes the first value.</li>
 * </ul>
 */
public class MappingFileReader {

    /**
     * One row of settings.csv.
     */
    public static class SettingEntry {

        private final String paramName;
        private final int offsetBits;
        private final int nbBits;
        /**
         * One default per iteration, and at least one, since a row needs five fields.
         */
        private final int[] values;

        SettingEntry(String paramName, int offsetBits, int nbBits, int[] values) {
            this.paramName = paramName;
            this.offsetBits = offsetBits;
            this.nbBits = nbBits;
            this.values = values;
        }

        public String getParamName() {
            return paramName;
        }

        public int getOffsetBits() {
            return offsetBits;
        }

        public int getNbBits() {
            return nbBits;
        }

        public int[] getValues() {
            return values;
        }
    }

    private final String absolutePath;
    /**
     * LinkedHashMap keeps groups in the order of their first row, and each list keeps file order.
     */
    private final Map<String, List<SettingEntry>> entries = new LinkedHashMap<>();

    public MappingFileReader(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /**
     * Reads the file.
     *
     * @throws IOException if it cannot be read or a row breaks the format (with its line number)
     */
    public void initialize() throws IOException {
        // Cleared first, so a repeated call does not append every row twice.
        entries.clear();
        // Names are unique across the whole file, not only within a group.
        Set<String> names = new HashSet<>();
        // Per group, the bit just past the previous field, used to catch an overlap in the current
        // word.
        Map<String, Integer> wordEnds = new HashMap<>();
        for (Map.Entry<Integer, String[]> row : readRows(absolutePath, 5).entrySet()) {
            String[] f = row.getValue();
            try {
                int bit = Integer.parseInt(f[2]);
                int width = Integer.parseInt(f[3]);
                int[] values = new int[f.length - 4];
                for (int i = 0; i < values.length; i++) {
                    // Long.decode accepts a sign and 0x hex, and the cast through long keeps the
                    // low 32 bits, so 0xffffffff becomes -1.
                    values[i] = (int) (long) Long.decode(f[4 + i]);
                }
                Integer wordEnd = wordEnds.get(f[0]);
                // A row at bit 0 opens a new word and skips the overlap test: after bit 16 width
                // 16 the end is 32, so a next row at bit 8 fails while one at bit 0 passes.
                if (bit < 0 || width < 1 || bit + width > 32 || (bit > 0 && wordEnd != null && bit < wordEnd)) {
                    throw new IOException("bad bit position or width");
                }
                // Tested after the layout, so a row that breaks both reports the layout error.
                if (!names.add(f[1])) {
                    throw new IOException("parameter listed twice");
                }
                // Stored even at bit 0, so the new word's end replaces the old one.
                wordEnds.put(f[0], bit + width);
                entries.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new SettingEntry(f[1], bit, width, values));
            } catch (IOException | NumberFormatException e) {
                // Adds the path and line number to the message and keeps the cause, including a
                // NumberFormatException from a number field.
                throw new IOException(absolutePath + ":" + row.getKey() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * @return the group names, in the order of their first row
     */
    public Iterable<String> getGroupName() {
        // A view of the map, so it changes if initialize runs again.
        return entries.keySet();
    }

    /**
     * @return the rows of each group, in file order
     */
    public Map<String, List<SettingEntry>> getEntries() {
        return entries;
    }

    /**
     * Splits the rows of a {@code ;} file that are neither empty nor comments, by line number.
     *
     * @throws IOException if the file cannot be read or a row has fewer than minFields fields
     */
    static Map<Integer, String[]> readRows(String path, int minFields) throws IOException {
        // Keys are 1-based file line numbers that count the skipped lines, so messages point at
        // the real line.
        Map<Integer, String[]> rows = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            // Trimmed first, so an indented # still marks a comment.
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The regex drops spaces around each separator, and split drops trailing empty fields,
            // so "a;b;;" gives two fields.
            String[] fields = line.split("\\s*;\\s*");
            if (fields.length < minFields) {
                throw new IOException(path + ":" + (i + 1) + ": " + minFields + " fields expected");
            }
            rows.put(i + 1, fields);
        }
        return rows;
    }
}
