package ir.torverex.irancelli.functions;

/** An action that takes two arguments. */
public interface ActionHandler<A, B> {
    /**
     * This is its only abstract method, so a lambda can implement it.
     */
    void invoke(A a, B b);
}
