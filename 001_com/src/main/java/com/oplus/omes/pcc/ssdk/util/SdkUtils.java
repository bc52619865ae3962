/*
 * Static helpers that read an Android system property by reflection, create an object by class
 * name through a constructor or a setter fallback, and copy a file. Failures are mostly logged or
 * printed and replaced by a default value or a DataRecognizedException, not passed on as checked
 * exceptions.
 */
package com.oplus.omes.pcc.ssdk.util;

import android.util.Log;

import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig;
import com.oplus.omes.pcc.ssdk.exception.DataRecognizedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SdkUtils {
    /**
     * Calls android.os.SystemProperties.get(name, "") reflectively, so an unset property and a
     * reflection failure both yield an empty string. Failures are logged under pcc-desen-sdk.
     */
    public static String getSystemProperty(String name) {
        String value = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            value = (String) clazz.getMethod("get", String.class, String.class).invoke(clazz, name, "");
            return value;
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e("pcc-desen-sdk", e.getMessage());
            return value;
        }
    }

    public static Object createInstance(String className, Object... args) {
        Object instance;
        try {
            try {
                Class<?> clazz = Class.forName(className);
                // Parameter types are taken from the arguments' runtime classes. The constructor
                // must therefore declare exactly those classes, not a supertype or a primitive,
                // and a null argument fails here.
                Class<?>[] parameterTypes = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    parameterTypes[i] = args[i].getClass();
                }
                clazz.getDeclaredConstructors();
                // Any failure, including a constructor that throws, is replaced by
                // DataRecognizedException, which the outer catch then handles.
                instance = clazz.getDeclaredConstructor(parameterTypes).newInstance(args);
            } catch (Exception ignored) {
                throw new DataRecognizedException("get instance of " + className + " error");
            }
        } catch (Throwable error) {
            // Fallback: the object is created with its no-argument constructor and the arguments
            // are passed to setRecognizedConfig(RecognizedConfig). This works only when exactly
            // one argument, a RecognizedConfig, was given.
            try {
                Class<?> clazz = Class.forName(className);
                Object fallback = clazz.newInstance();
                Method method = clazz.getMethod("setRecognizedConfig", RecognizedConfig.class);
                try {
                    method.invoke(fallback, args);
                } catch (InvocationTargetException ignored) {
                    // If the setter itself throws, the original DataRecognizedException is
                    // rethrown instead of the setter's exception.
                    throw error;
                }
                return fallback;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException ignored) {
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            // Reflection failures in the fallback are printed and the original error is rethrown.
            // Other runtime exceptions from invoke propagate unchanged.
            throw error;
        }
        if (instance != null) {
            return instance;
        }
        try {
            Class<?> clazz = Class.forName(className);
            Object fallback = clazz.newInstance();
            Method method = clazz.getMethod("setRecognizedConfig", RecognizedConfig.class);
            try {
                method.invoke(fallback, args);
            } catch (InvocationTargetException ignored) {
            }
            return fallback;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Copies src to dest in 1024-byte chunks, creating or overwriting dest. A missing source
     * returns without creating dest. I/O errors are printed, not thrown, and can leave a partial
     * dest.
     */
    public static void copyFile(String src, String dest) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File srcFile = new File(src);
            File destFile = new File(dest);
            if (!srcFile.exists()) {
                return;
            }
            fileInputStream = new FileInputStream(srcFile);
            fileOutputStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whichever streams were opened, whether or not the copy succeeded.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
