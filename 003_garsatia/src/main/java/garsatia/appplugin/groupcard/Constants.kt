/*
 * Collects integer codes for group card SDK versions so that versions can be compared as plain
 * Ints.
 */
package garsatia.appplugin.groupcard

import androidx.annotation.Keep

/**
 * 常量类
 */
object Constants {

    /**
     * SOURCE retention keeps the annotation out of compiled classes, so it acts only as a marker
     * in source; the codes themselves live in the companion object.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Keep
    annotation class GroupCardSdkVersion {
        @Keep
        companion object {
            /**
             * For most names the code is major*1000000 + minor*1000 + patch; for example, 1.2.10
             * gives 1002010.
             */
            const val SDK_1_0_33 = 1000033

            const val SDK_1_2_0 = 1002000

            const val SDK_1_2_5 = 1002005

            const val SDK_1_2_6 = 1002006

            const val SDK_1_2_9 = 1002009

            const val SDK_1_2_10 = 1002010

            const val SDK_1_2_11 = 1002011

            const val SDK_1_2_14 = 1002014

            const val SDK_1_2_20 = 1002020

            const val SDK_1_2_24 = 1002024

            const val SDK_1_2_26 = 1002026

            const val SDK_1_2_34 = 1002034

            const val SDK_1_2_48 = 1002048

            const val SDK_1_2_52 = 1002052

            const val SDK_1_2_54 = 1002054

            const val SDK_1_2_70 = 1002070

            const val SDK_1_2_90 = 1002090

            const val SDK_1_3_30 = 10030030

            const val SDK_1_2_110 = 10020110
        }
    }
}
