package ir.torverex.irancelli.ui;

// The screen edge a view slides in from or out to.
public enum Direction {
    /**
     * valueOf needs the exact capitalized spelling, such as Left.
     */
    Left,
    Right,
    Top,
    Bottom
}
