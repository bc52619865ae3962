/*
 * Loads the map plugin and routes reflective calls into it, so initialize must run first. It uses
 * either the separately installed map package or the host itself as the map context. For the
 * installed package it first checks the signing certificate's SHA-1 against a fixed set and
 * re-parents the package's class loader onto the host's. It then creates the plugin's IPlugin
 * implementation and MapManager. If the plugin object is not an IPlugin, it copies the native
 * library into the host's files directory and injects a DelegateClassLoader before retrying.
 * Afterwards call, newInstance and setMapType go through the shared static sInterface and
 * sMapManager.
 */
package com.coloros.maplib.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.coloros.maplib.DelegateClassLoader;
import com.coloros.maplib.LogUtils;
import com.coloros.maplib.MapException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;

public class PluginUtils {

    private static final String TAG = "PluginUtils";

    private static final String MAPMANAGER_CLASS_NAME = "com.coloros.mapcom.frame.MapManager";

    private static final String PACKAGE_NAME = "com.coloros.mapcom.frame";

    private static final String PLUGIN_CLASS_NAME = "com.coloros.mapcom.frame.PluginImpl";

    /**
     * Plugin-side manager that receives setMapType and newInstance; null until createMapManager
     * succeeds.
     */
    private static Object sMapManager;

    /**
     * Set only when a plugin instance is an IPlugin; while null, call invokes nothing and
     * initialize reruns the loading steps.
     */
    private static IPlugin sInterface;

    private static Context sHostContext;

    /**
     * Context whose class loader supplies plugin classes: the installed package's context, or the
     * host context when that package is absent.
     */
    private static Context sMapContext;

    private static Class sClazz;

    private static DelegateClassLoader sMapClassLoader;

    /**
     * Accepted certificate fingerprints, in the colon-separated uppercase hex form that
     * getSHA1Signature produces.
     */
    private static HashSet<String> sWhiteSHA1List = new HashSet<>();

    private static String sCustomizeNativePath = null;

    /**
     * Set by copyStream after a complete copy and cleared by getCustomizeNativePath.
     */
    private static boolean hasCopyed = false;

    /**
     * Current map type; getSoLibraryName uses it to choose which native library file to pick.
     */
    private static String sMapType = "baidu_map";

    private static boolean sUsing2DMap = false;

    static {
        sWhiteSHA1List.add("57:A1:BC:09:A1:82:9E:6E:1C:63:A7:93:64:3A:C0:67:99:21:36:63");
        sWhiteSHA1List.add("16:EC:BD:5B:FA:0C:96:01:D5:D4:69:DC:2A:E4:99:39:C5:40:6C:FC");
    }

    /**
     * Returns null without invoking anything when the target is null or no IPlugin is loaded, and
     * also when the plugin throws, since that exception is only logged. The unchecked cast to T
     * means a wrong expected type fails at the caller's assignment, not here.
     */
    public static <T> T call(Object targetObject, String methodName, Object... args) {
        Object result = null;
        if (targetObject == null) {
            LogUtils.e(TAG, "[call] targetObject is null, methodName = " + methodName);
            return null;
        }
        LogUtils.d(TAG, "[call] remote call  " + methodName + " , targetObject ------ " + targetObject.getClass().getName());
        if (sInterface != null) {
            try {
                result = sInterface.invokePluginMethod(targetObject, methodName, args);
            } catch (Exception e) {
                LogUtils.e(TAG, "[call] remote call error " + e);
            }
        }
        return (T) result;
    }

    /**
     * Throws MapException for a null context or an unlisted fingerprint; a null fingerprint from a
     * failed lookup is rejected too, since the set holds no null.
     */
    private static void checkSignature(Context context) {
        if (context == null || !sWhiteSHA1List.contains(getSHA1Signature(context))) {
            throw new MapException("Signature is not right ,stop");
        }
    }

    /**
     * Copies the named library from the map package's native library directory into the host's
     * per-context folder. Building the destination calls getCustomizeNativePath, which empties the
     * folder and clears hasCopyed, so the copy runs whenever this line is reached. Any failure is
     * logged and yields false.
     */
    private static boolean copyNativeLibrary(Context aHostContext, Context aMapContext, String libName) {
        LogUtils.d(TAG, "[copyNativeLibrary]");
        String libPath = aMapContext.getApplicationInfo().nativeLibraryDir;
        try {
            File fileSrc = new File(libPath, libName);
            File fileDes = new File(getCustomizeNativePath(aHostContext), libName);
            if (!hasCopyed) {
                FileInputStream in = new FileInputStream(fileSrc);
                FileOutputStream out;
                // If the output cannot be opened, the input that is already open is closed before
                // the exception reaches the outer catch.
                try {
                    out = new FileOutputStream(fileDes);
                } catch (IOException e) {
                    in.close();
                    throw e;
                }
                copyStream(in, out);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "[copyNativeLibrary] error " + e);
        }
        return false;
    }

