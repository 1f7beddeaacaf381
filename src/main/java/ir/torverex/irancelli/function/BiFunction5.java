package ir.torverex.irancelli.function;

/** A function of five arguments; R is the result type. */
public interface BiFunction5<R, A, B, C, D, E> {
    /**
     * The result type comes first among the type parameters, before the argument types.
     */
    R apply(A a, B b, C c, D d, E e);
}
