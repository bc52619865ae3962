// Stand-in for the account SDK's request scheduler (the vendor's sign-in SDK can't be had): runs a
// request on its own thread and hands its one answer to the caller's callback; a request that hasn't
// answered within the timeout (ms) is answered as an inner error.
package com.platform.usercenter.account.ams.clients;

import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.account.ams.ipc.ResponseEnum;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AcAccountScheduler {
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2);

    private final String name;
    private final String appId;
    private long timeout = 10_000L;

    public AcAccountScheduler(String name, String appId) {
        this.name = name;
        this.appId = appId;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @SuppressWarnings("unchecked")
    public <T> void executeAsync(String action, String traceId, AcCallback<AcApiResponse<T>> callback,
                                 Function1<AcCallback<Object>, Unit> task) {
        AtomicBoolean answered = new AtomicBoolean(false);
        ScheduledFuture<?> timer = EXECUTOR.schedule(() -> {
            if (answered.compareAndSet(false, true)) {
                callback.call(new AcApiResponse<>(ResponseEnum.ERROR_UNKNOWN_INNER_ERROR.code,
                        name + " " + action + " timed out, traceId: " + traceId, null));
            }
        }, timeout, TimeUnit.MILLISECONDS);
        AcCallback<Object> inner = result -> {
            if (answered.compareAndSet(false, true)) {
                timer.cancel(false);
                callback.call((AcApiResponse<T>) result);
            }
        };
        EXECUTOR.execute(() -> task.invoke(inner));
    }
}
