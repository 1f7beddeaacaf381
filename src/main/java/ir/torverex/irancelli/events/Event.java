/*
 * Base for named events: the name is fixed at construction, while callback is public, mutable and
 * starts out null.
 */
package ir.torverex.irancelli.events;

public abstract class Event {
    public Runnable callback=null;
    protected final String eventName;
    public Event(String eventName) {
        this.eventName=eventName;
    }
    public final String getEventName() {
        return eventName;
    }
}
