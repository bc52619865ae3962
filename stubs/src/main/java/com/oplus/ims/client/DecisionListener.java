// Stand-in for the vendor multimodal service SDK's decision listener, which can't be had (see
// app.auth.data.MultimodalServiceClient).
package com.oplus.ims.client;

import java.util.Map;

public interface DecisionListener {
    void onDecisionChange(Map<String, Object> resultMap);
}
