/*
 * Signals a reset stream, carrying okhttp's ErrorCode both in the message text and as a public
 * field.
 */
package ir.torverex.irancelli.http2;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

/** Thrown when a stream was reset. */
public final class StreamResetException extends IOException {
   public final ErrorCode errorCode;
    public StreamResetException(ErrorCode errorCode) {
      super("stream was reset: "+errorCode);
      this.errorCode=errorCode;
   }
}
