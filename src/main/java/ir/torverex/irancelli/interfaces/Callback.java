/*
 * An action with no arguments and no result, run through invoke.
 */
package ir.torverex.irancelli.interfaces;

public interface Callback {
    void invoke();
}
