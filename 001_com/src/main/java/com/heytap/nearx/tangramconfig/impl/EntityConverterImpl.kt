/*
 * Turns a CoreEntity, a row of string columns data1 to data100, into the value a caller asks for,
 * and rewrites query maps to use the same column names. A factory builds an EntityConverterImpl
 * for one target Type. convert then either parses data1 into a String or primitive, or creates an
 * instance of the target class and fills each field marked with FieldIndex from the column with
 * that number. convertQuery uses the same FieldIndex numbers in the other direction, so a query
 * keyed by field names becomes one keyed by "dataN". Exceptions in the reflective paths are logged
 * and swallowed: object conversion then returns null and query conversion returns its input.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.anotation.FieldIndex
import com.heytap.nearx.tangramconfig.api.EntityConverter
import com.heytap.nearx.tangramconfig.api.QueryConverter
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.util.LogUtils
import java.lang.reflect.Field
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * Instances hold the target type, and convert and both convertQuery overloads branch on it. A Type
 * that is not a plain Class, such as a parameterized type, fails the cast to Class in the
 * reflective paths and lands in their catch blocks.
 */
class EntityConverterImpl<T>(val type: Type, val annotations: Array<Annotation>, val retrofit: TangramConfigCtrl
) : EntityConverter<CoreEntity, T>, QueryConverter {

    /**
     * Entry point from the QueryConverter interface. It casts the untyped source without checking
     * element types and hands it to the typed overload below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun convertQuery(source: Any?): Map<String, String>? {
        return convertQuery(source as Map<String, String>)
    }

    companion object {

        /**
         * Builds this converter for any requested type and never returns null, so every type gets
         * it whether or not it can actually be converted.
         */
        val DEFAULT: EntityConverter.Factory = object : EntityConverter.Factory() {
            override fun <T> entityConverter(
                type: Type,
                annotations: Array<Annotation>,
                retrofit: TangramConfigCtrl
            ): EntityConverter<CoreEntity, T>? {
                return EntityConverterImpl<T>(type, annotations, retrofit)
            }
        }

        /**
         * Picks this converter only when the input type is exactly CoreEntity, with an empty
         * annotations array. Other input types get the base factory's behaviour.
         */
        val CoreEntityFactory: EntityConverter.ConverterFactory = object : EntityConverter.ConverterFactory() {
            @Suppress("UNCHECKED_CAST")
            override fun <In, Out> createConverter(
                retrofit: TangramConfigCtrl,
                inType: Type,
                outType: Type
            ): EntityConverter<In, Out>? {
                return if (inType == CoreEntity::class.java) {
                    EntityConverterImpl<Out>(outType, emptyArray(), retrofit) as EntityConverter<In, Out>
                } else {
                    super.createConverter(retrofit, inType, outType)
                }
            }
        }
    }

    /**
     * Simple targets read only data1. The checks compare against primitive class objects such as
     * int. A value that does not parse yields null rather than an exception: for an int target,
     * "42" gives 42 and "4x" gives null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun convert(value: CoreEntity): T? {
        return when {
            type == String::class.java -> value.data1 as T
            type == java.lang.Short.TYPE -> value.data1.toShortOrNull() as T
            type == Integer.TYPE -> value.data1.toIntOrNull() as T
            type == java.lang.Long.TYPE -> value.data1.toLongOrNull() as T
            type == java.lang.Float.TYPE -> value.data1.toFloatOrNull() as T
            type == java.lang.Double.TYPE -> value.data1.toDoubleOrNull() as T
            // parseBoolean is true only for "true" in any letter case and false for anything else,
            // so this branch never yields null.
            type == java.lang.Boolean.TYPE -> java.lang.Boolean.parseBoolean(value.data1) as T
            else -> {
                // Every other type, including boxed wrappers such as java.lang.Integer and user
                // classes, is treated as a class with FieldIndex fields.
                return convertToObj(value)
            }
        }
    }

    // Maps query keys that match field names of the target class to their "dataN" column keys.
    fun convertQuery(value: Map<String, String>): Map<String, String> {
        try {
            // A Type that is not a Class throws ClassCastException here. It is caught below, and
            // the query is returned unchanged.
            val cls = type as Class<*>
            // Object is not assignable from primitive classes, so primitives, like String, skip
            // the rewrite and get the original map back.
            if (Any::class.java.isAssignableFrom(cls) && cls != String::class.java) {
                val query = ConcurrentHashMap<String, String>()
                // declaredFields covers only fields declared on this class, not inherited ones, so
                // annotated superclass fields are never mapped.
                val fields = cls.declaredFields
                // Query keys with no field of the same name, and matching fields without
                // FieldIndex, are dropped. Example: {"title":"x","other":"y"}, with title marked
                // FieldIndex(3), becomes {"data3":"x"}.
                fields.filterTo(mutableListOf<Field>()) { value.containsKey(it.name) }.forEach {
                    it.getAnnotation(FieldIndex::class.java)?.run {
                        query["data${this.index}"] = "${value[it.name]}"
                    }
                }
                // The result holds only mapped keys and can be empty even when the input was not.
                return query
            }
        } catch (e: Exception) {
            // Failures are logged as warnings, with a fixed text when the exception has no
            // message. The method then returns the input map.
            LogUtils.w("EntityConverterImpl", e.message ?: "convertQueryError", e)
        }
        return value
    }

    /**
     * Parses one column string for a field's type. For any type not listed, boxed wrappers
     * included, it returns null, and the caller leaves that field as it is.
     */
    private fun convertToBase(entity: String, cls: Type): Any? {
        var result: Any? = null
        when (cls) {
            String::class.java -> result = entity
            java.lang.Short.TYPE -> result = entity.toShortOrNull()
            Integer.TYPE -> result = entity.toIntOrNull()
            java.lang.Long.TYPE -> result = entity.toLongOrNull()
            java.lang.Float.TYPE -> result = entity.toFloatOrNull()
            java.lang.Double.TYPE -> result = entity.toDoubleOrNull()
            // Kotlin's toBoolean is true only for "true" ignoring case, so "1" or "yes" become
            // false.
            java.lang.Boolean.TYPE -> result = entity.toBoolean()
        }
        return result
    }

    // Builds an instance of the target class, filling each @FieldIndex field from the matching dataN column.
    @Suppress("UNCHECKED_CAST")
    private fun convertToObj(entity: CoreEntity): T? {
        try {
            // This is the same Class cast as in convertQuery. A failure is caught, and the whole
            // conversion returns null.
            val cls = type as Class<*>
            // newInstance needs an accessible no-argument constructor. Without one it throws, and
            // the method returns null. Fields not written below keep the values that constructor
            // gave them.
            val newInstance = cls.newInstance() ?: return null

            val fields = cls.declaredFields
            for (field in fields) {
                val fieldIndex = field.getAnnotation(FieldIndex::class.java)
                fieldIndex?.let {
                    // The index selects one of the hundred columns, and an index outside 1 to 100
                    // gives null, so that field is skipped. Example: a long field with
                    // FieldIndex(5) and data5 "17" is set to 17L.
                    val data = when (it.index) {
                        1 -> convertToBase(entity.data1, field.type)
                        2 -> convertToBase(entity.data2, field.type)
                        3 -> convertToBase(entity.data3, field.type)
                        4 -> convertToBase(entity.data4, field.type)
                        5 -> convertToBase(entity.data5, field.type)
                        6 -> convertToBase(entity.data6, field.type)
                        7 -> convertToBase(entity.data7, field.type)
                        8 -> convertToBase(entity.data8, field.type)
                        9 -> convertToBase(entity.data9, field.type)
                        10 -> convertToBase(entity.data10, field.type)
                        11 -> convertToBase(entity.data11, field.type)
                        12 -> convertToBase(entity.data12, field.type)
                        13 -> convertToBase(entity.data13, field.type)
                        14 -> convertToBase(entity.data14, field.type)
                        15 -> convertToBase(entity.data15, field.type)
                        16 -> convertToBase(entity.data16, field.type)
                        17 -> convertToBase(entity.data17, field.type)
                        18 -> convertToBase(entity.data18, field.type)
                        19 -> convertToBase(entity.data19, field.type)
                        20 -> convertToBase(entity.data20, field.type)
                        21 -> convertToBase(entity.data21, field.type)
                        22 -> convertToBase(entity.data22, field.type)
                        23 -> convertToBase(entity.data23, field.type)
                        24 -> convertToBase(entity.data24, field.type)
                        25 -> convertToBase(entity.data25, field.type)
                        26 -> convertToBase(entity.data26, field.type)
                        27 -> convertToBase(entity.data27, field.type)
                        28 -> convertToBase(entity.data28, field.type)
                        29 -> convertToBase(entity.data29, field.type)
                        30 -> convertToBase(entity.data30, field.type)
                        31 -> convertToBase(entity.data31, field.type)
                        32 -> convertToBase(entity.data32, field.type)
                        33 -> convertToBase(entity.data33, field.type)
                        34 -> convertToBase(entity.data34, field.type)
                        35 -> convertToBase(entity.data35, field.type)
                        36 -> convertToBase(entity.data36, field.type)
                        37 -> convertToBase(entity.data37, field.type)
                        38 -> convertToBase(entity.data38, field.type)
                        39 -> convertToBase(entity.data39, field.type)
                        40 -> convertToBase(entity.data40, field.type)
                        41 -> convertToBase(entity.data41, field.type)
                        42 -> convertToBase(entity.data42, field.type)
                        43 -> convertToBase(entity.data43, field.type)
                        44 -> convertToBase(entity.data44, field.type)
                        45 -> convertToBase(entity.data45, field.type)
                        46 -> convertToBase(entity.data46, field.type)
                        47 -> convertToBase(entity.data47, field.type)
                        48 -> convertToBase(entity.data48, field.type)
                        49 -> convertToBase(entity.data49, field.type)
                        50 -> convertToBase(entity.data50, field.type)
                        51 -> convertToBase(entity.data51, field.type)
                        52 -> convertToBase(entity.data52, field.type)
                        53 -> convertToBase(entity.data53, field.type)
                        54 -> convertToBase(entity.data54, field.type)
                        55 -> convertToBase(entity.data55, field.type)
                        56 -> convertToBase(entity.data56, field.type)
                        57 -> convertToBase(entity.data57, field.type)
                        58 -> convertToBase(entity.data58, field.type)
                        59 -> convertToBase(entity.data59, field.type)
                        60 -> convertToBase(entity.data60, field.type)
                        61 -> convertToBase(entity.data61, field.type)
                        62 -> convertToBase(entity.data62, field.type)
                        63 -> convertToBase(entity.data63, field.type)
                        64 -> convertToBase(entity.data64, field.type)
                        65 -> convertToBase(entity.data65, field.type)
                        66 -> convertToBase(entity.data66, field.type)
                        67 -> convertToBase(entity.data67, field.type)
                        68 -> convertToBase(entity.data68, field.type)
                        69 -> convertToBase(entity.data69, field.type)
                        70 -> convertToBase(entity.data70, field.type)
                        71 -> convertToBase(entity.data71, field.type)
                        72 -> convertToBase(entity.data72, field.type)
                        73 -> convertToBase(entity.data73, field.type)
                        74 -> convertToBase(entity.data74, field.type)
                        75 -> convertToBase(entity.data75, field.type)
                        76 -> convertToBase(entity.data76, field.type)
                        77 -> convertToBase(entity.data77, field.type)
                        78 -> convertToBase(entity.data78, field.type)
                        79 -> convertToBase(entity.data79, field.type)
                        80 -> convertToBase(entity.data80, field.type)
                        81 -> convertToBase(entity.data81, field.type)
                        82 -> convertToBase(entity.data82, field.type)
                        83 -> convertToBase(entity.data83, field.type)
                        84 -> convertToBase(entity.data84, field.type)
                        85 -> convertToBase(entity.data85, field.type)
                        86 -> convertToBase(entity.data86, field.type)
                        87 -> convertToBase(entity.data87, field.type)
                        88 -> convertToBase(entity.data88, field.type)
                        89 -> convertToBase(entity.data89, field.type)
                        90 -> convertToBase(entity.data90, field.type)
                        91 -> convertToBase(entity.data91, field.type)
                        92 -> convertToBase(entity.data92, field.type)
                        93 -> convertToBase(entity.data93, field.type)
                        94 -> convertToBase(entity.data94, field.type)
                        95 -> convertToBase(entity.data95, field.type)
                        96 -> convertToBase(entity.data96, field.type)
                        97 -> convertToBase(entity.data97, field.type)
                        98 -> convertToBase(entity.data98, field.type)
                        99 -> convertToBase(entity.data99, field.type)
                        100 -> convertToBase(entity.data100, field.type)
                        else -> null
                    }
                    // A null result, from an unparsable value or an unsupported field type, leaves
                    // the field untouched instead of writing null.
                    if (data != null) {
                        // This lets private fields be written through reflection.
                        field.isAccessible = true
                        field.set(newInstance, data)
                    }
                }
            }
            // The cast is unchecked: the instance is of the target class, which the compiler
            // cannot relate to T.
            return newInstance as T
        } catch (e: Exception) {
            // Any exception from instantiation, the cast or a field write is logged. The caller
            // then gets null rather than a partly filled object.
            LogUtils.w("EntityConverterImpl", e.message ?: "convertToObjError", e)
        }

        return null
    }

}
