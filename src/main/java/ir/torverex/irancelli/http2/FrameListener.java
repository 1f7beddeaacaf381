/*
 * Defines callbacks that hand HTTP/2 stream events to a consumer: incoming data, pushed requests,
 * header blocks and stream resets. They use okhttp's Header and ErrorCode types and okio's
 * BufferedSource.
 */
package ir.torverex.irancelli.http2;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okio.BufferedSource;

import java.io.IOException;
import java.util.List;

/** Receives stream events; {@link #DEFAULT} accepts everything and skips incoming data. */
public interface FrameListener {
   /**
    * length is the number of bytes of this event available in source; the DEFAULT implementation
    * skips exactly that many.
    */
   boolean onData(int streamId, BufferedSource source, int length,boolean last) throws IOException;
   boolean onRequest(int promisedStreamId,List<Header> headerBlock,boolean last);
   boolean onHeaders(int stream,List<Header> headerBlock);
   void onRstStream(int stream,ErrorCode errorCode);

   /**
    * Every boolean callback here returns true and the reset callback does nothing, so DEFAULT
    * accepts every event without keeping any data.
    */
   FrameListener DEFAULT=new FrameListener(){
         @Override public boolean onData(int streamId, BufferedSource source, int length, boolean inFinished) throws IOException {
            source.skip(length);
            return true;
         }
         @Override public boolean onHeaders(int streamId, List<Header> headerBlock) {return true;}
         @Override public boolean onRequest(int streamId, List<Header> headerBlock, boolean inFinished) {return true;}
         @Override public void onRstStream(int streamId, ErrorCode errorCode) {}
   };
}
