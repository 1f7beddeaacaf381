/*
 * Turns an asynchronous Streams into a blocking call. get narrows the source with last() and
 * subscribes to it, then waits on a one-count latch until the stream completes or fails. After
 * that it rethrows the reported error or returns the item it stored.
 */
package ir.torverex.irancelli.blocking;

import ir.torverex.irancelli.error.ErrorUtils;
import ir.torverex.irancelli.stream.StreamSubscriber;
import ir.torverex.irancelli.stream.Streams;
import ir.torverex.irancelli.sync.LatchUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Blocks until a {@link Streams} completes and returns its last item,
 * rethrowing any error it reported.
 */
public final class BlockingGet<T> {
	final static Object NOT_SET = new Object();
	final static Object LOADING = new Object();
	final static Object FAILED = new Object();
	private final Streams<? extends T> source;

	private BlockingGet(Streams<? extends T> source){
		this.source = source;
	}

	/**
	 * onNext overwrites valueRef on each item, so only the latest one survives. The latch is
	 * released only by onCompleted or onError. A stream that completes without items yields null.
	 */
	private T await(Streams<? extends T> source){
		AtomicReference<T> valueRef = new AtomicReference<>();
		AtomicReference<Throwable> errorRef = new AtomicReference<>();
		CountDownLatch cdl = new CountDownLatch(1);
		LatchUtils.await(cdl, source.subscribe(new StreamSubscriber<T>(){
			@Override
			public void onCompleted(){
				cdl.countDown();
			}

			@Override
			public void onError(Throwable e){
				errorRef.set(e);
				cdl.countDown();
			}

			@Override
			public void onNext(T t){
				valueRef.set(t);
			}
		}));
		// The error is checked before the value, so a failure wins even when items arrived before
		// it.
		if(errorRef.get() != null){
			ErrorUtils.propagate(errorRef.get());
		}
		return valueRef.get();
	}

	public static <T> BlockingGet<T> wrap(Streams<? extends T> source){
		return new BlockingGet<>(source);
	}

	public T get(){
		Streams<? extends T> last = source.last();
		return await(last);
	}
}
