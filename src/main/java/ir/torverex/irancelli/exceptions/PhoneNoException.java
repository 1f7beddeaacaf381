/*
 * Unchecked exception that carries only the message given to it.
 */
package ir.torverex.irancelli.exceptions;

public class PhoneNoException extends RuntimeException {
    public PhoneNoException(String message) {
        super(message);
    }
}
