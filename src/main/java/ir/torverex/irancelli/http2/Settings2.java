/*
 * Stores up to ten integer settings indexed by id. A bitmask records which ids were set, so
 * getters can fall back to defaults for unset ones. set ignores ids outside 0 to 9, and merge
 * copies only the other object's set entries. clear resets both the mask and the values.
 */
package ir.torverex.irancelli.http2;

import java.util.Arrays;

/** Setting values by id, with a bit in {@code flags} for every id that has been set. */
public final class Settings2 {
   static final int HEADER_TABLE_SIZE=1;
   static final int MAX_CONCURRENT_STREAMS=4;
   static final int INITIAL_WINDOW_SIZE=7;
   static final int MAX_FRAME_SIZE=5;
   private static final int COUNT=10;

   private int flags;
   private final int[] values=new int[COUNT];

    void clear() {
      flags=0;
      Arrays.fill(values, 0);
   }
    void merge(Settings2 other) {
      for (int i=0; i<COUNT; i++) if (other.isSet(i)) set(i, other.getValue(i));
   }
    /**
     * Example: set(4, 100) turns on bit 16 in flags and stores 100. set(12, 5) changes nothing,
     * and this object is returned either way for chaining.
     */
    Settings2 set(int id, int value) {
      if (id>= 0 && id<values.length) {// Discard unknown settings.
         flags|=1<<id;
         values[id]=value;
      } return this;
   }
    /**
     * Does not consult flags: an unset id returns 0, and an id outside 0 to 9 throws.
     */
    int getValue(int id) {return values[id];}

   int getHeaderTableSize() {
      return (flags&(1<<HEADER_TABLE_SIZE))!=0 ? values[HEADER_TABLE_SIZE]: -1;
   }
    int getInitialWindowSize() {
      // An unset initial window size reads as 65535, while an unset header table size reads as -1.
      return (flags&(1<<INITIAL_WINDOW_SIZE))!=0 ? values[INITIAL_WINDOW_SIZE]: 65535;
   }
    int getMaxFrameSize(int defaultValue) {
      return (flags&(1<<MAX_FRAME_SIZE))!=0 ? values[MAX_FRAME_SIZE]: defaultValue;
   }

   int getMaxConcurrentStreams(int defaultValue) {
      return (flags&(1<<MAX_CONCURRENT_STREAMS))!=0 ? values[MAX_CONCURRENT_STREAMS]: defaultValue;
   }
    boolean isSet(int id) {return (flags&(1<<id))!=0;}
    /**
     * Counts the ids that have been set; for example, ids 1 and 4 set gives flags 18 and size 2.
     */
    int size(){return Integer.bitCount(flags);}
}
