package ir.torverex.irancelli.ui;

// Told by the menu animations when a transition between menu screens starts and which screen it reached.
public interface MenuCallback {
    void onTransitionStart();

    /**
     * Receives the screen the transition reached.
     */
    void onTransitionEnd(MenuScreen menuScreen);
}
