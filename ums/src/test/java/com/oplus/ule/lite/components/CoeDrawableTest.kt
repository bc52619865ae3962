/*
 * Checks how CoeDrawable sorts the names in its JSON array of name:action entries into play, stop
 * and pause groups, and that isUnchanged reports a change even against the drawable's own
 * description.
 */
package com.oplus.ule.lite.components

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoeDrawableTest {

    @Test
    fun animationsAreSortedByTheirActionAndTheDrawableNeverMatchesAnOldBind() {
        // Entries with no action or an unknown one, blink and glow:foo, fall into the stop group.
        // Names keep their order within each group.
        val drawable = CoeDrawable("coe/fan.coe", "[\"spin:play\",\"blink\",\"fade:pause\",\"glow:foo\",\"spin2:play\"]")

        assertEquals(listOf("spin", "spin2"), drawable.getAnimationNames(CoeDrawable.AnimationAction.PLAY))
        // a missing or unknown action stops the animation
        assertEquals(listOf("blink", "glow"), drawable.getAnimationNames(CoeDrawable.AnimationAction.STOP))
        assertEquals(listOf("fade"), drawable.getAnimationNames(CoeDrawable.AnimationAction.PAUSE))
        // the base class would match its own description: the drawable's override always rebinds
        assertFalse(drawable.isUnchanged(drawable.describe(), 0))
        // A second argument that is not a JSON array yields no names, shown here for the play
        // group.
        assertEquals(emptyList<String>(),
            CoeDrawable("coe/fan.coe", "spin:play").getAnimationNames(CoeDrawable.AnimationAction.PLAY))
    }
}
