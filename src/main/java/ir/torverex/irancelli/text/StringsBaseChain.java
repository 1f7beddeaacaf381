package ir.torverex.irancelli.text;

/**
 * Declares nothing. StringExtensions reaches the helpers through it.
 */
class StringsBaseChain extends StringsCommon {
}