    /**
     * Copies in 1024-byte chunks and closes both streams whether or not the copy succeeds;
     * hasCopyed is set only after the whole copy and flush succeed.
     */
    public static final void copyStream(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            hasCopyed = true;
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "[copyStream] io exception " + e);
            }
        }
    }

    /**
     * Instantiates the plugin class through the map context's loader with its no-argument
     * constructor. A missing class is the only failure rethrown, as MapException; other reflection
     * failures are logged and leave sInterface unchanged.
     */
    private static void createInterfaceObject(Context aMapContext) {
        try {
            sClazz = aMapContext.getClassLoader().loadClass(PLUGIN_CLASS_NAME);
            Object instance = sClazz.getConstructor((Class<?>[]) new Class[0]).newInstance((Object[]) new Object[0]);
            LogUtils.d(TAG, "[createInterfaceObject] initialize  instance  = " + (instance instanceof IPlugin));
            if (instance instanceof IPlugin) {
                sInterface = (IPlugin) instance;
            } else {
                // Uses the static contexts, which initialize sets before this method runs.
                setClassLoaderByCopySo(sHostContext, sMapContext);
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "[createInterfaceObject] class not found exception " + e);
            throw new MapException("load class failed, make sure you have install apk or implement aar");
        } catch (NoSuchMethodException e2) {
            LogUtils.e(TAG, "[createInterfaceObject] no such method exception " + e2);
        } catch (InvocationTargetException e3) {
            LogUtils.e(TAG, "[createInterfaceObject] invocation target exception " + e3);
        } catch (IllegalAccessException e4) {
            LogUtils.e(TAG, "[createInterfaceObject] illegal access exception " + e4);
        } catch (InstantiationException e5) {
            LogUtils.e(TAG, "[createInterfaceObject] instantiation exception " + e5);
        }
    }

    /**
     * Creates the plugin's MapManager the same way; on a logged reflection failure sMapManager
     * keeps its previous value, so calls through it return null if it was never set.
     */
    private static void createMapManager(Context mContext) {
        try {
            sClazz = mContext.getClassLoader().loadClass(MAPMANAGER_CLASS_NAME);
            sMapManager = sClazz.getConstructor((Class<?>[]) new Class[0]).newInstance((Object[]) new Object[0]);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "[createMapManager] class not found exception " + e);
            throw new MapException("load class failed, make sure you have install apk or implement aar");
        } catch (InvocationTargetException e2) {
            LogUtils.e(TAG, "[createMapManager] invocation target exception " + e2);
        } catch (IllegalAccessException e3) {
            LogUtils.e(TAG, "[createMapManager] illegal access exception " + e3);
        } catch (InstantiationException e4) {
            LogUtils.e(TAG, "[createMapManager] instantiation exception " + e4);
        } catch (NoSuchMethodException e5) {
            LogUtils.e(TAG, "[createMapManager] no such method exception " + e5);
        }
    }

    /**
     * Deletes a directory recursively and stops at the first entry that cannot be removed,
     * returning false. It also returns false when the path is missing or is not a directory.
     */
    private static boolean deleteDirectory(String sPath) {
        LogUtils.d(TAG, "[deleteDirectory] " + sPath);
        String fileSeparator = File.separator;
        if (!sPath.endsWith(fileSeparator)) {
            sPath = sPath + fileSeparator;
        }
        File dirFile = new File(sPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                } else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                }
                if (!flag) {
                    break;
                }
            }
            if (!flag) {
                return false;
            }
        }
        return dirFile.delete();
    }

    /**
     * Returns false for anything that is not an existing regular file.
     */
    private static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.isFile() || !file.exists()) {
            return false;
        }
        return file.delete();
    }

    /**
     * Deletes the whole libs folder under the host's files directory, including folders for other
     * contexts, then creates libs/<context hashCode> and stores it in sCustomizeNativePath. For
     * example, a hash code of 12345 gives a path ending in /libs/12345. Because it also clears
     * hasCopyed, the caller is expected to copy again.
     */
    public static String getCustomizeNativePath(Context context) {
        hasCopyed = false;
        String customizeNativePath = context.getFilesDir() + "/libs";

        LogUtils.d(TAG, "[getCustomizeNativePath] " + deleteDirectory(customizeNativePath));

        File filePath = new File(context.getFilesDir() + "/libs", String.valueOf(context.hashCode()));
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        sCustomizeNativePath = filePath.getAbsolutePath();

        return sCustomizeNativePath;
    }

    public static Context getHostContext() {
        return sHostContext;
    }

    /**
     * Needs sMapContext, which initialize sets before any fallback path calls this.
     */
    private static String getLibraryName() {
        return getSoLibraryName(sMapContext.getApplicationInfo().nativeLibraryDir, sMapType);
    }

    /**
     * Flag 3 combines CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY, so the returned context
     * can load the package's code; returns null if the package is not found.
     */
    private static Context getMapContext(Context context) {
        Context aContext = null;
        if (context == null) {
            LogUtils.e(TAG, "[getMapContext] hostContext is null, return ");
            return null;
        }
        try {
            aContext = context.createPackageContext(PACKAGE_NAME, 3);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "[getMapContext] packagemanager name not found exception " + e);
        }
        return aContext;
    }

    public static String getMapVersion() {
        return sMapType;
    }

    /**
     * Hashes the first certificate returned with flag 64 (GET_SIGNATURES) and formats the digest
     * as two-digit uppercase hex bytes joined by colons; for example, bytes 0x0A and 0xFF give
     * "0A:FF". Any failure is logged and yields null.
     */
    @SuppressLint({"UnsafeHashAlgorithmDetector"})
    private static String getSHA1Signature(Context context) {
        try {
            byte[] input = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0].toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA1").digest(input);
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // The mask stops negative bytes from sign-extending, so -1 becomes "ff", not
                // "ffffffff".
                String hexString = Integer.toHexString(digest[i] & 0xff).toUpperCase(Locale.US);
                if (hexString.length() == 1) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(hexString);
                if (i < digest.length - 1) {
                    stringBuilder.append(":");
                }
            }
            LogUtils.d(TAG, "[getSHA1Signature] = " + stringBuilder.toString());
            return stringBuilder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "[getSHA1Signature] packagemanager name not found error " + e);
        } catch (NoSuchAlgorithmException e2) {
            LogUtils.e(TAG, "[getSHA1Signature] no such algorithm error " + e2);
        } catch (Exception e3) {
            LogUtils.e(TAG, "[getSHA1Signature] error " + e3);
        }
        return null;
    }

    /**
     * Lists files whose names contain the substring chosen by the map type (the default type
     * selects one substring, every other type another) and returns the first match. File.listFiles
     * guarantees no order. Returns an empty string for an empty path, no match or an unreadable
     * directory.
     */
    private static String getSoLibraryName(String soPath, String mapType) {
        if (TextUtils.isEmpty(soPath)) {
            return "";
        }
        File[] listFiles = new File(soPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if ("baidu_map".equals(mapType)) {
                    return name.contains("Baidu");
                }
                return name.contains("AMapSDK");
            }
        });
        if (listFiles == null || listFiles.length <= 0) {
            LogUtils.e(TAG, "[getSoLibraryName] file is not exist!");
            return "";
        }
        for (File file : listFiles) {
            if (file != null) {
                String fileName = file.getName();
                LogUtils.d(TAG, "[getSoLibraryName] copy filename = " + file.getName());
                return fileName;
            }
        }
        return "";
    }

    /**
     * Runs the loading steps only while no IPlugin is held, so a repeat call just forwards the map
     * type. A bad signature or a null map context throws MapException. The type is forwarded
     * before it is stored, and the forward does nothing while sMapManager is null.
     */
    public static void initialize(Context hostContext, String mapType) {
        if (sInterface == null) {
            if (isPkgInstalled(hostContext, PACKAGE_NAME)) {
                LogUtils.d(TAG, "[initialize] using apk to show map");
                sMapContext = getMapContext(hostContext);
                sHostContext = hostContext;
                checkSignature(sMapContext);
                setParentClassLoader(hostContext, sMapContext);
            } else {
                LogUtils.d(TAG, "[initialize] using aar to show map");
                sMapContext = hostContext;
                sHostContext = hostContext;
            }
            if (sMapContext != null) {
                createInterfaceObject(sMapContext);
                createMapManager(sMapContext);
            } else {
                throw new MapException("MapContext is null, exit");
            }
        }
        call(sMapManager, "setMapType", mapType);
        sMapType = mapType;
    }

    /**
     * A NameNotFoundException means the package is not installed.
     */
    private static boolean isPkgInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException aE) {
        }
        return applicationInfo != null;
    }

    /**
     * Looks for the library file in libs/<hashCode> under the host's files directory.
     */
    private static boolean isSoCopyed(Context hostContext) {
        File file = new File(hostContext.getFilesDir() + "/libs/" + String.valueOf(hostContext.hashCode()), getLibraryName());
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * True only when the current type equals the 3D literal and setUsing2DMap(true) was called.
     */
    public static boolean isUsing2DAMap() {
        return sMapType.equals("amap_3dmap") && sUsing2DMap;
    }

    /**
     * Always passes sMapContext to the plugin manager; returns null until createMapManager has set
     * sMapManager.
     */
    public static Object newInstance(Context context, String simpleClassName) {
        LogUtils.d(TAG, "[newInstance] ------ " + simpleClassName);
        return call(sMapManager, "newInstance", sMapContext, simpleClassName);
    }

    /**
     * Fallback for when the plugin object is not an IPlugin. It makes sure the native library is
     * in the host's folder and builds a DelegateClassLoader over the map package's code path, with
     * that folder as the native path and the host's loader as parent. It stores the loader in the
     * context's private mClassLoader field, then loads the plugin class again; sInterface is set
     * only if the new instance is an IPlugin, and each failure is only logged.
     */
    private static void setClassLoaderByCopySo(Context hostContext, Context mapContext) {
        LogUtils.d(TAG, "[setClassLoaderByCopySo] instance setPartent ------" + sHostContext);
        boolean isOk = false;
        // When the file already exists the copy is skipped, and the loader below uses the
        // sCustomizeNativePath already recorded.
        if (!isSoCopyed(hostContext)) {
            isOk = copyNativeLibrary(hostContext, sMapContext, getLibraryName());
        }
        LogUtils.d(TAG, "[setClassLoaderByCopySo] instance isOK " + isOk + ", path = " + sCustomizeNativePath);

        try {
            sMapClassLoader = new DelegateClassLoader(mapContext.getPackageCodePath(), sCustomizeNativePath, hostContext.getClassLoader());
            // Replaces the context's private class loader by reflection, so the getClassLoader
            // call that follows uses the delegate loader.
            Field f = Class.forName("android.app.ContextImpl").getDeclaredField("mClassLoader");
            f.setAccessible(true);
            f.set(mapContext, sMapClassLoader);

            sClazz = mapContext.getClassLoader().loadClass(PLUGIN_CLASS_NAME);
            Object instance = sClazz.getConstructor((Class<?>[]) new Class[0]).newInstance((Object[]) new Object[0]);
            if (instance instanceof IPlugin) {
                sInterface = (IPlugin) instance;
            }
        } catch (NoSuchFieldException e) {
            LogUtils.e(TAG, "[setClassLoaderByCopySo] no such field exception " + e);
        } catch (ClassNotFoundException e2) {
            LogUtils.e(TAG, "[setClassLoaderByCopySo] class not found exception " + e2);
        } catch (NoSuchMethodException e3) {
            LogUtils.e(TAG, "[setClassLoaderByCopySo] no such method exception " + e3);
        } catch (InvocationTargetException e3) {
            LogUtils.e(TAG, "[setClassLoaderByCopySo] invocation target exception " + e3);
        } catch (IllegalAccessException e4) {
            LogUtils.e(TAG, "[setClassLoaderByCopySo] illegal access exception " + e4);
        } catch (InstantiationException e5) {
            LogUtils.e(TAG, "[setClassLoaderByCopySo] instantiation exception " + e5);
        }
        LogUtils.d(TAG, "[setClassLoaderByCopySo] ------end  ");
    }

    /**
     * Stores the type even when the forward was skipped or failed, because call swallows errors.
     */
    public static void setMapType(String mapType) {
        call(sMapManager, "setMapType", mapType);
        sMapType = mapType;
    }

    /**
     * Sets the private parent field of the map package's loader to the host's loader, so lookups
     * this loader delegates to its parent go to host classes. Null contexts and reflection
     * failures are only logged.
     */
    private static void setParentClassLoader(Context mContext, Context aMapContext) {
        if (mContext == null || aMapContext == null) {
            LogUtils.e(TAG, "[setParentClassLoader] hostContext or mapContext is null, return  ------ ");
            return;
        }
        try {
            ClassLoader classLoader = aMapContext.getClassLoader();
            Field field = ClassLoader.class.getDeclaredField("parent");
            field.setAccessible(true);
            field.set(classLoader, mContext.getClassLoader());
        } catch (NoSuchFieldException e) {
            LogUtils.e(TAG, "[setParentClassLoader] no such field exception " + e);
        } catch (IllegalAccessException e2) {
            LogUtils.e(TAG, "[setParentClassLoader] illegal access exception" + e2);
        } catch (IllegalArgumentException e3) {
            LogUtils.e(TAG, "[setParentClassLoader] illegal argument exception" + e3);
        }
    }

    /**
     * Affects only isUsing2DAMap, which also requires the matching map type.
     */
    public static void setUsing2DMap(boolean using) {
        sUsing2DMap = using;
    }
}
