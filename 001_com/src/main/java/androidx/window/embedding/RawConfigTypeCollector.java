/*
 * Adds the config's type, boxed as an Integer, to the caller's list.
 */
package androidx.window.embedding;

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO;

import java.util.ArrayList;

public final class RawConfigTypeCollector {
    public static void addType(RawCardConfigPO po, ArrayList list){
        list.add(Integer.valueOf(po.getType()));
    }
}
