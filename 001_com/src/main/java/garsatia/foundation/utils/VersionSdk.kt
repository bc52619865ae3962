package garsatia.foundation.utils

import androidx.annotation.Keep

/**
 * The constant VersionSdk.
 */
@Keep
object VersionSdk {
    // base

    /** sdk = 1.2.0 */
    const val SDK_1_2_0 = 1_02_000

    /** sdk = 1.2.1 */
    const val SDK_1_2_1 = 1_02_001

    /** sdk = 1.2.6 */
    const val SDK_1_2_6 = 1_02_006

    /** sdk = 1.2.10 */
    const val SDK_1_2_10 = 1_02_010

    /** sdk = 1.2.11 */
    const val SDK_1_2_11 = 1_02_011

    /** sdk = 1.2.14 */
    const val SDK_1_2_14 = 1_02_014

    /** sdk = 1.2.20 */
    const val SDK_1_2_20 = 1_02_020

    /** sdk = 1.2.24 */
    const val SDK_1_2_24 = 1_02_024

    /** sdk = 1.2.26 */
    const val SDK_1_2_26 = 1_02_026

    /** sdk = 1.2.28 */
    const val SDK_1_2_28 = 1_02_028

    /** sdk = 1.2.30 */
    const val SDK_1_2_30 = 1_02_030

    /** sdk = 1.2.32 */
    const val SDK_1_2_32 = 1_02_032

    /** sdk = 1.2.34 */
    const val SDK_1_2_34 = 1_02_034

    /** sdk = 1.2.42 */
    const val SDK_1_2_42 = 1_02_042

    /** sdk = 1.2.48 */
    const val SDK_1_2_48 = 1_02_048

    /** sdk = 1.2.54 */
    const val SDK_1_2_54 = 1_02_054

    /** sdk = 1.2.60 */
    const val SDK_1_2_60 = 1_02_060


    // plus
    /** sdk = 1.0.26+ */
    const val SDK_1_0_26 = 1_00_026

    /** sdk = 1.0.30+ */
    const val SDK_1_0_30 = 1_00_030

    /** sdk = 1.3.0 */
    const val SDK_1_3_0 = 1_003_0000

    /** sdk = 1.3.100 */
    const val SDK_1_3_100 = 1_003_0100
}
