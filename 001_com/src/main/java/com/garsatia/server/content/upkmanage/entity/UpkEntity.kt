package com.garsatia.server.content.upkmanage.entity

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * One installed UPK (seedling card package) of the seedling database, one row of `UpkEntity`:
 * the service it serves, where its files were unpacked, the host that shows it, and when it was
 * installed and last launched. useTemplate and needDelete are -1 until set.
 */
@Keep
@Entity(tableName = "UpkEntity")
class UpkEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long = 0

    @ColumnInfo(name = "service_id")
    var serviceId: String? = null

    @ColumnInfo(name = "hashed_service_id")
    var hashServiceId: String? = null

    @ColumnInfo(name = "package_name")
    var packageName: String? = null

    @ColumnInfo(name = "label")
    var label: String? = null

    @ColumnInfo(name = "icons")
    var icons: String? = null

    @ColumnInfo(name = "version_code")
    var versionCode: Int = 0

    @ColumnInfo(name = "version_name")
    var versionName: String? = null

    @ColumnInfo(name = "files_directory_path")
    var filesDirectoryPath: String? = null

    @ColumnInfo(name = "last_launch_time")
    var lastLaunchTime: Long = 0

    @ColumnInfo(name = "click_json_string")
    var clickJsonString: String? = null

    @ColumnInfo(name = "host_package_name")
    var hostPackageName: String? = null

    @ColumnInfo(name = "host_component_name")
    var hostComponentName: String? = null

    @ColumnInfo(name = "install_time")
    var installTime: Long = 0

    @ColumnInfo(name = "use_template", defaultValue = "-1")
    var useTemplate: Int = -1

    @ColumnInfo(name = "need_delete", defaultValue = "-1")
    var needDelete: Int = -1

    /** How many cards use this upk now; not stored. */
    @Ignore
    var useCount: Int = 0

    override fun toString(): String =
        "UpkEntity(id=$id, serviceId=$serviceId, packageName=$packageName, versionCode=$versionCode, " +
            "versionName=$versionName, filesDirectoryPath=$filesDirectoryPath, hostPackageName=$hostPackageName, " +
            "hostComponentName=$hostComponentName, lastLaunchTime=$lastLaunchTime, installTime=$installTime, " +
            "useTemplate=$useTemplate, needDelete=$needDelete)"
}
