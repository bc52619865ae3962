// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.anotation

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.proxy.ParameterHandler
import java.lang.reflect.Method
import java.lang.reflect.Type

/** Makes the handler of a config query parameter that carries a supported annotation. */
interface AnnotationParser {
    fun isSupport(annotation: Annotation): Boolean

    fun <T> parseParamAnnotationHandler(
        cloudConfigCtrl: TangramConfigCtrl, method: Method, p: Int, type: Type,
        annotations: Array<Annotation>, annotation: Annotation
    ): ParameterHandler<T>
}
