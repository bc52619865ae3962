/*
 * Packs two unrelated behaviours behind one single-argument function, picked by kind at
 * construction. Migration3To4 builds it with its database and kind 0 and hands it to
 * migrateWithTransaction as the block, so the column additions run inside that transaction.
 */
package com.oplus.ums.card.configuration.widget.data

import androidx.sqlite.db.SupportSQLiteDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity

/**
 * kind 为 0 时执行 3 到 4 的迁移语句；
 * 否则判断场景结果的场景 ID 是否为 210000000 且不是用户所选的服务
 */
class DatabaseMigrationOrSceneFilter(
    private val captured: Any,
    private val kind: Int
) : (Any) -> Any {

    override fun invoke(arg: Any): Any {
        return when (kind) {
            0 -> {
                val db = captured as SupportSQLiteDatabase
                db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN cardCfgType INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN preShowPkgName TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN preShowPkgMinVersion TEXT NOT NULL DEFAULT ''")
                Unit
            }
            else -> {
                val userSelectedService = captured as SceneResultEntity
                val entity = arg as SceneResultEntity
                // != calls equals, so an entity equal to the captured one is rejected even when it
                // is a different object; the result is a Boolean returned as Any.
                entity.sceneId == 210000000L && entity != userSelectedService
            }
        }
    }
}
