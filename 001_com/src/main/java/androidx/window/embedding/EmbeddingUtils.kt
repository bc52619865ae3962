package androidx.window.embedding

import kotlin.jvm.internal.Intrinsics
import org.spongycastle.asn1.ASN1ObjectIdentifier

object EmbeddingUtils {

    /** Fails naming [paramName] when [list] is null, else returns a new empty list. */
    @JvmStatic
    fun newEmptyArrayList(list: List<*>?, paramName: String): ArrayList<Any?> {
        // Throws naming paramName when list is null; the contents of list are never copied into
        // the result.
        Intrinsics.checkNotNullParameter(list, paramName)
        return ArrayList()
    }

    @JvmStatic
    fun internObjectIdentifier(identifier: String): ASN1ObjectIdentifier {
        // Interning returns a shared instance for equal identifiers, so repeated lookups can
        // compare by reference.
        return ASN1ObjectIdentifier(identifier).intern()
    }
}
