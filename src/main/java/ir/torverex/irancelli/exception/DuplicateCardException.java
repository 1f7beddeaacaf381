/*
 * Unchecked exception that carries only the message given to it.
 */
package ir.torverex.irancelli.exception;

public class DuplicateCardException extends RuntimeException {
    public DuplicateCardException(String message) {
        super(message);
    }
}
