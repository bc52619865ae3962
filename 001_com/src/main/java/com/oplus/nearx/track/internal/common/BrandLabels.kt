package com.oplus.nearx.track.internal.common

/**
 * The labels of the three brands that the track server tells apart (brand codes 1, 2 and 3 of
 * [com.oplus.nearx.track.internal.utils.BrandUtils]), as the ROM's brand property gives them.
 */
object BrandLabels {
    /** brand code 1 ("o" in upload requests) */
    const val primaryBrand = "O"

    /** brand code 2 ("rm") */
    const val secondaryBrand = "RM"

    /** brand code 3 ("op") */
    const val tertiaryBrand = "OP"
}
