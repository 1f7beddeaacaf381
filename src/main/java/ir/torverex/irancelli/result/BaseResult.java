/*
 * Concrete result types built on ParcelableResult, each carrying a type, its own fields and a byte
 * kind code. A class that adds fields writes them after its parent's in writeToParcel, and its
 * Parcel constructor reads them back in that same order, so the two must change together. Kind
 * codes are 1 range, 2 detailed, 3 value, 5 coded error, -1 error, -2 cancelled, -3 flagged and -4
 * suspended. The two tagged classes inherit their parent's code.
 */
package ir.torverex.irancelli.result;

import android.os.Parcel;

@SuppressWarnings("WeakerAccess")
public abstract class BaseResult extends ParcelableResult {

  BaseResult(int type) {
    super(type);
    // Set only on direct construction; results rebuilt from a Parcel keep whatever the parent's
    // Parcel constructor sets.
    largeValues = false;
  }

  BaseResult(Parcel in) {
    super(in);
  }

  // values of this family fit in an int, so the long getters delegate to the int ones
  @Override
  public long getPrimaryValueLong() {
    return getPrimaryValue();
  }

  @Override
  public long getSecondaryValueLong() {
    return getSecondaryValue();
  }

  public static class RangeResult extends BaseResult {
    private final int primary;
    private final int secondary;

    /**
     * Copy constructor used by SuspendedResult.convert to build a plain range result with the same
     * type and values.
     */
    RangeResult(RangeResult other) {
      this(other.getType(), other.getPrimaryValue(), other.getSecondaryValue());
    }

    RangeResult(int type, int primary, int secondary) {
      super(type);
      this.primary = primary;
      this.secondary = secondary;
    }

    /**
     * Reads primary and then secondary, matching writeToParcel; SuspendedResult reuses this
     * layout.
     */
    RangeResult(Parcel in) {
      super(in);
      primary = in.readInt();
      secondary = in.readInt();
    }

    @Override
    public byte getKind() {
      return 1;
    }

    @Override
    public int getPrimaryValue() {
      return primary;
    }

    @Override
    public int getSecondaryValue() {
      return secondary;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(primary);
      dest.writeInt(secondary);
    }
  }

  public static class DetailedResult extends BaseResult {

    private final boolean flag;
    private final int count;
    private final String first;
    private final String second;

    DetailedResult(int type, boolean flag, int count, String first, String second) {
      super(type);
      this.flag = flag;
      this.count = count;
      this.first = first;
      this.second = second;
    }

    DetailedResult(Parcel in) {
      super(in);
      // The flag travels as a byte, 1 or 0, and any non-zero byte reads back as true.
      flag = in.readByte() != 0;
      count = in.readInt();
      first = in.readString();
      second = in.readString();
    }

    @Override
    public String getFirst() {
      return first;
    }

    @Override
    public String getSecond() {
      return second;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * The count is exposed as the secondary value.
     */
    @Override
    public int getSecondaryValue() {
      return count;
    }

    @Override
    public byte getKind() {
      return 2;
    }

    @Override
    public boolean hasFlag() {
      return flag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeByte((byte) (flag ? 1 : 0));
      dest.writeInt(count);
      dest.writeString(first);
      dest.writeString(second);
    }
  }

  public static class TaggedFlaggedResult extends FlaggedResult implements Tagged {

    /**
     * The third argument becomes the parent's count, so getSecondaryValue returns it.
     */
    TaggedFlaggedResult(int type, boolean flag, int data) {
      super(type, flag, data);
    }

  }

  public static class CodedErrorResult extends ErrorResult {

    private final int extraCode;

    CodedErrorResult(int type, int errorCode, Throwable cause, int extraCode) {
      super(type, errorCode, cause);
      this.extraCode = extraCode;
    }

    /**
     * The parent reads errorCode and cause first, and extraCode follows, in the order
     * writeToParcel writes them.
     */
    CodedErrorResult(Parcel in) {
      super(in);
      this.extraCode = in.readInt();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public byte getKind() {
      return 5;
    }

    @Override
    public int getExtraCode() {
      return extraCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(extraCode);
    }
  }

  public static class ValueResult extends BaseResult {

    private final int value;

    ValueResult(int type, int value) {
      super(type);
      this.value = value;
    }

    ValueResult(Parcel in) {
      super(in);
      value = in.readInt();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public int getPrimaryValue() {
      return value;
    }

    @Override
    public byte getKind() {
      return 3;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(value);
    }
  }

  public static class TaggedSuspendedResult extends SuspendedResult implements Tagged {

    TaggedSuspendedResult(int type, int primary, int secondary) {
      super(type, primary, secondary);
    }

  }

  public static class ErrorResult extends BaseResult {

    private final int errorCode;
    private final Throwable cause;

    ErrorResult(int type, int errorCode, Throwable cause) {
      super(type);
      this.errorCode = errorCode;
      this.cause = cause;
    }

    ErrorResult(Parcel in) {
      super(in);
      errorCode = in.readInt();
      // The cause travels through Java serialization, so what it holds must be serializable for
      // the write and read to work.
      cause = (Throwable) in.readSerializable();
    }

    @Override
    public byte getKind() {
      return -1;
    }

    /**
     * The error code doubles as the primary value, so the inherited long getter returns it as
     * well.
     */
    @Override
    public int getPrimaryValue() {
      return errorCode;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(errorCode);
      dest.writeSerializable(cause);
    }

    @Override
    public Throwable getCause() {
      return cause;
    }
  }

  public static class FlaggedResult extends BaseResult {

    private final boolean flag;
    private final int count;

    FlaggedResult(int type, boolean flag, int count) {
      super(type);
      this.flag = flag;
      this.count = count;
    }

    FlaggedResult(Parcel in) {
      super(in);
      flag = in.readByte() != 0;
      count = in.readInt();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public int getSecondaryValue() {
      return count;
    }

    @Override
    public byte getKind() {
      return -3;
    }

    @Override
    public boolean isFlag() {
      return flag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeByte((byte) (flag ? 1 : 0));
      dest.writeInt(count);
    }
  }

  /**
   * Writes the same fields as RangeResult; only the kind code differs.
   */
  public static class CancelledResult extends RangeResult {

    CancelledResult(int type, int primary, int secondary) {
      super(type, primary, secondary);
    }

    @Override
    public byte getKind() {
      return -2;
    }
  }

  public static class SuspendedResult extends RangeResult implements Convertible {

    SuspendedResult(int type, int primary, int secondary) {
      super(type, primary, secondary);
    }

    SuspendedResult(Parcel in) {
      super(in);
    }

    @Override
    public byte getKind() {
      return -4;
    }

    /**
     * Returns a plain RangeResult copy, so the kind changes from -4 to 1 while type, primary and
     * secondary stay the same.
     */
    @Override
    public ParcelableResult convert() {
      return new RangeResult(this);
    }
  }
}
