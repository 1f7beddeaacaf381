/*
 * Closes a closeable, doing nothing for null; with no pending throwable a close failure
 * propagates, otherwise it is added as suppressed to that throwable.
 */
package ir.torverex.irancelli.util;

import java.io.Closeable;
import java.io.IOException;

import kotlin.ExceptionsKt;

public final class CloseablesKt {
	public static final void closeSuppressed(Closeable closeable, Throwable th) throws IOException {
		if (closeable != null) {
			if (th == null) {
				closeable.close();
				return;
			}
			try {
				closeable.close();
			} catch (Throwable th2) {
				ExceptionsKt.addSuppressed(th, th2);
			}
		}
	}
}
