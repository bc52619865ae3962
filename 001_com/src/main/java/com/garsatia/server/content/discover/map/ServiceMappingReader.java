/*
 * Reads line-based text config from a BufferedReader, skipping lines that are blank or start with
 * "#" after trimming. readFirstValidLine returns the first such line. parseServiceMappings treats
 * the first such line as a version string and each later one as a comma-separated record of
 * exactly five fields, and turns the first three fields into ServiceMapping objects inside a
 * ServiceMappingConfig. Both methods close the reader before returning, so a reader cannot be
 * reused after either call. splitMappingLine does the field split and count check, and sneakyThrow
 * lets a checked close failure leave readFirstValidLine without a throws clause.
 */
package com.garsatia.server.content.discover.map;

import com.oplus.ums.common.logger.LogUtils2;
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceMapping;

import config.ServiceMappingConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ServiceMappingReader {
    public static final String TAG = "ServiceMappingReader";

    /**
     * Returns the first non-blank, non-comment line, trimmed, or null when the stream ends first
     * or a read fails; caller only labels the warning. For input "  \n# note\n  v2  \n" it returns
     * "v2".
     */
    public static String readFirstValidLine(BufferedReader bufferedReader, String caller) {
        try {
            try {
                String line;
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    line = null;
                } else {
                    line = StringsKt.trim((CharSequence) readLine).toString();
                }
                // Each pass either returns a valid line, returns null at end of stream, or reads
                // and trims the next line.
                while (true) {
                    String result = null;
                    if (line != null) {
                        if (line.length() > 0 && !StringsKt.startsWith(line, "#", false)) {
                            result = line;
                            return result;
                        }
                        String nextLine = bufferedReader.readLine();
                        if (nextLine == null) {
                            line = null;
                        } else {
                            line = StringsKt.trim((CharSequence) nextLine).toString();
                        }
                    } else {
                        return result;
                    }
                }
            } catch (IOException e) {
                // A read failure is logged and turned into null, the same result as an empty
                // stream.
                LogUtils2.warn(TAG, caller + " wrong:" + e.getMessage());
                return null;
            } finally {
                // Runs on every exit path, including the early return of a found line, so the
                // reader is closed even when lines remain unread.
                bufferedReader.close();
            }
        } catch (IOException e) {
            // a failing close() is passed on unchecked
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns null for a null reader, for input that lacks a version line followed by at least one
     * five-field record, or when any third field is not a float. Otherwise it returns a config
     * whose mappings keep input order. A failing close propagates as IOException.
     */
    public static ServiceMappingConfig parseServiceMappings(BufferedReader bufferedReader) throws IOException {
        String line;
        if (bufferedReader == null) {
            return null;
        }
        ArrayList<ArrayList<String>> configs = new ArrayList<>();
        String version = null;
        try {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                line = null;
            } else {
                line = StringsKt.trim((CharSequence) readLine).toString();
            }
            // Holds the split fields of the current line between splitting and adding; it stays
            // null for the version line and for lines rejected by splitMappingLine.
            ArrayList<String> params = null;
            while (true) {
                if (line != null) {
                    // the first valid line is the version, every further one a mapping
                    if (line.length() > 0 && !StringsKt.startsWith(line, "#", false)) {
                        // Only the first valid line becomes the version, even if it contains
                        // commas.
                        if (version == null) {
                            version = line;
                        } else {
                            params = splitMappingLine(line);
                        }
                        if (params != null) {
                            configs.add(params);
                            params = null;
                        }
                    }
                    String nextLine = bufferedReader.readLine();
                    if (nextLine == null) {
                        line = null;
                    } else {
                        line = StringsKt.trim((CharSequence) nextLine).toString();
                    }
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // A read error stops reading but is not fatal: the version and records gathered so far
            // still go through the checks below.
            LogUtils2.warn(TAG, "parse fail:" + e.getMessage());
        } finally {
            bufferedReader.close();
        }
        LogUtils2.info(TAG, "parse success, version:" + version + ", configs:" + configs.size());
        if (version != null) {
            if (!configs.isEmpty()) {
                try {
                    ServiceMappingConfig serviceMappingConfig = new ServiceMappingConfig();
                    serviceMappingConfig.version = version;
                    // Since configs is a Collection, the initial capacity is simply its size.
                    ArrayList<ServiceMapping> mappings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(configs, 10));
                    for (ArrayList config : configs) {
                        String first = (String) config.get(0);
                        String second = (String) config.get(1);
                        // Only fields 0 to 2 are used; the fourth and fifth must exist but are
                        // ignored, and the last two constructor arguments are fixed at 2. A third
                        // field like "0.8" becomes 0.8f, while "high" raises NumberFormatException
                        // and discards the whole config, not only that line.
                        mappings.add(new ServiceMapping(first, second, Float.valueOf(Float.parseFloat((String) config.get(2))), 2, 2));
                    }
                    serviceMappingConfig.mappings = mappings;
                    return serviceMappingConfig;
                } catch (NumberFormatException unused) {
                    LogUtils2.error(TAG, "parse wrong because NumberFormatException");
                    return null;
                }
            }
        }
        LogUtils2.warn(TAG, "parse wrong for no valid content");
        return null;
    }

    /**
     * Splits on every comma with no limit, trims each part, and keeps only lines that yield
     * exactly five parts. For "a, b ,0.5,x,y" it returns [a, b, 0.5, x, y], while four or six
     * parts give null after a warning. Empty parts still count, so "a,b,,," passes with three
     * empty fields.
     */
    public static ArrayList splitMappingLine(String line) {
        Iterable<String> parts = StringsKt.split(line, new String[]{","}, false, 0);
        ArrayList<String> trimmedParts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
        for (String part : parts) {
            trimmedParts.add(StringsKt.trim((CharSequence) part).toString());
        }
        if (trimmedParts.size() == 5) {
            return trimmedParts;
        }
        LogUtils2.warn(TAG, "parse line(" + line + ") wrong: not enough params");
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
