/*
 * Static helpers for file input and output on Android: copying streams, reading files, assets and
 * streams into bytes or text, writing text, bytes, bitmaps and streams, deleting trees, and
 * building or extracting zip archives. Most writers first fill a sibling ".tmp" file and then
 * rename or move it onto the target, deleting the temp file on failure. Unzipping runs
 * doUnzipFile, then writeZipEntry for each entry, then writeInputStream, which uses copy and move.
 * Zipping runs newZipOutputStream, then the recursive doZipImpl, which uses readFile. Stream
 * ownership stays with the caller unless a method closes it.
 */
package com.heytap.browser.tools.util;


import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;



import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final int BUFFER_SIZE = 4096;
    public static final String DAT_SUFFIX = ".dat";
    private static final String TAG = FileUtils.class.getSimpleName();
    public static final String TMP_SUFFIX = ".tmp";

    /**
     * Copies in chunks of up to 4096 bytes until read returns -1; neither stream is flushed or
     * closed here, so the caller owns both.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        while (true) {
            int n = input.read(buffer, 0, 4096);
            if (n != -1) {
                output.write(buffer, 0, n);
            } else {
                return;
            }
        }
    }

    /**
     * The destination is created or truncated; both files are closed in finally even when copy
     * throws, and the exception still propagates.
     */
    public static void copy(File srcFile, File destFile) throws IOException {
        FileInputStream ins = null;
        FileOutputStream fos = null;
        try {
            ins = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            copy(ins, fos);
        } finally {
            closeQuietly(ins);
            closeQuietly(fos);
        }
    }

    /**
     * A null or missing file counts as success. Children are deleted depth-first, and the first
     * failure returns false, leaving the remaining entries in place.
     */
    public static boolean deleteIfExists(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (recursive && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (!deleteIfExists(child, true)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteIfExists(File file) {
        // Non-recursive, so a non-empty directory makes delete fail and the method returns false.
        return file == null || !file.exists() || file.delete();
    }

    /**
     * Returns true once getNextEntry yields null. Any throwable, including the outside-target
     * IOException from writeZipEntry, is logged and gives false, and entries already extracted
     * stay on disk.
     */
    public static boolean doUnzipFile(File zipFile, File targetDir) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipFile));
            while (true) {
                ZipEntry zipEntry = zis.getNextEntry();
                if (zipEntry == null) {
                    return true;
                }
                writeZipEntry(zis, zipEntry, targetDir);
            }
        } catch (Throwable e) {
            Log.e(TAG, "doUnzipFile: " + e);
            return false;
        } finally {
            closeQuietly(zis);
        }
    }

    /**
     * Entry names join the parent path and this file's name with "/": rootPath "a" and a file
     * "b.txt" give "a/b.txt", while a null or empty root gives "b.txt". Directories add no entry
     * of their own, so an empty directory adds nothing. The caller closes zos.
     */
    public static void doZipImpl(ZipOutputStream zos, String rootPath, File src) throws IOException {
        if (rootPath == null) {
            rootPath = "";
        }
        StringBuilder path = new StringBuilder(rootPath.length() > 0 ? rootPath.concat("/") : rootPath);
        path.append(src.getName());
        String zipPath = path.toString();
        if (src.isFile()) {
            zos.putNextEntry(new ZipEntry(zipPath));
            readFile(src, zos);
            zos.closeEntry();
            return;
        }
        if (src.isDirectory()) {
            File[] flist = src.listFiles();
            if (flist != null) {
                for (File item : flist) {
                    doZipImpl(zos, zipPath, item);
                }
            }
        }
    }

    /**
     * Matching ignores case, and null or any unknown text yields 1; for example, "MB" gives
     * 1048576, which is 1024 * 1024.
     */
    public static long getUnitFromString(String displayServiceUnit) {
        long unit = 1;
        if ("kb".equalsIgnoreCase(displayServiceUnit)) {
            unit = 1024;
        } else if ("mb".equalsIgnoreCase(displayServiceUnit)) {
            unit = 1048576;
        } else if ("gb".equalsIgnoreCase(displayServiceUnit)) {
            unit = 1073741824;
        } else if ("tb".equalsIgnoreCase(displayServiceUnit)) {
            // "tb" maps to 1024 gigabytes.
            unit = 1099511627776L;
        }
        return unit;
    }

    /**
     * If f1 is a regular file, it replaces f2 by delete-then-rename; f1 is returned only when that
     * rename fails. Called with save's originFile as f1 and targetFile as f2, a leftover origin
     * from an interrupted save takes the target's place.
     */
    public static File load(File f1, File f2) {
        if (f1.isFile()) {
            f2.delete();
            if (!f1.renameTo(f2)) {
                return f1;
            }
        }
        return f2;
    }

    /**
     * Null or an existing non-directory path gives false. The mkdirs result is ignored and
     * isDirectory is checked instead, so a directory that already exists by then still counts as
     * success.
     */
    public static boolean makeDirs(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                return true;
            }
            file.mkdirs();
            return file.isDirectory();
        }
        return false;
    }

    public static boolean makeParentDirs(File file) {
        // A file with no parent gives false, because getParentFile returns null and makeDirs
        // rejects null.
        return file != null && makeDirs(file.getParentFile());
    }

    /**
     * Rename is tried first and copy-then-delete is the fallback; an existing destination must be
     * deleted beforehand or an IOException is thrown. If the source cannot be deleted after
     * copying, the copy is removed and the error names the source; if that removal also fails, the
     * error names the destination.
     */
    public static void move(File from, File to) throws IOException {
        if (to.exists()) {
            if (to.delete()) {
                if (from.renameTo(to)) {
                    return;
                }
                copy(from, to);
                if (from.delete()) {
                    return;
                }
                if (to.delete()) {
                    throw new IOException("Unable to delete " + from);
                }
                throw new IOException("Unable to delete " + to);
            }
            throw new IOException("Unable to delete " + to);
        } else if (from.renameTo(to)) {
        } else {
            copy(from, to);
            if (from.delete()) {
                return;
            }
            if (to.delete()) {
                throw new IOException("Unable to delete " + from);
            }
            throw new IOException("Unable to delete " + to);
        }
    }

    /**
     * FileNotFoundException is already an IOException; here it is replaced by one that carries no
     * message or cause.
     */
    public static ZipOutputStream newZipOutputStream(File zipfile) throws IOException {
        try {
            return new ZipOutputStream(new FileOutputStream(zipfile));
        } catch (FileNotFoundException e) {
            throw new IOException();
        }
    }

    /**
     * Returns null when the asset cannot be opened; the caller must close the returned stream.
     */
    public static InputStream openAssetInputStream(Context context, String assetFileName) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(assetFileName);
            return is;
        } catch (IOException e) {
            e.printStackTrace();
            return is;
        }
    }

    /**
     * A null or empty name gives null. Exceptions leave the result null, and Errors are rethrown
     * after closing. The stream is closed on every path.
     */
    public static String readAssetFileText(Context context, String assetFileName) {
        if (TextUtils.isEmpty(assetFileName)) {
            return null;
        }
        AssetManager am = context.getAssets();
        InputStream is = null;
        String retText = null;
        try {
            is = am.open(assetFileName);
            // readStream swallows read errors and returns an empty array, so a failure partway
            // through yields "" rather than null.
            byte[] bytes = readStream(is);
            // Decodes with the platform default charset.
            retText = new String(bytes);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        return retText;
    }

    /**
     * Returns null for a null file, a missing file or a directory, and null when any step of the
     * read throws.
     */
    public static byte[] readFileData(File f) {
        byte[] bytes = null;
        if (f != null && f.isFile()) {
            FileInputStream fis = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                fis = new FileInputStream(f);
                copy(fis, baos);
                bytes = baos.toByteArray();
            } catch (Throwable th) {
                // read failures leave the result null
            } finally {
                closeQuietly(baos);
                closeQuietly(fis);
            }
        }
        return bytes;
    }

    /**
     * Does not close in. An IOException at any point discards the bytes already read and returns
     * an empty array.
     */
    public static byte[] readStream(InputStream in) {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        while (true) {
            try {
                int len = in.read(buffer);
                if (len == -1) {
                    return bout.toByteArray();
                }
                bout.write(buffer, 0, len);
            } catch (IOException e) {
                return "".getBytes();
            }
        }
    }

    /**
     * Empties the directory but keeps f itself; deletion failures are ignored.
     */
    public static void removeAllChildren(File f) {
        if (f != null && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
    }

    /**
     * originFile holds a backup of the previous target. If a backup exists, the target is replaced
     * by the temp file and the backup is dropped. If only a target exists, it is first renamed to
     * the backup, then the temp file takes its place, then the backup is deleted. Otherwise the
     * temp file is simply renamed. Any failed rename or delete returns false at that step.
     */
    public static boolean save(File originFile, File targetFile, File tempFile) {
        if (originFile.isFile()) {
            targetFile.delete();
            if (!tempFile.renameTo(targetFile) || !originFile.delete()) {
                return false;
            }
            return true;
        } else if (targetFile.isFile()) {
            if (!targetFile.renameTo(originFile) || !tempFile.renameTo(targetFile) || !originFile.delete()) {
                return false;
            }
            return true;
        } else {
            return tempFile.renameTo(targetFile);
        }
    }

    /**
     * Returns false if the parent directories cannot be made or the asset cannot be opened or
     * written; the throwing writeInputStream overload reports write failures, which the catch here
     * turns into false.
     */
    public static boolean writeAssetFile(Context ctx, String assetFileName, String outputPath) {
        File f = new File(outputPath);
        if (!makeParentDirs(f)) {
            return false;
        }
        AssetManager am = ctx.getAssets();
        InputStream is = null;
        boolean ret = false;
        try {
            is = am.open(assetFileName);
            if (is != null) {
                writeInputStream(f, is);
                ret = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return ret;
    }

    /**
     * A failure reported by the boolean of the overload is thrown as an IOException.
     */
    public static void writeInputStream(File file, InputStream in) throws IOException {
        if (!writeInputStream(file, in, false)) {
            throw new IOException("writeInputStream failure: " + file.getAbsolutePath());
        }
    }

    /**
     * Streams into target plus ".tmp", then moves that file onto the target; on failure the temp
     * file is deleted. With closeInput false, in stays open, which writeZipEntry relies on so the
     * zip stream can continue to the next entry.
     */
    public static boolean writeInputStream(File target, InputStream in, boolean closeInput) {
        // The result is ignored; a missing parent then shows up as FileNotFoundException when the
        // temp file is opened.
        makeParentDirs(target);
        File wtFile = new File(target.getAbsolutePath() + ".tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(wtFile);
            copy(in, fos);
            move(wtFile, target);
            closeQuietly(fos);
            if (closeInput) {
                closeQuietly(in);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(fos);
            if (closeInput) {
                closeQuietly(in);
            }
            wtFile.delete();
            return false;
        } catch (Throwable th) {
            closeQuietly(fos);
            if (closeInput) {
                closeQuietly(in);
            }
            wtFile.delete();
            throw th;
        }
    }

    /**
     * Any existing file is removed first. The file is kept only if compress returned true, so a
     * false createNewFile, a failed compress or an exception all delete it and return false.
     */
    public static boolean writeBitmap(File file, Bitmap bmp) {
        if (!deleteIfExists(file)) {
            return false;
        }
        makeParentDirs(file);
        Closeable closeable = null;
        boolean valid = false;
        try {
            if (file.createNewFile()) {
                FileOutputStream fos = new FileOutputStream(file);
                closeable = fos;
                valid = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
        } catch (Throwable th) {
            // failures are reported through the return value
        } finally {
            closeQuietly(closeable);
            if (!valid) {
                file.delete();
            }
        }
        return valid;
    }

    public static void writeBitmap(Bitmap bitmap, String filePath) {
        // The success flag from the other overload is discarded.
        writeBitmap(new File(filePath), bitmap);
    }

    public static boolean writeBytes(File file, byte[] byteSource) {
        return writeBytes(file, byteSource, true);
    }

    /**
     * With coverTag false, an existing file is left untouched and false is returned. With coverTag
     * true, it is deleted first, and false is returned if that delete fails. The data goes through
     * a ".tmp" file that move puts in place.
     */
    public static boolean writeBytes(File file, byte[] byteSource, boolean coverTag) {
        if (file.exists() && (!coverTag || !file.delete())) {
            return false;
        }
        makeParentDirs(file);
        File wtFile = new File(file.getAbsolutePath() + ".tmp");
        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(wtFile));
            output.write(byteSource);
            output.flush();
            move(wtFile, file);
            closeQuietly(output);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeText: " + e);
            closeQuietly(output);
            wtFile.delete();
            return false;
        } catch (Throwable th) {
            closeQuietly(output);
            wtFile.delete();
            throw th;
        }
    }

    public static boolean writeText(File f2, String text) {
        return writeText(f2, text, true);
    }

    /**
     * Same overwrite rule as writeBytes. Null text writes an empty file using FileWriter's default
     * charset. The final step is a plain rename rather than move, so a failed rename returns false
     * and removes the temp file.
     */
    public static boolean writeText(File f2, String text, boolean coverTag) {
        if (f2.exists() && (!coverTag || !f2.delete())) {
            return false;
        }
        File wtFile = new File(f2.getAbsolutePath() + ".tmp");
        makeParentDirs(wtFile);
        boolean z = false;
        FileWriter fw2 = null;
        try {
            fw2 = new FileWriter(wtFile);
            String content = text == null ? "" : text;
            fw2.write(content);
            fw2.flush();
            z = wtFile.renameTo(f2);
        } catch (Exception e) {
            Log.w(TAG, "writeText: " + e);
            closeQuietly(fw2);
            wtFile.delete();
            return false;
        } catch (Throwable th) {
            closeQuietly(fw2);
            wtFile.delete();
            throw th;
        }
        closeQuietly(fw2);
        if (!z) {
            wtFile.delete();
            return z;
        }
        return z;
    }

    /**
     * Writes straight into the target, truncating it, with no temp file, so a failed write can
     * leave partial content behind.
     */
    public static boolean writeTextImmediately(File file, String text) {
        makeParentDirs(file);
        FileWriter fw2 = null;
        try {
            fw2 = new FileWriter(file);
            String content = text == null ? "" : text;
            fw2.write(content);
            fw2.flush();
            closeQuietly(fw2);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "writeText: " + e);
            closeQuietly(fw2);
            return false;
        } catch (Throwable th) {
            closeQuietly(fw2);
            throw th;
        }
    }

    /**
     * The entry name is appended to the target path and both are canonicalised. For example,
     * target /data/x with entry "../y" resolves to /data/y, which does not start with "/data/x/",
     * so it is rejected. A name resolving to the target itself is rejected too, because the
     * separator is required.
     */
    public static void writeZipEntry(ZipInputStream zis, ZipEntry zipEntry, File targetDir) throws IOException {
        if (zipEntry == null) {
            return;
        }
        File file = new File(targetDir.getAbsolutePath() + File.separator + zipEntry.getName());
        // reject entries that would resolve outside the target directory
        String targetPath = targetDir.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(targetPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }
        if (zipEntry.isDirectory()) {
            if (makeDirs(file)) {
                return;
            }
            throw new IOException(String.format("makeDirs:[%s] failure", file.getAbsolutePath()));
        }
        if (makeParentDirs(file)) {
            // Uses the overload that leaves zis open, so later entries can still be read.
            writeInputStream(file, zis);
            return;
        }
        String param = String.format("makeParentDirs:[%s] failure", file.getAbsolutePath());
        throw new IOException(param);
    }

    private FileUtils() {
    }

    /**
     * Null is ignored, and every throwable from close, Errors included, is swallowed.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Recursive like deleteIfExists, but it continues past failed children and reports nothing.
     */
    public static void deleteFile(File f) {
        if (f == null) {
            return;
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
        f.delete();
    }

    /**
     * dest is left open; doZipImpl uses this to fill the current zip entry.
     */
    public static void readFile(File file, OutputStream dest) throws IOException {
        FileInputStream src = null;
        try {
            src = new FileInputStream(file);
            copy(src, dest);
        } finally {
            closeQuietly(src);
        }
    }

    /**
     * Returns null unless the file is a readable regular file, and null on any read error;
     * FileReader decodes with the default charset.
     */
    public static String readFile(File file) {
        Reader reader = null;
        if (file == null || !file.isFile() || !file.canRead()) {
            return null;
        }
        char[] buffer = new char[4096];
        try {
            reader = new FileReader(file);
            StringBuilder sbuilder = new StringBuilder();
            while (true) {
                int n = reader.read(buffer, 0, 4096);
                if (n == -1) {
                    break;
                }
                sbuilder.append(buffer, 0, n);
            }
            return sbuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Closing the reader also closes in. Decoding uses the default charset.
     */
    public static String readText(InputStream in) throws IOException {
        char[] buffer = new char[1024];
        StringBuilder sb = new StringBuilder();
        InputStreamReader r = new InputStreamReader(in);
        try {
            while (true) {
                int len = r.read(buffer);
                if (len == -1) {
                    return sb.toString();
                }
                sb.append(buffer, 0, len);
            }
        } finally {
            closeQuietly(r);
        }
    }

    public static String readTextNonException(InputStream in) {
        try {
            // An IOException is printed and turned into null.
            return readText(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
