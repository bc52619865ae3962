/*
 * Wraps Android SharedPreferences behind type-dispatching read and write calls. putValue and
 * getValue pick the typed setter or getter from the runtime type of the value or default, then log
 * the result. get, put and the typed helpers fall back to the context's package name as the
 * preferences name, then forward to those two. Failures are caught and logged: a failed write is
 * skipped and a failed read returns the default.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.app.Application
import android.content.Context

object SharedPrefsUtils {


      @JvmStatic
      @JvmOverloads
      fun putValue(context: Context, value: Any?, key: String, preferencesName: String, commit: Boolean = false) {
            // DeferredLog builds its text only when the logger invokes it.
            LogUtils2.debug("SpUtils", DeferredLog(value, preferencesName, key))
            try {
                  // The runtime type picks the setter. Other types go through toString: a Double
                  // 1.5 is stored as the string "1.5", so reading it back with a Float default
                  // fails and returns the default. A null value reaches putString with null, which
                  // removes the key.
                  context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)?.let { sharedPreferences ->
                        sharedPreferences.edit()?.let { editor ->
                              when (value) {
                                    is Int -> editor.putInt(key, value)
                                    is Float -> editor.putFloat(key, value)
                                    is Boolean -> editor.putBoolean(key, value)
                                    is Long -> editor.putLong(key, value)
                                    is Set<*> -> editor.putStringSet(key, value as Set<String>)
                                    else -> editor.putString(key, value?.toString())
                              }
                              // commit writes synchronously and its boolean result is ignored;
                              // apply queues the write and returns at once.
                              if (commit) editor.commit() else editor.apply()
                        }
                  }
            } catch (e: Exception) {
                  // Any exception, such as a non-String element in a Set, ends the write with only
                  // this warning.
                  LogUtils2.warn("SpUtils", "put failed: $preferencesName: [$key, $value], ${e.message}")
            }
      }


      /**
       * The default's runtime type chooses the getter, so it must match the stored type. On a
       * mismatch the getter throws ClassCastException, which is caught, and the default is
       * returned. A null default reads the key as a string.
       */
      fun getValue(context: Context, key: String, default: Any?, preferencesName: String = context.packageName): Any? {
            var result: Any? = default
            try {
                  context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)?.let { sharedPreferences ->
                        result = when (default) {
                              is Int -> sharedPreferences.getInt(key, default)
                              is Float -> sharedPreferences.getFloat(key, default)
                              is Boolean -> sharedPreferences.getBoolean(key, default)
                              is Long -> sharedPreferences.getLong(key, default)
                              is Set<*> -> sharedPreferences.getStringSet(key, default as Set<String>?)
                              else -> sharedPreferences.getString(key, default?.toString())
                        }
                  }
            } catch (e: Exception) {
                  LogUtils2.warn("SpUtils", "get failed: $preferencesName: [$key, $default], ${e.message}")
                  result = default
            }
            LogUtils2.debug("SpUtils") {
                  "get: $preferencesName: [$key, $default], $result"
            }
            return result
      }

      /**
       * Note the order here: key before value, while putValue(context, ...) takes value before
       * key; writes use apply under the package name.
       */
      fun putValue(application: Application, key: String, value: Any?) {
            putValue(application, value, key, application.packageName)
      }

      /**
       * The result is cast to T unchecked, so T must match what the default's getter returns.
       */
      @JvmStatic
      @JvmOverloads
      fun <T> get(context: Context, key: String, default: T, preferencesName: String? = null): T? =
            getValue(context, key, default, preferencesName ?: context.packageName) as T?

      @JvmStatic
      @JvmOverloads
      fun put(context: Context, key: String, value: Any?, preferencesName: String? = null, commit: Boolean = false) =
            putValue(context, value, key, preferencesName ?: context.packageName, commit)

      /**
       * The remaining helpers only fix the value type and forward to get or put.
       */
      @JvmStatic
      @JvmOverloads
      fun getLong(context: Context, key: String, defaultValue: Long, preferencesName: String? = null): Long? =
            get(context, key, defaultValue, preferencesName)

      @JvmStatic
      @JvmOverloads
      fun putLong(context: Context, key: String, value: Long, preferencesName: String? = null, commit: Boolean = false) =
            put(context, key, value, preferencesName, commit)

      @JvmStatic
      @JvmOverloads
      fun putString(context: Context, key: String, value: String?, preferencesName: String? = null, commit: Boolean = false) =
            put(context, key, value, preferencesName, commit)

      @JvmStatic
      @JvmOverloads
      fun putBoolean(context: Context, key: String, value: Boolean, preferencesName: String? = null, commit: Boolean = false) =
            put(context, key, value, preferencesName, commit)
}
