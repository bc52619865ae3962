package card.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * An action a host sends to a card's service through the card server. Type 2 actions carry the
 * card's lifecycle step under "life_circle" (create, subscribed, resume, pause, update_data,
 * size_change, unsubscribed, destroy); type 5 asks for the card configuration list.
 */
public class CardAction2 {
    public static final int TYPE_LIFE_CIRCLE = 2;

    private final int type;

    private final Map<String, String> params;

    private boolean needResponse = true;

    private String requestId;

    public CardAction2(int type, Map<String, String> params) {
        this.type = type;
        this.params = params;
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getActionMap() {
        return params;
    }

    public boolean getNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    private static CardAction2 lifeCircle(String step) {
        Map<String, String> map = new HashMap<>();
        map.put("life_circle", step);
        return new CardAction2(TYPE_LIFE_CIRCLE, map);
    }

    public static CardAction2 create() {
        return lifeCircle("create");
    }

    public static CardAction2 subscribe() {
        return lifeCircle("subscribed");
    }

    public static CardAction2 resume() {
        return lifeCircle("resume");
    }

    public static CardAction2 pause() {
        return lifeCircle("pause");
    }

    public static CardAction2 update() {
        return lifeCircle("update_data");
    }

    public static CardAction2 sizeChange() {
        return lifeCircle("size_change");
    }

    public static CardAction2 unsubscribe() {
        return lifeCircle("unsubscribed");
    }

    public static CardAction2 destroy() {
        return lifeCircle("destroy");
    }

    /**
     * The lifecycle action of one card, with the card's service, how and where it was created,
     * and the extra payload of the step (the init data of update_data, the old and new size of
     * size_change) under "extra_key".
     */
    public static CardAction2 build(String lifeCircle, String serviceId, int cardCreateType, int cardSize,
                                    int entranceType, String pageId, String aldeVikCode, String extra) {
        Map<String, String> map = new HashMap<>();
        map.put("life_circle", lifeCircle);
        map.put("service_id", serviceId);
        map.put("card_create_type", String.valueOf(cardCreateType));
        map.put("card_size", String.valueOf(cardSize));
        map.put("seedling_entrance", String.valueOf(entranceType));
        map.put("page_id", pageId);
        map.put("upk_version_code", aldeVikCode);
        if (extra != null) {
            map.put("extra_key", extra);
        }
        return new CardAction2(TYPE_LIFE_CIRCLE, map);
    }

    @Override
    public String toString() {
        return "CardAction2{type=" + type + ", params=" + params + ", needResponse=" + needResponse
                + ", requestId=" + requestId + '}';
    }
}
