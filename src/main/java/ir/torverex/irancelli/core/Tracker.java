/*
 * Declares status, refresh, message and settings access for an implementing tracker.
 */
package ir.torverex.irancelli.core;

public interface Tracker {
    UssdCharge getStatus();

    void refresh();

    void setMessage(String message);

    SimpleFormTheme getSettings();
}
