/*
 * Carries one card's configuration across processes with a hand-written Parcelable. writeToParcel
 * writes each field in constructor order, and the creator reads them back in that same order into
 * a new instance. Booleans travel as ints, and the optional maintenance notice travels behind a
 * presence flag. Both sides must therefore change together whenever a field is added, removed or
 * moved.
 */
package com.oplus.ums.card.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * A card configuration as handed to clients of the configuration provider (parcelled in bundles,
 * rows of the query cursor). Built from a stored CardConfigPo by CardConfigMapper.toCardConfig.
 */
@Keep
data class CardConfig(
    val groupId: Int = -1,
    val groupTitle: String = "",
    val groupIcon: String = "",
    val groupOrder: Int = -1,
    val type: Int = -1,
    val name: String = "",
    val desc: String = "",
    val preview: String = "",
    val previewSw480: String = "",
    val size: Int = 2,
    val orderInGroup: Int = 0,
    val packageName: String = "",
    val componentName: String = "",
    val category: Int = 2,
    val resizable: Boolean = false,
    val supportActiveUpdate: Boolean = false,
    val minActiveUpdateInterval: Int = -1,
    val updatePriority: Int = 1,
    val maxUpdateFrequency: Int = 1,
    val operatingIcon: Int = 1,
    val settingUrl: String = "",
    val displayArea: Int = 0,
    val minWidth: Int = 0,
    val minHeight: Int = 0,
    val loadingIcon: String = "",
    val loadingBgIcon: String = "",
    val reservedFlag: Int = 0,
    val defaultSubscribed: Int = 0,
    val protocol: Int = 1,
    val serviceId: String = "",
    val dragonflyType: Int = 0,
    val dragonflySecure: Boolean = false,
    val dragonflyService: String = "",
    val skeletonPicPath: String = "",
    val skeletonDarkPicPath: String = "",
    val loadFailPicPath: String = "",
    val loadFailDp: String = "",
    val showTitle: Int = 0,
    val miniAppIcon: String = "",
    val isDarkStyle: Boolean = false,
    val showWhenLocked: Boolean = false,
    val instantCardUrl: String = "",
    val isSuperChannel: Boolean = false,
    val identification: String = "",
    val cardMaintain: CardMaintain? = null,
    val materialPreview: String = "",
    val distributeType: String = "",
    val bizPkgName: String = "",
    val extras: String = "",
) : Parcelable {

    // The creator reads by position only, with no field names or count in the parcel, so any
    // mismatch in order or type shifts every later field.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(groupId)
        dest.writeString(groupTitle)
        dest.writeString(groupIcon)
        dest.writeInt(groupOrder)
        dest.writeInt(type)
        dest.writeString(name)
        dest.writeString(desc)
        dest.writeString(preview)
        dest.writeString(previewSw480)
        dest.writeInt(size)
        dest.writeInt(orderInGroup)
        dest.writeString(packageName)
        dest.writeString(componentName)
        dest.writeInt(category)
        // Written as 1 or 0; the creator treats any nonzero int as true.
        dest.writeInt(if (resizable) 1 else 0)
        dest.writeInt(if (supportActiveUpdate) 1 else 0)
        dest.writeInt(minActiveUpdateInterval)
        dest.writeInt(updatePriority)
        dest.writeInt(maxUpdateFrequency)
        dest.writeInt(operatingIcon)
        dest.writeString(settingUrl)
        dest.writeInt(displayArea)
        dest.writeInt(minWidth)
        dest.writeInt(minHeight)
        dest.writeString(loadingIcon)
        dest.writeString(loadingBgIcon)
        dest.writeInt(reservedFlag)
        dest.writeInt(defaultSubscribed)
        dest.writeInt(protocol)
        dest.writeString(serviceId)
        dest.writeInt(dragonflyType)
        dest.writeInt(if (dragonflySecure) 1 else 0)
        dest.writeString(dragonflyService)
        dest.writeString(skeletonPicPath)
        dest.writeString(skeletonDarkPicPath)
        dest.writeString(loadFailPicPath)
        dest.writeString(loadFailDp)
        dest.writeInt(showTitle)
        dest.writeString(miniAppIcon)
        dest.writeInt(if (isDarkStyle) 1 else 0)
        dest.writeInt(if (showWhenLocked) 1 else 0)
        dest.writeString(instantCardUrl)
        dest.writeInt(if (isSuperChannel) 1 else 0)
        dest.writeString(identification)
        // A leading flag keeps an absent maintenance notice apart from an empty one.
        if (cardMaintain == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The notice writes its fields straight into this parcel, not as a tagged parcelable,
            // so the creator must call CardMaintain.CREATOR at this exact point.
            cardMaintain.writeToParcel(dest, flags)
        }
        // These four strings follow the notice, so they are read correctly only if the notice
        // reads back exactly what it wrote.
        dest.writeString(materialPreview)
        dest.writeString(distributeType)
        dest.writeString(bizPkgName)
        dest.writeString(extras)
    }

    // No file descriptors are written, so the contents flag is 0.
    override fun describeContents(): Int = 0

    class CardConfigCreator : Parcelable.Creator<CardConfig> {
        override fun createFromParcel(parcel: Parcel): CardConfig = with(parcel) {
            // Kotlin evaluates arguments left to right, so each read takes the next value in write
            // order. The 49 arguments pair one to one with the constructor's parameters, and the
            // notice's presence flag is read inside its own argument.
            CardConfig(
                readInt(), str(), str(), readInt(), readInt(), str(), str(), str(), str(), readInt(),
                readInt(), str(), str(), readInt(), readInt() != 0, readInt() != 0, readInt(),
                readInt(), readInt(), readInt(), str(), readInt(), readInt(), readInt(), str(), str(),
                readInt(), readInt(), readInt(), str(), readInt(), readInt() != 0, str(), str(), str(),
                str(), str(), readInt(), str(), readInt() != 0, readInt() != 0, str(), readInt() != 0,
                str(), if (readInt() != 0) CardMaintain.CREATOR.createFromParcel(this) else null,
                str(), str(), str(), str()
            )
        }

        /**
         * A null read becomes "", the default of every string field, so the non-null properties
         * never receive null.
         */
        private fun Parcel.str(): String = readString() ?: ""

        /**
         * The slots start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<CardConfig?> = arrayOfNulls(size)
    }

    // Parcelable finds the creator through this static field named CREATOR.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardConfig> = CardConfigCreator()
    }
}
