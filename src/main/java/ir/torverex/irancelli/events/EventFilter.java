/*
 * Subclasses decide for each event whether it matches, through matches(Event).
 */
package ir.torverex.irancelli.events;

public abstract class EventFilter {
    public abstract boolean matches(Event event);
}
