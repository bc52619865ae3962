// Stand-in for the atom-event agent of the OplusTrack statistics SDK, which can't be had: hands the
// event to OplusTrack.
package com.oplus.statistics.agent;

import android.content.Context;

import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.data.CommonBean;

public final class AtomAgent {
    private AtomAgent() {
    }

    public static boolean recordAtomCommon(Context context, CommonBean bean) {
        return OplusTrack.onCommon(context, bean.getAppId(), bean.getLogTag(), bean.getEventId(), bean.getLogMap());
    }
}
