/*
 * Mutable holder for one conditional user property: name, untyped value, origin and appId, long
 * timing fields, and event names with Bundle parameters for trigger, timeout and expiry; it
 * performs no checks.
 */
package app.analytics;

import android.os.Bundle;

public final class ConditionalUserProperty {

    public boolean active;

    public String appId;

    public long creationTimestamp;

    public long timeToLive;

    public String name;


    public String origin;


    public String expiredEventName;

    public Bundle expiredParams;


    public String triggerEventName;


    public String timedOutEventName;


    public Bundle triggerParams;


    public Bundle timedOutParams;

    public Object value;

    public long lastEventTime;
    public long triggerTimeout;

}
