package ir.torverex.irancelli.core;

// Empty class without any members.
public final class UnusedHolderB {
}
