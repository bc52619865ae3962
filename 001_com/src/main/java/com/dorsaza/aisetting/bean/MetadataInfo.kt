/*
 * Holds one settings entry as a Parcelable value: resource ids, string keys, a priority, a launch
 * target, two ThreePartFormat parts and three nullable Boolean flags. writeToParcel writes the
 * seventeen properties in a fixed order, and the Parcel constructor must read them back in that
 * same order. CREATOR rebuilds instances through that constructor. The hand-written equals,
 * hashCode and toString cover the same seventeen properties, including the mutable var ones, so
 * changing a var after storing the object in a hash-based collection changes its hash.
 */
package com.dorsaza.aisetting.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this class.
 */
@Keep
data class MetadataInfo(
    val id: Int? = null,
    val iconResId: Int? = null,
    val functionNameResId: Int? = null,
    val descriptionTextResId: Int? = null,
    val feature: String? = null,
    val setting: String? = null,
    val provider: String? = null,
    val metadata: String? = null,
    val priority: Int = 1,
    val intentFlag: String? = null,
    val packageName: String? = null,
    val activityName: String? = null,
    var featureThreePartFormat: ThreePartFormat? = null,
    var settingThreePartFormat: ThreePartFormat? = null,
    var featureValue: Boolean? = null,
    var settingValue: Boolean? = null,
    var providerValue: Boolean? = null
) : Parcelable {

    /**
     * 从Parcel中恢复对象的构造函数
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(ThreePartFormat::class.java.classLoader),
        parcel.readParcelable(ThreePartFormat::class.java.classLoader),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    /**
     * 将对象序列化到Parcel中
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue stores a type tag with each nullable Int, so a null id is read back as null
        // rather than 0, and the constructor's readValue calls must stay in this order.
        parcel.writeValue(id)
        parcel.writeValue(iconResId)
        parcel.writeValue(functionNameResId)
        parcel.writeValue(descriptionTextResId)
        parcel.writeString(feature)
        parcel.writeString(setting)
        parcel.writeString(provider)
        parcel.writeString(metadata)
        // priority is non-null with a default of 1, so a plain writeInt is enough, and it is
        // paired with readInt in the constructor.
        parcel.writeInt(priority)
        parcel.writeString(intentFlag)
        parcel.writeString(packageName)
        parcel.writeString(activityName)
        // writeParcelable can write a null reference, and readParcelable then returns null; the
        // constructor reads these using ThreePartFormat's class loader.
        parcel.writeParcelable(featureThreePartFormat, flags)
        parcel.writeParcelable(settingThreePartFormat, flags)
        // writeValue keeps null distinct from false for each of the three flags.
        parcel.writeValue(featureValue)
        parcel.writeValue(settingValue)
        parcel.writeValue(providerValue)
    }

    /**
     * Parcelable.Creator对象的伴生对象
     */
    companion object CREATOR : Parcelable.Creator<MetadataInfo> {
        /**
         * 从Parcel中创建一个对象
         */
        override fun createFromParcel(parcel: Parcel): MetadataInfo {
            // Reading is delegated to the secondary constructor, which consumes the Parcel in the
            // order writeToParcel produced.
            return MetadataInfo(parcel)
        }

        /**
         * 创建指定数量的数组对象
         */
        override fun newArray(size: Int): Array<MetadataInfo?> {
            // Returns an array of the requested size with every slot null.
            return arrayOfNulls(size)
        }
    }

    /**
     * 默认的内容描述
     */
    override fun describeContents(): Int {
        // Returns 0, which sets no CONTENTS_FILE_DESCRIPTOR flag.
        return 0
    }


    /**
     * equals方法，用于比较两个MetadataInfo对象是否相等
     * other: Any? - 要比较的对象
     * return Boolean - 如果两个对象相等返回true，否则返回false
     */
    override fun equals(other: Any?): Boolean {
        // Identity is checked first so comparing an object with itself skips the field checks.
        if (this === other) return true     // 如果是同一个对象，直接返回true
        if (other !is MetadataInfo) return false
        // Nullable comparisons with != treat two nulls as equal and a null and a value as
        // different.
        if (id != other.id) return false     // 比较id
        if (iconResId != other.iconResId) return false     // 比较iconResId
        if (functionNameResId != other.functionNameResId) return false     // 比较functionNameResId
        if (descriptionTextResId != other.descriptionTextResId) return false     // 比较descriptionTextResId
        if (feature != other.feature) return false     // 比较feature
        if (setting != other.setting) return false     // 比较setting
        if (provider != other.provider) return false     // 比较provider
        if (metadata != other.metadata) return false     // 比较metadata
        if (priority != other.priority) return false     // 比较priority
        if (intentFlag != other.intentFlag) return false     // 比较intentFlag
        if (packageName != other.packageName) return false     // 比较packageName
        if (activityName != other.activityName) return false     // 比较activityName
        // These are decided by ThreePartFormat's own equals.
        if (featureThreePartFormat != other.featureThreePartFormat) return false     // 比较featureThreePartFormat
        if (settingThreePartFormat != other.settingThreePartFormat) return false     // 比较settingThreePartFormat
        if (featureValue != other.featureValue) return false     // 比较featureValue
        if (settingValue != other.settingValue) return false     // 比较settingValue
        if (providerValue != other.providerValue) return false     // 比较providerValue

        // Reached only when all seventeen properties match.
        return true     // 所有属性都相等，返回true
    }


    /**
     * 重写的hashCode方法，用于生成对象的哈希值。
     *
     * @return 返回对象的哈希值，是通过组合对象中各个属性的哈希值生成的。
     */
    override fun hashCode(): Int {
        // 初始化哈希值
        var result = id.hashCode()
        // 不断组合各个属性的哈希值，生成最终的哈希值
        result = 31 * result + iconResId.hashCode()
        // Calling hashCode on a null Int gives 0. For example, with id null and iconResId 5, the
        // result starts at 0 and becomes 31 × 0 + 5 = 5 on this step.
        result = 31 * result + functionNameResId.hashCode()
        result = 31 * result + descriptionTextResId.hashCode()
        result = 31 * result + feature.hashCode()
        result = 31 * result + setting.hashCode()
        result = 31 * result + provider.hashCode()
        result = 31 * result + metadata.hashCode()
        // An Int's hash is its own value, so priority is added directly.
        result = 31 * result + priority
        result = 31 * result + intentFlag.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + activityName.hashCode()
        // Null parts contribute 0; otherwise ThreePartFormat's hashCode is used, matching how
        // equals compares them.
        result = 31 * result + featureThreePartFormat.hashCode()
        result = 31 * result + settingThreePartFormat.hashCode()
        // The elvis operator gives 0 for null. A Boolean hashes to 1231 for true and 1237 for
        // false, so null, true and false each give a different contribution.
        result = 31 * result + (featureValue?.hashCode() ?: 0)
        result = 31 * result + (settingValue?.hashCode() ?: 0)
        result = 31 * result + (providerValue?.hashCode() ?: 0)
        // 返回最终的哈希值
        return result
    }


    /**
     * 重写的 toString 方法，用于返回 MetadataInfo 对象的字符串表示形式。
     *
     * 此方法将对象的所有属性值以字符串形式返回，便于调试和日志输出。
     *
     * @return 返回表示 MetadataInfo 对象的字符串。
     */
    override fun toString(): String {
        // Null properties print as "null", and the ThreePartFormat parts are rendered by their own
        // toString.
        return "MetadataInfo(" +
                "id=$id, " +  // 唯一标识符
                "iconResId=$iconResId, " +  // 图标资源 ID
                "functionNameResId=$functionNameResId, " +  // 功能名称资源 ID
                "descriptionTextResId=$descriptionTextResId, " +  // 描述文本资源 ID
                "feature=$feature, " +  // 特性
                "setting=$setting, " +  // 设置
                "provider=$provider, " +  // 提供者
                "metadata=$metadata, " +  // 元数据
                "priority=$priority, " +  // 优先级
                "intentFlag=$intentFlag, " +  // Intent 标志
                "packageName=$packageName, " +  // 包名
                "activityName=$activityName, " +  // 活动名称
                "featureThreePartFormat=$featureThreePartFormat, " +
                "settingThreePartFormat=$settingThreePartFormat, " +
                "featureValue=$featureValue, " +  // 特性布尔值
                "settingValue=$settingValue, " +  // 设置布尔值
                "providerValue=$providerValue" +  // 提供者布尔值
                ")"
    }

}
