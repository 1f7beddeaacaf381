package ir.torverex.irancelli.http;

/** The status of a reply that reached the app. */
public class HttpResponse {
    /**
     * Only the status is kept; the headers and the body are not.
     */
    private final int statusCode;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
