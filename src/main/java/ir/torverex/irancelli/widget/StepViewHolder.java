package ir.torverex.irancelli.widget;

/**
 * Three values kept together, such as the header, body and arrow of one accordion step.
 */
public class StepViewHolder<A, B, C> {
    /**
     * The three references are set once, in the constructor, and never change.
     */
    public final A first;
    public final B second;
    public final C third;

    public StepViewHolder(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
