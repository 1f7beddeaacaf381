/*
 * Holds one k in an atomic reference and uses EmptyDisposable.INSTANCE as a terminal sentinel.
 * Once g() swaps the sentinel in, e() returns true and setIfNotDisposed turns away every later
 * value, calling g() on it.
 */
package ir.torverex.irancelli.disposable;

import ir.torverex.irancelli.gc.k;

import java.util.concurrent.atomic.AtomicReference;

public final class DisposableRef
        extends AtomicReference<k>
        implements k {

    @Override
    public boolean e() {
        return get() == EmptyDisposable.INSTANCE;
    }

    @Override
    public void g() {
        k curr = get();
        if (curr != EmptyDisposable.INSTANCE) {
            // getAndSet makes the swap atomic, so if two threads both pass the check, only the one
            // that receives the earlier value calls g() on it, and only once.
            k old = getAndSet(EmptyDisposable.INSTANCE);
            if (old != null && old != EmptyDisposable.INSTANCE) {
                old.g();
            }
        }
    }

    // Stores subs unless already disposed; a subs arriving after disposal is disposed at once.
    public boolean setIfNotDisposed(k subs) {
        for (;;) {
            k old = get();
            if (old == EmptyDisposable.INSTANCE) {
                if (subs != null) {
                    subs.g();
                }
                return false;
            }
            // A failed compareAndSet means another thread changed the value, so the loop rereads
            // it and a concurrent g() is then seen as the sentinel; on success the earlier value
            // is replaced without g() being called on it.
            if (compareAndSet(old, subs)) {
                return true;
            }
        }
    }
}
