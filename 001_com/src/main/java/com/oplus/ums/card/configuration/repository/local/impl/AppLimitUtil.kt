/*
 * Decides whether a card's configured app limits pass by evaluating nested limits against the
 * installed apps' version names and cached engine versions. isFilter combines an AppLimitVO's
 * groups, isLimitGroup and isLimitGroupForVersion combine one group's limits, and isLocalAppLimit
 * and isLimitForVersion judge single limits before handing off to matchesOperation, which orders
 * versions through compareVersion. Checking a localApp limit also records its package in
 * limitedPackages, so containsPackage only knows about limits that have already been evaluated.
 * Unknown keys, operations and malformed values pass by default.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.text.TextUtils
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.configuration.data.entity.AppLimitVO
import com.oplus.ums.card.configuration.data.entity.Limit
import com.oplus.ums.card.configuration.data.entity.LimitGroupItem
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object AppLimitUtil : KoinComponent {
    private const val TAG = "AppLimitUtil"

    // limit category (1: plain limits, 2: versioned limits) -> packages named by localApp limits
    internal val limitedPackages = ConcurrentHashMap<Int, MutableSet<String>>()
    /**
     * Resolved lazily through Koin on first access; both single-limit checks use it to fail limits
     * whose package is hidden.
     */
    private val observer by inject<HiddenPackageStore>()

    /**
     * Returns only -1, 0 or 1 by comparing dot-separated parts left to right, numerically when
     * both parse as Int and lexicographically otherwise. For example, "1.10" vs "1.9" gives 1
     * because 10 > 9, and "1.a" vs "1.b" gives -1. When all shared parts are equal, the longer
     * version wins only if an extra part is a positive number or non-numeric text, so "1.2.0" vs
     * "1.2" gives 0 and "1.2.1" vs "1.2" gives 1.
     */
    @JvmStatic
    fun compareVersion(version1: String, version2: String): Int {
        CardLogger.debug(TAG, "compareVersion version1:$version1,version2:$version2,")
        if (version1 == version2) {
            return 0
        }
        //切割两个应用的版本号
        val s1 = version1.trim().split(".")
        val s2 = version2.trim().split(".")
        //取两个版本号中较短的长度
        val len = min(s1.size, s2.size)
        // zip stops at the shorter list, and the first unequal pair decides; equal pairs map to
        // null so the search moves on.
        val diff = s1.zip(s2)
            .firstNotNullOfOrNull { (v1, v2) ->
                try {
                    val result = v1.toInt() - v2.toInt()
                    if (result == 0) {
                        null
                    } else {
                        result
                    }
                } catch (e: NumberFormatException) {
                    val compareResult = v1.compareTo(v2)
                    if (compareResult == 0) null else compareResult
                }
            }
            ?: 0

        // 如果无法区分大小，那么按照版本长度来进行判断。多出非零部分的版本更高
        return when {
            // diff may be a raw difference such as 8 or a compareTo result, so only its sign is
            // kept.
            diff != 0 -> if (diff > 0) 1 else -1
            else -> when {
                s1.size > len -> {
                // 版本1长度更大，判断多余部分是否都为0
                    if (s1.subList(len, s1.size).any { part ->
                            part.isNotBlank() && try {
                                part.toInt() > 0
                            } catch (e: NumberFormatException) {
                                true
                            }
                        }) 1 else 0
                }

                s2.size > len -> {
                // 版本2长度更大，判断多余部分是否都为0
                    if (s2.subList(len, s2.size).any { part ->
                            part.isNotBlank() && try {
                                part.toInt() > 0
                            } catch (e: NumberFormatException) {
                                true
                            }
                        }) -1 else 0
                }

                else -> 0
            }
        }
    }

    /**
     * Reads the installed versionName and keeps the text before the first underscore, e.g.
     * "12.3.1_abc" gives "12.3.1". Returns null when there is no package proxy or it has no
     * versionName, which callers treat as not installed.
     */
    @JvmStatic
    fun getVersionName(packageName: String): String? {
        val proxy = CommonUtils.getPackageProxy(packageName)
        val version = proxy?.versionName
        val versionArray = version?.split("_")
        CardLogger.debug(TAG, "getVersionName packageName $packageName , version:$version")
        return if (versionArray.isNullOrEmpty()) null else versionArray[0]
    }

    /**
     * The uid argument is used as the category key (1 or 2) of limitedPackages; returns false when
     * that category has never been filled.
     */
    @JvmStatic
    fun containsPackage(uid: Int, packageName: String): Boolean =
        limitedPackages[uid]?.any { it == packageName } ?: false

    /**
     * Keys other than localApp pass, as does a localApp limit with no ext. Otherwise the package
     * must be installed and not hidden, and its version must satisfy op against list; an empty or
     * null list then passes.
     */
    @JvmStatic
    fun isLocalAppLimit(limit: Limit): Boolean {
        CardLogger.debug(TAG, "isLimit limit:$limit")
        if (limit.key == "localApp") {
            val ext = limit.ext ?: return true

            // The package is recorded before the installed and hidden checks, so packages whose
            // limit fails are still listed under category 1.
            if (!TextUtils.isEmpty(ext)) {
                limitedPackages
                    .getOrPut(1) {
                        mutableSetOf()
                    }
                    .add(ext)
            }

            val packageVerName = getVersionName(ext) ?: return false
            if (observer.isPackageHidden(ext)) {
                return false
            }

            val list = limit.list
            if (!list.isNullOrEmpty()) {
                return matchesOperation(limit.op, list.filterNotNull(), packageVerName)
            }
        }
        return true
    }

    /**
     * Same localApp logic as isLocalAppLimit, but packages are recorded under category 2.
     * quickAppEngineVersion limits compare the engine version cached for the given version key and
     * fail when none is cached.
     */
    @JvmStatic
    fun isLimitForVersion(limit: Limit, version: Int): Boolean {
        CardLogger.debug(TAG, "isLimit limit:$limit")
        when (limit.key) {
            "localApp" -> {
                val ext = limit.ext ?: return true
                if (!TextUtils.isEmpty(ext)) {
                    limitedPackages
                        .getOrPut(2) {
                            mutableSetOf()
                        }
                        .add(ext)
                }
                val packageVerName = getVersionName(ext) ?: return false
                if (observer.isPackageHidden(ext)) {
                    return false
                }
                val list = limit.list
                if (!list.isNullOrEmpty()) {
                    return matchesOperation(limit.op, list.filterNotNull(), packageVerName)
                }
            }

            "quickAppEngineVersion" -> {
                val list = limit.list
                if (!list.isNullOrEmpty()) {
                    val engineVersion = CardEngineVersionCache.cardEngineVersions[version] ?: return false
                    return matchesOperation(limit.op, list.filterNotNull(), engineVersion.toString())
                }
            }
        }
        return true
    }

    /**
     * "and" fails on the first failing limit and passes when the list is null. "or" returns true
     * on the first passing limit; any other operation passes. Single limits go through
     * isLocalAppLimit, so quickAppEngineVersion limits always pass here.
     */
    @JvmStatic
    fun isLimitGroup(limitGroupItem: LimitGroupItem): Boolean {
        CardLogger.debug(TAG, "isLimitGroup limitGroupItem:$limitGroupItem")
        when (limitGroupItem.operation) {
            "and" -> limitGroupItem.limitList?.let { limits ->
                for (limit in limits) {
                    if (!isLocalAppLimit(limit)) {
                        return false
                    }
                }
            }

            "or" -> limitGroupItem.limitList?.let {
                for (limit in it) {
                    if (isLocalAppLimit(limit)) {
                        return true
                    }
                }
            }.let {
                // Reached only when no limit passed, so an "or" group with a null or empty list
                // passes and one whose limits all failed does not.
                if (limitGroupItem.limitList.isNullOrEmpty()) {
                    return true
                } else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * True when the card's app limit passes: "and" needs every group, "or" one group; a missing
     * group list or an unknown operation passes.
     */
    @JvmStatic
    fun isFilter(appLimit: AppLimitVO): Boolean {
        CardLogger.debug(TAG, "isFilter appLimitVO:$appLimit")
        // Under "and", all() passes an empty group list, matching the "or" branch's treatment of
        // an empty list.
        return when (appLimit.operation) {
            "and" -> appLimit.limitGroup?.all { isLimitGroup(it) } ?: true
            "or" -> {
                val limitGroup = appLimit.limitGroup
                limitGroup.isNullOrEmpty() || limitGroup.any { isLimitGroup(it) }
            }
            else -> true
        }
    }

    /**
     * Mirrors isLimitGroup but judges each limit with isLimitForVersion, so engine-version limits
     * take part.
     */
    @JvmStatic
    fun isLimitGroupForVersion(limitGroupItem: LimitGroupItem, version: Int): Boolean {
        CardLogger.debug(TAG, "isLimitGroup limitGroupItem:$limitGroupItem")
        when (limitGroupItem.operation) {
            "and" -> limitGroupItem.limitList?.let {
                for (limit in it) {
                    if (!isLimitForVersion(limit, version)) {
                        return false
                    }
                }
            }

            "or" -> limitGroupItem.limitList?.let {
                for (limit in it) {
                    if (isLimitForVersion(limit, version)) {
                        return true
                    }
                }
            }.let {
                if (limitGroupItem.limitList.isNullOrEmpty()) {
                    return true
                } else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Passes when the installed version is non-blank and is at least targetVer[0] (operation 1);
     * an empty targetVer accepts any such version, and an uninstalled package fails.
     */
    @JvmStatic
    fun matchesVersionRule(pkgName: String, targetVer: List<String>): Boolean {
        val version = getVersionName(pkgName) ?: return false
        return !version.isBlank() && (targetVer.isEmpty() || matchesOperation(1, targetVer, version))
    }

    /**
     * Compares the installed version (left side) with value[0] or value[1] by operation code. For
     * example, op 2 with version "5.1" and value ["5.0"] gives compareVersion 1, so true.
     * Comparison ops with too few values, null ops and unknown ops fall through to true.
     */
    @JvmStatic
    fun matchesOperation(
        op: Int?,
        value: List<String>,
        version: String
    ): Boolean {
        when (op) {
            // greater than
            2 -> if (value.isNotEmpty()) {
                val compareVersion = compareVersion(version, value[0])
                CardLogger.debug(
                    TAG,
                    "getGreaterThan compareVersion:$compareVersion"
                )
                return compareVersion > 0
            } else {
                CardLogger.debug(TAG, "getGreaterThan value error: $value")
            }

            // greater than or equal to
            1 -> if (value.isNotEmpty()) {
                val compareVersion = compareVersion(version, value[0])
                CardLogger.debug(
                    TAG,
                    "getGreaterThanOrEqualTo compareVersion:$compareVersion"
                )
                return compareVersion >= 0
            } else {
                CardLogger.debug(TAG, "getGreaterThanOrEqualTo value error: $value")
            }

            // less than
            6 -> if (value.isNotEmpty()) {
                val compareVersion = compareVersion(version, value[0])
                CardLogger.debug(
                    TAG,
                    "getLessThan compareVersion:$compareVersion"
                )
                return compareVersion < 0
            } else {
                CardLogger.debug(TAG, "getLessThan value error: $value")
            }

            // less than or equal to
            5 -> if (value.isNotEmpty()) {
                val compareVersion = compareVersion(version, value[0])
                CardLogger.debug(
                    TAG,
                    "getLessThanOrEqualTo compareVersion:$compareVersion"
                )
                return compareVersion <= 0
            } else {
                CardLogger.debug(
                    TAG,
                    "getLessThanOrEqualTo value error: $value"
                )
            }

            // in list
            3 -> return value.contains(version)

            // not in list
            4 -> return !value.contains(version)

            // ranges between value[0] and value[1]
            7, 8, 9, 10 -> {
                if (value.size > 1) {
                    val compareVersion0 = compareVersion(version, value[0])
                    val compareVersion1 = compareVersion(version, value[1])
                    CardLogger.debug(
                        TAG,
                        "getSection op:$op,compareVersion0:$compareVersion0,compareVersion1:$compareVersion1"
                    )
                    when (op) {
                        10 -> return compareVersion0 >= 0 && compareVersion1 <= 0

                        9 -> return compareVersion0 > 0 && compareVersion1 <= 0

                        8 -> return compareVersion0 >= 0 && compareVersion1 < 0

                        7 -> return compareVersion0 > 0 && compareVersion1 < 0

                        else -> CardLogger.debug(
                            TAG,
                            "getSection limit operation error: $op"
                        )
                    }
                } else {
                    CardLogger.debug(TAG, "getSection value error: $value")
                }
            }

            else -> CardLogger.debug(
                TAG,
                "operationLocalApp limit operation error: $op"
            )
        }
        // Every path that did not return a comparison result, including logged value and operation
        // errors, counts as a match.
        return true
    }
}
