/*
 * Empty class with no members; ChainLevelOne extends it directly.
 */
package ir.torverex.irancelli.text;

class BaseChain {
}
