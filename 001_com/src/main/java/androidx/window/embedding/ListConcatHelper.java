/*
 * Joins text with a list, and registers algorithm names with a provider by extending a shared
 * builder.
 */
package androidx.window.embedding;

import java.util.ArrayList;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

public final class ListConcatHelper {
    public static String concatList(String prefix, ArrayList list) {
        // The list goes in through its own text form, so a list of 1 and 2 gives the prefix
        // followed by "[1, 2]".
        return new StringBuilder(prefix).append(list).toString();
    }

    /**
     * The full builder text, including anything already in it, becomes the algorithm name; the
     * returned builder is new and holds only the prefix, ready for the next id.
     */
    public static StringBuilder addAlgorithmFor(StringBuilder builder, ASN1ObjectIdentifier id, ConfigurableProvider provider, String className, String prefix) {
        builder.append(id);
        provider.addAlgorithm(builder.toString(), className);
        return new StringBuilder().append(prefix);
    }
}
