// Stand-in for the quick-app card client SDK's callback of a notice sent to a card's engine (its SDK can't be had).
package com.nearme.instant.xcard;

import android.os.Bundle;

public interface INotifyCallback {
    void callback(Bundle bundle);
}
