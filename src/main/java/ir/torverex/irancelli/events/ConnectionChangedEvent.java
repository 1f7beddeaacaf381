/*
 * An event reporting a change in a service connection, carrying one of three ConnectionState
 * values and the service's class.
 */
package ir.torverex.irancelli.events;

public class ConnectionChangedEvent extends Event {
    public enum ConnectionState {
        connected,
        disconnected,
        lost
    }

    private final ConnectionState state;
    private final Class<?> serviceClass;
    public ConnectionChangedEvent(ConnectionState state,Class<?> serviceClass) {
        // Every instance shares this name, so a listener matching by name sees all three states.
        super("event.service.connect.changed");
        this.state = state;
        this.serviceClass = serviceClass;
    }

    public ConnectionState getState() {
        return state;
    }
}
