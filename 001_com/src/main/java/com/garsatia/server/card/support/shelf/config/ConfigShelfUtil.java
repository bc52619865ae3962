package com.garsatia.server.card.support.shelf.config;

import com.oplus.ums.common.logger.LogUtils2;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

/**
 * Static helpers only: the R8-merged callback on a business item that this class also held
 * (on types the tree lacks) is created nowhere and is not built.
 */
public final class ConfigShelfUtil {

    /**
     * Registers the algorithm under the given OID, then returns a new builder holding only text.
     */
    public static StringBuilder addAlgorithmWithOid(ConfigurableProvider receiver, String algorithm, ASN1ObjectIdentifier oid, String className, String text) {
        receiver.addAlgorithm(algorithm, oid, className);
        return new StringBuilder().append(text);
    }

    /**
     * The last argument is the log tag; the first four are joined in order as the message.
     */
    public static void logMessage(String part1, String part2, String part3, String part4, String tag) {
        LogUtils2.info(tag, new StringBuilder(part1).append(part2).append(part3).append(part4).toString());
    }
}
