/*
 * Reads a line-based group priority file in which blank lines and lines starting with '#' are
 * skipped. parse treats the first remaining line as the version and splits each later one into
 * three trimmed comma fields via parseLine. On success it wipes the shared preferences, stores the
 * first two fields of every kept row as a priority, and returns a config holding only the version.
 * readFirstValidLine is a lighter reader that stops at the first such line. Both methods close the
 * reader they are given.
 */
package com.garsatia.server.content.discover.group;

import android.content.SharedPreferences;

import config.GroupPriorityConfig;

import com.garsatia.server.common.utils.AcSharedPreferences;
import com.oplus.ums.common.logger.LogUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;


public final class GroupPriorityReader {
    // Returns the first non-empty line that is not a '#' comment.
    public static String readFirstValidLine(BufferedReader bufferedReader, String caller) {
        try {
            try {
                String current = null;
                // Each line is trimmed before the blank or '#' test, so "  # note" counts as a
                // comment.
                String line = bufferedReader.readLine();
                if (line != null) {
                    current = StringsKt.trim((CharSequence) line).toString();
                }
                while (current != null) {
                    // A skipped line is replaced by the next trimmed line; end of stream sets
                    // current to null and ends the loop with a null result.
                    if (current.length() <= 0 || StringsKt.startsWith(current, "#", false)) {
                        String line2 = bufferedReader.readLine();
                        if (line2 != null) {
                            current = StringsKt.trim((CharSequence) line2).toString();
                        } else {
                            current = null;
                        }
                    } else {
                        return current;
                    }
                }
                return null;
            } catch (IOException e) {
                // A read failure is logged with the caller label and turned into null rather than
                // thrown.
                LogUtils2.warn("GroupPriorityReader", caller + " wrong:" + e.getMessage());
                return null;
            } finally {
                // Closing happens on every path, including early return and after the read failure
                // is handled.
                bufferedReader.close();
            }
        } catch (IOException e) {
            // A failure while closing escapes unchecked.
            throw rethrow(e);
        }
    }

    public static GroupPriorityConfig parse(BufferedReader bufferedReader) throws IOException {
        // A null reader returns null before anything is read or cleared.
        if (bufferedReader == null) {
            return null;
        }
        ArrayList configs = new ArrayList();
        String version = null;
        try {
            String current = null;
            String line = bufferedReader.readLine();
            if (line != null) {
                current = StringsKt.trim((CharSequence) line).toString();
            }
            // The first valid line is the version, each later one a comma-separated config.
            while (current != null) {
                // Skipped lines do not count, so for "# head", "v2", "a,1,x" the version is "v2".
                if (current.length() > 0 && !StringsKt.startsWith(current, "#", false)) {
                    if (version == null) {
                        version = current;
                    } else {
                        // A malformed row is only dropped, not fatal; the remaining rows still
                        // count.
                        ArrayList config = parseLine(current);
                        if (config != null) {
                            configs.add(config);
                        }
                    }
                }
                String line2 = bufferedReader.readLine();
                if (line2 != null) {
                    current = StringsKt.trim((CharSequence) line2).toString();
                } else {
                    current = null;
                }
            }
        } catch (IOException e) {
            // A read error returns null with preferences untouched, because clearing happens only
            // later.
            LogUtils2.warn("GroupPriorityReader", "parse fail:" + e.getMessage());
            return null;
        } finally {
            // If close itself fails, that IOException propagates out of parse, as the throws
            // clause allows.
            bufferedReader.close();
        }
        LogUtils2.info("GroupPriorityReader", "parse success, version:" + version + ", configs:" + configs.size());
        // Both a version and at least one three-field row are required. A file holding just "v2"
        // returns null.
        if (version == null || configs.isEmpty()) {
            LogUtils2.warn("GroupPriorityReader", "parse wrong for no valid content");
            return null;
        }
        try {
            SharedPreferences sharedPreferences = (SharedPreferences) AcSharedPreferences.preferences.getValue();
            // A null preferences object or editor skips the clearing step without failing.
            SharedPreferences.Editor editor = sharedPreferences != null ? sharedPreferences.edit() : null;
            if (editor != null) {
                // Every stored key is removed, not just group entries, so only this file's rows
                // remain afterwards. The apply call commits asynchronously.
                SharedPreferences.Editor clearedEditor = editor.clear();
                if (clearedEditor != null) {
                    clearedEditor.apply();
                }
            }
            ArrayList results = new ArrayList(CollectionsKt.collectionSizeOrDefault(configs, 10));
            for (List list : (ArrayList<List>) configs) {
                // Only fields 0 and 1 are stored; field 2 is checked for count but not used here.
                AcSharedPreferences.savePriority((String) list.get(0), (String) list.get(1));
                results.add(Unit.INSTANCE);
            }
            GroupPriorityConfig result = new GroupPriorityConfig();
            result.version = version;
            return result;
        } catch (NumberFormatException e) {
            LogUtils2.error("GroupPriorityReader", "parse wrong because NumberFormatException: " + e);
            return null;
        }
    }

    public static ArrayList parseLine(String line) {
        // The split is case-sensitive with no limit, so every comma separates; "a,,c" gives three
        // fields, the middle one empty.
        Iterable parts = StringsKt.split(line, new String[]{","}, false, 0);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            arrayList.add(StringsKt.trim((CharSequence) (String) it.next()).toString());
        }
        // Exactly three fields are required. "a, b ,c" becomes [a, b, c], while two or four fields
        // are rejected.
        if (arrayList.size() == 3) {
            return arrayList;
        }
        LogUtils2.warn("GroupPriorityReader", "parse line(" + line + ") wrong: not enough params");
        return null;
    }

    /**
     * The unchecked cast is erased, so the original Throwable is thrown unchanged. The
     * RuntimeException return type only lets callers write "throw rethrow(e)" to satisfy the
     * compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
