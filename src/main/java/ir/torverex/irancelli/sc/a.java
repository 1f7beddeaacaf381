/*
 * Turns a callback-style source into a blocking call: b() registers a listener whose c stores the
 * value and whose b stores the throwable, each releasing a one-count latch, and passes that latch
 * and what m returns to b.a before reading the outcome.
 */
package ir.torverex.irancelli.sc;

import ir.torverex.irancelli.gc.h;
import ir.torverex.irancelli.gc.i;
import ir.torverex.irancelli.nc.b;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class a<T> {
    private final h<? extends T> source;

    private a(h<? extends T> source) {
        this.source = source;
    }

    public T b() {
        AtomicReference<T> resultRef = new AtomicReference<>();
        AtomicReference<Throwable> errorRef = new AtomicReference<>();
        CountDownLatch cdl = new CountDownLatch(1);

        // Blocks until the source delivers either a value or an error.
        b.a(cdl, source.m(new i<T>() {
            @Override
            public void c(T value) {
                resultRef.set(value);
                cdl.countDown();
            }

            @Override
            public void b(Throwable e) {
                errorRef.set(e);
                cdl.countDown();
            }
        }));
        // A recorded throwable wins over any stored value and is thrown as whatever hc.b.c returns
        // for it; otherwise the stored value is returned.
        Throwable errorFromRef = errorRef.get();
        if (errorFromRef != null) {
            throw ir.torverex.irancelli.hc.b.c(errorFromRef);
        }
        return resultRef.get();
    }

    public static <T> a<T> a(h<? extends T> single) {
        return new a<>(single);
    }
}
