/*
 * Adds no members; it only links ChainLevelFour to ChainLevelSix in this inheritance chain.
 */
package ir.torverex.irancelli.text;

class ChainLevelFive extends ChainLevelFour {
}
