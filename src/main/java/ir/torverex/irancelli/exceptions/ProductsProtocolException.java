package ir.torverex.irancelli.exceptions;

/** The products data doesn't follow the expected format. */
public class ProductsProtocolException extends RuntimeException {
    public ProductsProtocolException(String message) {
        super(message);
    }

    /**
     * Keeps the error that caused the format failure as the cause.
     */
    public ProductsProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
