package ir.torverex.irancelli.function;

/** A function of three arguments; R is the result type. */
public interface BiFunction3<R, A, B, C> {
    /**
     * The result type comes first among the type parameters, before the argument types.
     */
    R apply(A a, B b, C c);
}
