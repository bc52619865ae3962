/*
 * Service proxy that passes 0 to its base-class constructor.
 */
package app.report;

import com.oplus.tingle.ipc.serviceproxy.a_2;

public final class AppServiceProxy extends a_2 {

    public AppServiceProxy() {
        super(0);
    }
}
