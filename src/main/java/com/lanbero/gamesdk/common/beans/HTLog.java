/*
 * A plain record of one event, identified by a type and a name, with free-form values in extra.
 */
package com.lanbero.gamesdk.common.beans;

import java.util.Map;

/**
 * One event log. HTLogReporter fills a missing logId, timestamp (ms) and extra.
 */
public class HTLog {
    public String              logId;
    public long                timestamp;
    public String              eventType;
    public String              eventName;
    public Map<String, Object> extra;
}
