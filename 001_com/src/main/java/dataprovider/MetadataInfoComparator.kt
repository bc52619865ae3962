package dataprovider

import com.dorsaza.aisetting.bean.MetadataInfo

/**
 * Orders the AI settings entries of a category by their id (the id's lower digits are the entry's
 * place in its category); entries without an id come last.
 */
class MetadataInfoComparator : Comparator<MetadataInfo> {
    override fun compare(a: MetadataInfo, b: MetadataInfo): Int =
        compareValues(a.id ?: Int.MAX_VALUE, b.id ?: Int.MAX_VALUE)
}
