package com.oplus.seedling.sdk.utils

import garsatia.annotaions.toSizeString

object Constants {

    /**
     * The card sizes (garsatia.annotaions.Size codes) by the kind of card that shows them, each with
     * its size name: the launcher's standard widget sizes, the lite card's small, medium and large,
     * and all of them.
     */
    object Size {
        private val STANDARD_SIZES = listOf(1, 2, 3, 4, 5, 6, 10)
        private val LITE_SIZES = listOf(7, 8, 9)

        @JvmField
        val SIZE_TO_STANDARD: Map<Int, String> = STANDARD_SIZES.associateWith { it.toSizeString() }

        @JvmField
        val SIZE_TO_LITE: Map<Int, String> = LITE_SIZES.associateWith { it.toSizeString() }

        @JvmField
        val ALL_VALID_SIZE_MAP: Map<Int, String> = SIZE_TO_STANDARD + SIZE_TO_LITE
    }
}
