package ir.torverex.irancelli.text;

/**
 * Declares nothing. It only links StringsCore into the chain.
 */
class StringsCommon extends StringsCore {
}
