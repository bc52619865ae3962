/*
 * A card config row that also crosses process or component boundaries as a Parcelable.
 * writeToParcel writes every field, dataSource included, in constructor order. CREATOR reads them
 * back by position straight into the constructor. Because nothing is tagged, the write list and
 * the read list must match field for field and type for type; one field out of step shifts every
 * value after it. Booleans travel as ints, and strings read as null come back as "".
 */
package com.oplus.ums.card.configuration.data.po

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.oplus.ums.card.configuration.data.entity.AppLimitVO
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo

/**
 * One row of the CloudCardConfig table: a card configuration from the cloud, a preset file or a
 * local provider. The constructor order is the column order that the DAO reads and binds.
 * [dataSource] is not stored: it tells where the row came from (1 preset, 2 seedling, 3 local).
 */
@Keep
data class RawCardConfigPO(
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
    val minUiEngineVer: Int = -1,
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
    val dragonflyType: Int = 0,
    val dragonflySecure: Boolean = false,
    val dragonflyService: String = "",
    val instantCardUrl: String = "",
    val instantId: Int = -1,
    val instantUrl: String = "",
    val instantAccountBindUrl: String = "",
    val instantProviderId: Int = -1,
    val instantProviderName: String = "",
    val childModel: Int = 1,
    val instantMinEngineVer: Int = 0,
    val priority: Int = 10,
    val serviceId: String = "",
    val appVersionLimitOperation: Int = 1,
    val appVersionLimitList: List<String>? = null,
    val skeletonPicPath: String = "",
    val skeletonDarkPicPath: String = "",
    val loadFailPicPath: String = "",
    val loadFailDp: String = "",
    val showTitle: Int = 0,
    val miniAppIcon: String = "",
    val isDarkStyle: Boolean = false,
    val showWhenLocked: Boolean = false,
    val identification: String = "",
    val appLimit: AppLimitVO? = null,
    val cardMaintain: CardMaintainVo? = null,
    val darkPreview: String = "",
    val materialPreview: String = "",
    val materialDarkPreview: String = "",
    val distributeType: String = "",
    val bizPkgName: String = "",
    val extras: String = "",
    val cardCfgType: Int = 0,
    val preShowPkgName: String = "",
    val preShowPkgMinVersion: String = "",
    var dataSource: Int = 0,
) : Parcelable {
    /** Short form for logs: card type and configuration type. */
    val cardCfgTypeDesc: String
        get() = "$type:$cardCfgType"

    // Positional wire format: groupId is the first int, and groupTitle is the first string after
    // it. Adding a field means writing it here and reading it at the same position in
    // createFromParcel.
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
        // A Boolean is written as 1 or 0 and read back as readInt() != 0, so any non-zero value
        // reads as true. The same applies to the other Boolean fields.
        dest.writeInt(if (resizable) 1 else 0)
        dest.writeInt(minUiEngineVer)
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
        dest.writeInt(dragonflyType)
        dest.writeInt(if (dragonflySecure) 1 else 0)
        dest.writeString(dragonflyService)
        dest.writeString(instantCardUrl)
        dest.writeInt(instantId)
        dest.writeString(instantUrl)
        dest.writeString(instantAccountBindUrl)
        dest.writeInt(instantProviderId)
        dest.writeString(instantProviderName)
        dest.writeInt(childModel)
        dest.writeInt(instantMinEngineVer)
        dest.writeInt(priority)
        dest.writeString(serviceId)
        dest.writeInt(appVersionLimitOperation)
        // writeStringList marks a null list with a negative length. createStringArrayList then
        // returns null, so a null appVersionLimitList stays null after the round trip.
        dest.writeStringList(appVersionLimitList)
        dest.writeString(skeletonPicPath)
        dest.writeString(skeletonDarkPicPath)
        dest.writeString(loadFailPicPath)
        dest.writeString(loadFailDp)
        dest.writeInt(showTitle)
        dest.writeString(miniAppIcon)
        dest.writeInt(if (isDarkStyle) 1 else 0)
        dest.writeInt(if (showWhenLocked) 1 else 0)
        dest.writeString(identification)
        // writeParcelable writes the object's class name before its data, or a null marker. The
        // reader passes the matching class's loader to readParcelable, and a null value comes back
        // as null.
        dest.writeParcelable(appLimit, flags)
        dest.writeParcelable(cardMaintain, flags)
        dest.writeString(darkPreview)
        dest.writeString(materialPreview)
        dest.writeString(materialDarkPreview)
        dest.writeString(distributeType)
        dest.writeString(bizPkgName)
        dest.writeString(extras)
        // These three follow the CloudCardConfig columns added last: cardCfgType, then
        // preShowPkgName and preShowPkgMinVersion.
        dest.writeInt(cardCfgType)
        dest.writeString(preShowPkgName)
        dest.writeString(preShowPkgMinVersion)
        // dataSource goes last. Although it is not stored in the table, the receiver still learns
        // where the row came from, for example 1 for a preset card.
        dest.writeInt(dataSource)
    }

    // 0 means the parcel holds no file descriptors.
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RawCardConfigPO> = object : Parcelable.Creator<RawCardConfigPO> {
            override fun createFromParcel(parcel: Parcel): RawCardConfigPO = with(parcel) {
                // with(parcel) lets readInt, readParcelable and the str helper act on this parcel.
                // Each argument fills the next constructor parameter, so the sequence of reads
                // mirrors writeToParcel exactly.
                RawCardConfigPO(
                    readInt(),
                    str(),
                    str(),
                    readInt(),
                    readInt(),
                    str(),
                    str(),
                    str(),
                    str(),
                    readInt(),
                    readInt(),
                    str(),
                    str(),
                    readInt(),
                    readInt() != 0,
                    readInt(),
                    readInt() != 0,
                    readInt(),
                    readInt(),
                    readInt(),
                    readInt(),
                    str(),
                    readInt(),
                    readInt(),
                    readInt(),
                    str(),
                    str(),
                    readInt(),
                    readInt(),
                    readInt(),
                    readInt(),
                    readInt() != 0,
                    str(),
                    str(),
                    readInt(),
                    str(),
                    str(),
                    readInt(),
                    str(),
                    readInt(),
                    readInt(),
                    readInt(),
                    str(),
                    readInt(),
                    createStringArrayList(),
                    str(),
                    str(),
                    str(),
                    str(),
                    readInt(),
                    str(),
                    readInt() != 0,
                    readInt() != 0,
                    str(),
                    readParcelable(AppLimitVO::class.java.classLoader),
                    readParcelable(CardMaintainVo::class.java.classLoader),
                    str(),
                    str(),
                    str(),
                    str(),
                    str(),
                    str(),
                    readInt(),
                    str(),
                    str(),
                    readInt(),
                )
            }

            // Maps a null read to "" so it fits the non-null String parameters. A string written
            // as null would otherwise fail to fit those parameters.
            private fun Parcel.str(): String = readString() ?: ""

            // Builds the empty array the framework uses when it unparcels a typed array of this
            // class.
            override fun newArray(size: Int): Array<RawCardConfigPO?> = arrayOfNulls(size)
        }
    }
}
