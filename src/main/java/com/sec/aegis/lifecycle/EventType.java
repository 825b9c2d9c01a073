/*
 * Names the activity and fragment lifecycle transitions that are reported as analytics events.
 * Each constant carries the request-type string passed to the payload queue, and that string
 * matches the constant's own name.
 */
package com.sec.aegis.lifecycle;

public enum EventType {

    ACTIVITY_CREATE("ACTIVITY_CREATE"),
    ACTIVITY_START("ACTIVITY_START"),
    ACTIVITY_RESUME("ACTIVITY_RESUME"),
    ACTIVITY_PAUSE("ACTIVITY_PAUSE"),
    ACTIVITY_STOP("ACTIVITY_STOP"),
    ACTIVITY_DESTROY("ACTIVITY_DESTROY"),
    FRAGMENT_CREATE("FRAGMENT_CREATE"),
    FRAGMENT_ATTACH("FRAGMENT_ATTACH"),
    FRAGMENT_RESUME("FRAGMENT_RESUME"),
    FRAGMENT_PAUSE("FRAGMENT_PAUSE"),
    FRAGMENT_STOP("FRAGMENT_STOP"),
    FRAGMENT_DESTROY("FRAGMENT_DESTROY"),
    FRAGMENT_DETACH("FRAGMENT_DETACH");
    private String eventName;

    EventType(String name) {
        this.eventName = name;
    }

    public String getEventName() {
        return this.eventName;
    }
}
