/*
 * Stores the app context globally on creation; attach then builds a crash record from the start
 * time and callback and registers this manager with the crash handler.
 */
package app.probe;

import android.content.Context;

import crashreport.AppContext;
import crashreport.CrashHandler;
import crashreport.CrashRecord;

public class ProbeManager {

    private CrashRecord session;

    private long startTime;

    private ProbeManager(Context context, long startTime){
        AppContext.setAppContext(context);
        this.startTime = startTime;
    }

    public static ProbeManager create(Context context, long startTime){
        return new ProbeManager(context, startTime);
    }

    /**
     * Null until attach runs; each attach replaces it.
     */
    public CrashRecord getSession() {
        return session;
    }

    public void attach(CrashCallback callback){
        session = new CrashRecord(startTime, callback);
        CrashHandler.getInstance().addListener(this);
    }
}
