package ir.torverex.irancelli.interfaces;

/** Hands a value on. */
public interface Provider<T> {
    /**
     * It consumes a value handed to it rather than supplying one.
     */
    void accept(T value);
}
