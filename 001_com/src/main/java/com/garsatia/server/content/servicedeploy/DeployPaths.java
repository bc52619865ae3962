/*
 * Builds the deploy folder paths once, when the class is first loaded, using the files directory
 * of the context held by AppContextHolder. It also exposes two shared lookup tables, one from
 * names to entries and one from entries to names. Every rooted path ends with a separator, so
 * callers can append a file name directly.
 */
package com.garsatia.server.content.servicedeploy;

import java.io.File;
import java.util.Map;

import context.AppContextHolder;

import org.jetbrains.annotations.NotNull;

import mapping.EntryMask;
import mapping.NameTable;


public final class DeployPaths {
    @NotNull
    public static final Map<String, Integer> codeMap;
    @NotNull
    public static final Map<Integer, String[]> iconResMap;
    @NotNull
    public static final String installPath;
    @NotNull
    public static final String repositoryPath;
    @NotNull
    public static final String storePath;
    @NotNull
    public static final String userDataPath;

    static {
        String separator = File.separator;
        // With a "/" separator, storeDir is "/store/", so storePath becomes the files directory
        // followed by "/store/".
        String storeDir = separator + "store" + separator;
        String installDir = separator + "install" + separator;
        String userDataDir = separator + "userData" + separator;
        AppContextHolder holder = AppContextHolder.INSTANCE;
        storePath = holder.getContext().getFilesDir() + storeDir;
        installPath = holder.getContext().getFilesDir() + installDir;
        userDataPath = holder.getContext().getFilesDir() + userDataDir;
        // Unlike the three paths above, repositoryPath is relative and is not rooted in the files
        // directory.
        repositoryPath = "repository" + separator;
        // These assignments share the map objects held by NameTable and EntryMask, so changes made
        // through either reference show in both.
        iconResMap = NameTable.entryToNameMap;
        codeMap = EntryMask.nameToEntryMap;
    }
}
