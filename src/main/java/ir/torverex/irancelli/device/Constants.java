/*
 * Declares an empty final class with no fields or methods.
 */
package ir.torverex.irancelli.device;

public final class Constants {
}
