/*
 * Groups three unrelated static helpers. One returns an iterator over a fixed list of
 * main-dispatcher factories, one copies the octets of an element of an ASN.1 sequence, and one
 * logs an error built from a prefix and a message.
 */
package androidx.window.embedding;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;

public final class CardErrorLog {
    public static Iterator mainDispatcherFactories() {
        try {
            return Arrays.asList(new kotlinx.coroutines.internal.MainDispatcherFactory[]{new kotlinx.coroutines.android.AndroidDispatcherFactory()}).iterator();
        } catch (Throwable th) {
            // Any failure while building the factory list is rethrown as
            // ServiceConfigurationError, keeping the original as its cause.
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }

    public static byte[] cloneOctetsAt(ASN1Sequence aSN1Sequence, int i) {
        // The octets are cloned, so a caller can change the returned bytes without touching the
        // sequence. getInstance rejects an element that is not an octet string.
        return org.spongycastle.util.Arrays.clone(ASN1OctetString.getInstance(aSN1Sequence.getObjectAt(i)).getOctets());
    }

    public static void error(String prefix, String message, String tag) {
        // tag is the last parameter here but the first argument to CardLogger.error.
        com.oplus.ums.card.common.log.CardLogger.error(tag, new StringBuilder(prefix).append(message).toString());
    }
}
