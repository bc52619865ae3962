/*
 * Orders button components by comparing what describeShown() returns for each, using Kotlin's
 * compareValues, which puts nulls first.
 */
package app.music

import com.oplus.ule.lite.components.ButtonComponent
import java.util.Comparator

class ComponentOrder: Comparator<ButtonComponent> {
    override fun compare(o1: ButtonComponent, o2: ButtonComponent): Int {
        return compareValues(o1.describeShown(), o2.describeShown())
    }
}
