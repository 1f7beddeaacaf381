package ir.torverex.irancelli.callbacks;

/** Hands on the two parts of a result; T names what the result is about. */
public interface ResultCallback<T, A, B> {
    /**
     * T is not used by the method; it only tells apart callbacks whose parts are of the same
     * types.
     */
    void onResult(A first, B second);
}
