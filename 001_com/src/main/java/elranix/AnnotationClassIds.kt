/*
 * Holds ClassIds for fixed JVM annotation names, each made with ClassId.topLevel.
 */
package elranix

import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import naming.ClassId

object AnnotationClassIds {
    /**
     * LinkedHashSet keeps the listed order for iteration and drops any duplicate IDs.
     */
    val annotationClassIds: LinkedHashSet<ClassId> =
        listOf(
            JvmAnnotationNames.a, JvmAnnotationNames.h, JvmAnnotationNames.i, JvmAnnotationNames.c,
            JvmAnnotationNames.d, JvmAnnotationNames.f
        ).mapTo(LinkedHashSet<ClassId>()) { ClassId.topLevel(it) }

    val repeatableAnnotationId: ClassId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)
}
