/*
 * Final class with no fields, constructors or methods declared.
 */
package ir.torverex.irancelli.ui;

public final class Empty {
}
