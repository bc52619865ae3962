package garsatia.appplugin.groupcard.childcard;

import com.oplus.groupcard.plugin.utils.GCPLog;

import logging.LogHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out card ids one at a time, with a separate counter for each type.
 */
public final class CardIdAllocator {
    public static final CardIdAllocator instance = new CardIdAllocator();

    private static final Map<Integer, Integer> idCounters = new ConcurrentHashMap<>();

    private CardIdAllocator() {
    }

    /**
     * The first id for a new type is 1888747521. After that, each call returns the type's last id
     * plus one.
     */
    public static final synchronized int allocateCardId(int type) {
        // The read and the put below are separate map calls. The method is synchronized so that two
        // threads with the same type cannot read the same value and get the same id.
        int cardId = idCounters.getOrDefault(type, 1888747520) + 1;
        // When the low 16 bits reach 0xFFFF, the id wraps back to 1888747521. An id whose low bits
        // are 65535 is never handed out.
        if ((cardId & 0xFFFF) >= 65535) {
            cardId = 1888747521;
        }
        idCounters.put(type, cardId);

        LogHelper.Logger2.log(GCPLog.INSTANCE,
                "CardIdAllocation",
                "allocateCardId, type = " + type + ", cardId = " + cardId,
                false,
                null,
                false,
                0,
                false,
                null,
                252,
                null);

        return cardId;
    }
}
