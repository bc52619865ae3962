package com.oplus.shortcuts.player.impl

import com.oplus.shortcuts.common.log.Logger3

private const val TAG = "PlayIDGenerator"

/**
 * 确定性实例ID生成器
 *
 * 核心原理：
 * 1. 基于 tag 生成确定性哈希值
 * 2. 相同的 tag 总是得到相同的 instanceId
 *
 *
 * 哈希公式：
 * hash = 0
 * for each char:
 * hash = hash * 31 + char_code
 * hash = (hash & 0x7FFFFFFF) % 16777215 + 1  // 范围 1-16777215，0 保留给"无有效实例ID"
 */
object PlayIdGenerator {
    private val instanceIdByKey = mutableMapOf<String, Int>()

    //仅用于校验hash,不参与正常流程
    private val tagByKey = mutableMapOf<String, String>()

    /**
     * 确定性实例ID生成（基于字符串哈希）
     *
     * @param playType 播放类型（0-255）
     * @param tag 播放标识
     * @return instanceId 范围 [1 - 16777215]，0 保留给"无有效实例ID"
     */
    fun generateInstanceId(playType: Int, tag: String): Int {
        if (tag.isEmpty()) return 0

        // 字符串哈希：h = h * 31 + char
        var hash = 0
        // Int arithmetic wraps on overflow, so long tags still give a fixed result; the same tag
        // always yields the same hash.
        tag.forEach { hash = hash * 31 + it.code }

        // 范围映射：(hash & 0x7FFFFFFF) % 16777215 + 1
        // 范围 1-16777215，0 保留给"无有效实例ID"
        val instanceId = (hash and 0x7FFFFFFF) % 16777215 + 1

        val oldTag = tagByKey["${playType}_$instanceId"]
        // A different tag already maps to this instanceId for the same playType, so the older
        // tag's entry is dropped and the new tag takes the id.
        if (oldTag != null && oldTag != tag) {
            instanceIdByKey.remove("${playType}_$oldTag")

            // 理论上不应该发生（概率极低）
            Logger3.error(TAG, "哈希冲突（概率极低）: instanceId=$instanceId, oldTag=$oldTag, newTag=$tag")
        }

        tagByKey["${playType}_$instanceId"] = tag
        instanceIdByKey["${playType}_$tag"] = instanceId

        Logger3.info(TAG, "确定性分配实例ID: playType=$playType, tag=$tag, instanceId=$instanceId")
        return instanceId
    }

    /**
     * Reads the top 8 bits as the play type, matching the shift in allocateInstanceId.
     */
    fun extractType(playId: Int): Int = (playId ushr 24) and 0xFF

    /**
     * 分配唯一的 PlayID
     *
     * @param playType 播放类型（高8位）
     * @param tag 播放标识（用于哈希生成 instanceId）
     * @return 生成的 playId
     */
    @Synchronized
    fun allocateInstanceId(playType: Int, tag: String): Int {
        // 基于字符串哈希生成确定性实例ID
        val instanceId: Int = generateInstanceId(playType, tag)
        // generateInstanceId returns 0..16777215, so this check holds for any tag; 0 comes only
        // from an empty tag.
        require(instanceId in 0..<0x1000000) { "InstanceId must be in range 0-16777215, but got $instanceId" }
        // The type goes in the top 8 bits and the instanceId in the low 24, e.g. type 2 with
        // instanceId 5 gives 0x02000005.
        return playType shl 24 or instanceId
    }
}
