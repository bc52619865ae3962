package app.lookup

import business.UserUnlockNotifier
import kotlin.reflect.jvm.internal.impl.descriptors.b0_2
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import naming.Name

// No-op: class lookups are not recorded.
public fun UserUnlockNotifier.recordClassLookup(from: NoLookupLocation, scopeOwner: d_2, name: Name) {
}

// Resolves the package and member names; nothing is recorded.
fun UserUnlockNotifier.recordPackageLookup(from: NoLookupLocation, scopeOwner: b0_2, name: Name) {
    // Both names are read into locals and then discarded, so the call has no effect beyond
    // evaluating the owner's fully qualified name.
    val packageFqName = scopeOwner.fqName.asString()
    val nameString = name.asString()
}
