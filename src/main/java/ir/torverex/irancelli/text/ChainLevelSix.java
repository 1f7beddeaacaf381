/*
 * Adds no members; StringNumbers extends it, so it is the top of this chain.
 */
package ir.torverex.irancelli.text;

class ChainLevelSix extends ChainLevelFive {
}
