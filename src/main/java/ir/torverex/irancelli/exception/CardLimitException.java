/*
 * Unchecked exception that carries only the message given to it.
 */
package ir.torverex.irancelli.exception;

public class CardLimitException extends RuntimeException {
    public CardLimitException(String message) {
        super(message);
    }
}
