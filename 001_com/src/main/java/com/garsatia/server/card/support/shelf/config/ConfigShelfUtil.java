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
     * Registers the algorithm under the given OID, then returns a new builder holding only str.
     */
    public static StringBuilder addAlgorithmWithOid(ConfigurableProvider receiver, String algorithm, ASN1ObjectIdentifier oid, String className, String str) {
        receiver.addAlgorithm(algorithm, oid, className);
        return new StringBuilder().append(str);
    }

    /**
     * The last argument is the log tag; the first four are joined in order as the message.
     */
    public static void logMessage(String str, String str2, String str3, String str4, String str5) {
        LogUtils2.info(str5, new StringBuilder(str).append(str2).append(str3).append(str4).toString());
    }
}
