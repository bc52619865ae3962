/*
 * Parses a bracketed, comma-separated list of quoted "name" or "name:action" entries into a map
 * from animation name to play, pause or stop. Parsing runs once, from the constructor.
 * getAnimationNames then queries the map. The map is a mutableMapOf, which keeps insertion order.
 * isUnchanged always reports a change.
 */
package com.oplus.ule.lite.components

import app.card.Logger2

/**
 * Description: COEDrawable类型对应的Drawable
 */
class CoeDrawable(
        val src: String,
        animation: String
) : Component() {

    private val animationMap: MutableMap<String, AnimationAction> = mutableMapOf()
    private var initialized = true

    init {
        parseAnimations(animation)
    }

    /**
     * Only text wrapped in square brackets is parsed, and it is split on every comma with no
     * trimming. So in ["a:play", "b"] the second item starts with a space, not a quote, and is
     * silently skipped.
     */
    private fun parseAnimations(animation: String) {
        if (animation.startsWith("[") && animation.endsWith("]")) {
            val animationList = animation.substring(1, animation.length - 1).split(",")
            if (animationList.size < 1) {
                Logger2.log("COEDrawable") { "animations is empty." }
                return
            }
            animationMap.clear()
            animationList.forEach { item ->
                if (item.startsWith("\"") && item.endsWith("\"")) {
                    parseAnimation(item.substring(1, item.length - 1))
                }
            }
        } else {
            Logger2.log("COEDrawable") { "invalid parameter, value= $animation" }
        }
    }

    /**
     * An entry with no action or an unknown action maps to STOP: "intro:pause" gives PAUSE,
     * "intro" gives STOP and "intro:resume" gives STOP. A repeated name keeps the action of its
     * last entry.
     */
    private fun parseAnimation(item: String) {
        val animationValue = item.split(":")
        if (animationValue.isEmpty() || animationValue[0].isEmpty()) {
            Logger2.log("COEDrawable") { "no animation, value= $item" }
            return
        }

        var action = AnimationAction.STOP
        if (animationValue.size > 1) {
            action = when (animationValue[1]) {
                "play" -> AnimationAction.PLAY
                "pause" -> AnimationAction.PAUSE
                else -> AnimationAction.STOP
            }
        }

        animationMap[animationValue[0]] = action
    }

    /**
     * Scans every entry and returns the matching names in insertion order. Returns an empty list
     * when no name has the given action.
     */
    fun getAnimationNames(action: AnimationAction): List<String> {
        val result = mutableListOf<String>()
        animationMap.entries.forEach {
            val name = it.key
            val value = it.value
            if (value == action) {
                result.add(name)
            }
        }
        return result
    }

    override fun describe(): String {
        return "COEDrawable{" +
            "src='" + src + '\'' +
            ", animationMap=" + animationMap +
            '}'
    }

    override fun toString(): String {
        return "COEDrawable{" +
                "src='" + src +
                ", animationMap=" + animationMap +
                '}'
    }

    enum class AnimationAction {
        PLAY, STOP, PAUSE
    }

    companion object {}

    /**
     * Never treats this drawable as unchanged, whatever the old string or width.
     */
    override fun isUnchanged(oldCompareStr: String?, width: Int): Boolean {
        return false
    }
}
