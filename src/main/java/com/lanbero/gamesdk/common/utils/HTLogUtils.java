/*
 * Builds "track" logs and hands them to one shared HTLogReporter. The reporter is created on first
 * use with CHECK_INTERVAL and reused by every later call.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.htlog.HTLogReporter;

import java.util.HashMap;
import java.util.Map;

public class HTLogUtils {
    /**
     * Milliseconds between a queued log and its upload.
     */
    private static final int           CHECK_INTERVAL = 5000;
    private static       HTLogReporter reporter;

    /**
     * Synchronized so that two threads finding a null reporter at the same moment still create
     * only one. Tests set the field back to null to force a new one.
     */
    public static synchronized HTLogReporter getReporter() {
        if (reporter == null) {
            reporter = new HTLogReporter(CHECK_INTERVAL);
        }
        return reporter;
    }

    /**
     * Reports a "track" event with that name and params. third holds params for third-party
     * trackers, of which this app has none.
     */
    public static void htLogEvent(String eventName, Map<String, Object> params, Map<String, Object> third) {
        HTLog log = new HTLog();
        log.eventType = "track";
        log.eventName = eventName;
        // A shallow copy, so changes the caller makes to params after this call do not reach the
        // queued log; a null params stays null.
        log.extra = params == null ? null : new HashMap<>(params);
        getReporter().report(log);
    }
}
