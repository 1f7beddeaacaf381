package ir.torverex.irancelli.neterror;

/**
 * A failed HTTP request. The status code is 0 when no reply came (connection or parse errors);
 * otherwise it is the reply's status and the body is the reply's text.
 */
public class ApiException extends Exception {
    private final int statusCode;
    private final String body;
    private final String detail;

    public ApiException(int statusCode, String body, String detail, Throwable cause) {
        // For example, responseFromServerError with status 404 gives the message
        // "responseFromServerError (404)". A status of 0 adds nothing to the message.
        super(detail + (statusCode != 0 ? " (" + statusCode + ")" : ""), cause);
        this.statusCode = statusCode;
        this.body = body;
        this.detail = detail;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null for connection errors. For parse errors it holds the text that didn't parse.
     */
    public String getBody() {
        return body;
    }

    /** connectionError, parseError, responseFromServerError or unexpectedStatus. */
    public String getDetail() {
        return detail;
    }
}
