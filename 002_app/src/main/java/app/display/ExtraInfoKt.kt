/*
 * Stores display settings for a CardInfo2 as key-value entries in its nullable extraInfo map and
 * reads them back with fixed fallbacks. Each setter calls ensureExtraInfo first, so it can run on
 * a card whose map is still null, in any order. Each getter wraps a private typed read in
 * runCatching, so a null map, an absent key or a value of the wrong type gives a default instead
 * of throwing. The key string is the only link between a setter and its getter, so both sides must
 * spell it identically.
 */
@file:JvmName("ExtraInfoKt")

package app.display

import android.util.ArrayMap
import app.card.GallaVel.CardInfo2

@Suppress("UNCHECKED_CAST")
fun CardInfo2.isAlwaysOnDisplayMode(): Boolean = runCatching { isTrue("isAlwaysOnDisplayMode") }.getOrDefault(false)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setMaskSensitiveInformation(v: Boolean) {
    ensureExtraInfo()
    // The !! depends on ensureExtraInfo having just replaced a null map; the Boolean is stored
    // boxed, as any other value type would be.
    this.extraInfo!!["maskSensitiveInformation"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setNeedDisplayStroke(v: Boolean) {
    ensureExtraInfo()
    this.extraInfo!!["needDisplayStroke"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setAlwaysOnDisplayMode(v: Boolean) {
    ensureExtraInfo()
    this.extraInfo!!["isAlwaysOnDisplayMode"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setDisableContentBgColor(v: Boolean) {
    ensureExtraInfo()
    this.extraInfo!!["disableContentBgColor"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setDisplayMode(v: Int) {
    ensureExtraInfo()
    // The key is "setDisplayMode", unlike the other keys; getDisplayMode reads the same string, so
    // a rename must change both places.
    this.extraInfo!!["setDisplayMode"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setBlockViewUpdate(v: Boolean) {
    ensureExtraInfo()
    this.extraInfo!!["blockViewUpdate"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setCameraHeight(v: Float) {
    ensureExtraInfo()
    this.extraInfo!!["cameraHeight"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setCameraTopMargin(v: Float) {
    ensureExtraInfo()
    this.extraInfo!!["cameraTopMargin"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setCameraWidth(v: Float) {
    ensureExtraInfo()
    this.extraInfo!!["cameraWidth"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setCapsuleDisappearAnimationStart(v: Int) {
    ensureExtraInfo()
    this.extraInfo!!["capsuleDisappearAnimationStart"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setCapsuleDisplayAnimationStart(v: Int) {
    ensureExtraInfo()
    this.extraInfo!!["capsuleDisplayAnimationStart"] = v
}

@Suppress("UNCHECKED_CAST")
fun CardInfo2.setCapsuleMiddleBlankWidth(v: Float) {
    ensureExtraInfo()
    this.extraInfo!!["capsuleMiddleBlankWidth"] = v
}

/**
 * This allocates only when the map is null, so entries written by earlier setters survive later
 * calls.
 */
fun CardInfo2.ensureExtraInfo() {
    if (extraInfo == null) extraInfo = ArrayMap()
}

// A missing or unconvertible value throws here, so the callers fall back to their default.
private fun CardInfo2.isTrue(key: String): Boolean = extraInfo!![key] as Boolean

/**
 * The value is converted through toString, so a stored Int 12 becomes "12" and then 12.0F, while a
 * null entry becomes "null" and throws, giving the caller's default.
 */
private fun CardInfo2.getFloat(key: String): Float = extraInfo!![key].toString().toFloat()

/**
 * A stored Float 12.5 becomes "12.5", which toInt rejects, so the getter returns its default
 * rather than 12.
 */
private fun CardInfo2.getInt(key: String): Int = extraInfo!![key].toString().toInt()

@Suppress("UNCHECKED_CAST")
fun CardInfo2.isBlockViewUpdate(): Boolean = runCatching { isTrue("blockViewUpdate") }.getOrDefault(false)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.getCameraHeight(): Float = runCatching { getFloat("cameraHeight") }.getOrDefault(0F)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.getCameraTopMargin(): Float = runCatching { getFloat("cameraTopMargin") }.getOrDefault(0F)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.getCameraWidth(): Float = runCatching { getFloat("cameraWidth") }.getOrDefault(0F)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.isCapsuleCoverCameraHole(): Boolean = runCatching { isTrue("capsuleCoverCameraHole") }.getOrDefault(false)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.isCapsuleDisplayBlank(): Boolean = runCatching { isTrue("capsuleDisplayBlank") }.getOrDefault(false)

/**
 * Returns -1, not 0, when the value is absent or not an integer, which sets it apart from the
 * Float getters that fall back to 0F.
 */
@Suppress("UNCHECKED_CAST")
fun CardInfo2.getCapsuleMaxWidth(): Int = runCatching { getInt("capsuleMaxWidth") }.getOrDefault(-1)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.getCapsuleMiddleBlankWidth(): Float = runCatching { getFloat("capsuleMiddleBlankWidth") }.getOrDefault(0F)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.getCapsuleMinWidth(): Int = runCatching { getInt("capsuleMinWidth") }.getOrDefault(-1)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.isDisableContentBgColor(): Boolean = runCatching { isTrue("disableContentBgColor") }.getOrDefault(false)

/**
 * Falls back to 1 when no integer mode is stored, so an unset card reads as mode 1, not 0.
 */
@Suppress("UNCHECKED_CAST")
fun CardInfo2.getDisplayMode(): Int = runCatching { getInt("setDisplayMode") }.getOrDefault(1)

/**
 * Unlike the other getters, the fallback is chosen by the caller and is 0 when omitted.
 */
@Suppress("UNCHECKED_CAST")
fun CardInfo2.getEntranceDrawBackground(default: Int = 0): Int = runCatching { getInt("entranceDrawBackground") }.getOrDefault(default)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.isEntranceDrawRadiusAndStroke(): Boolean = runCatching { isTrue("entranceDrawRadiusAndStroke") }.getOrDefault(false)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.isMaskSensitiveInformation(): Boolean = runCatching { isTrue("maskSensitiveInformation") }.getOrDefault(false)


@Suppress("UNCHECKED_CAST")
fun CardInfo2.isNeedDisplayStroke(): Boolean = runCatching { isTrue("needDisplayStroke") }.getOrDefault(false)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.isNeedTreeNodeParsedData(): Boolean = runCatching { isTrue("needTreeNodeParsedData") }.getOrDefault(false)

@Suppress("UNCHECKED_CAST")
fun CardInfo2.isNotSetBackgroundAndRadius(): Boolean = runCatching { isTrue("notSetBackgroundAndRadius") }.getOrDefault(false)
