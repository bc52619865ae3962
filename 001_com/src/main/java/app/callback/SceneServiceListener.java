/*
 * Lets an implementer send a request, given its protocol, method, params, extras and reply
 * callback, or end the scene service with a code and message.
 */
package app.callback;

import android.os.Bundle;

import com.coloros.sceneservice.i.e_2;

public interface SceneServiceListener {
    void sendRequest(int protocol, String method, String params,
                     Bundle extras, e_2.b.a callback);

    void finishSceneService(int code, String message);
}
