/*
 * Singleton enum used as the sentinel value: its e() always returns true and its g() does nothing.
 */
package ir.torverex.irancelli.disposable;

import ir.torverex.irancelli.gc.k;

public enum EmptyDisposable implements k {
    INSTANCE;

    @Override
    public boolean e() {
        return true;
    }

    @Override
    public void g() {
    }
}
