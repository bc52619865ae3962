/*
 * Raises the caller's shared flag when a visited annotation's ClassId equals u_2.b.
 */
package elranix

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.load.java.u_2
import kotlin.reflect.jvm.internal.impl.load.kotlin.r_2
import naming.ClassId
import sources.SourceInfo

class AnnotationFlagVisitor(
    val foundFlag: Ref.BooleanRef
) : r_2.c_2 {
    override fun a() {}

    override fun b(classId: ClassId, source: SourceInfo): r_2.a_2? {
        // The flag is only set, never cleared, so one match keeps it true.
        if (classId == u_2.b) foundFlag.element = true
        return null
    }
}
