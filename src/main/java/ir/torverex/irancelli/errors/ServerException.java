package ir.torverex.irancelli.errors;

/**
 * The server answered, but with an error whose message can be shown to the user.
 */
public class ServerException extends RuntimeException {
    public ServerException(String message) {
        // Unchecked, so it passes through callbacks without being declared.
        super(message);
    }
}
