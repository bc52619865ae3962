package app.card;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The click actions a card's page names (its "actions" object, by node id or span key): whether a
 * node has one, and running one, which hands it to the host's status listener as an "action"
 * event.
 */
public class ActionManager {
    public static final String EVENT_ACTION = "action";

    private final CardFrontend frontend;
    private final ActionExecutor executor = new ActionExecutor();

    public ActionManager(CardFrontend frontend) {
        this.frontend = frontend;
    }

    private JSONObject action(String key) {
        JsCardParser page = frontend.getPageData();
        return page == null || key == null ? null : page.getActions().optJSONObject(key);
    }

    public boolean hasClickAction(String key) {
        return action(key) != null;
    }

    public ActionExecutor getActionExecutor() {
        return executor;
    }

    /** Runs a node's action: the host gets the action with the node, event and pointer. */
    public class ActionExecutor {
        public boolean execute(CardEngine engine, String key, String event, int index, Object params) {
            JSONObject action = action(key);
            StatusListener listener = engine.getHost().getStatusChangeListener();
            if (action == null || listener == null) {
                Logger2.warn("ActionManager", "no action or host listener for " + key);
                return false;
            }
            Bundle data = new Bundle();
            data.putString("key", key);
            data.putString("event", event);
            data.putInt("index", index);
            data.putString("action", action.toString());
            listener.onStatusChanged(EVENT_ACTION, data);
            return true;
        }
    }
}
