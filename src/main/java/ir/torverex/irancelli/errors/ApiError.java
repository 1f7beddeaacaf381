package ir.torverex.irancelli.errors;

import ir.torverex.irancelli.neterror.ApiException;

/**
 * A reply whose status the caller doesn't accept, though the request itself succeeded.
 */
public class ApiError extends ApiException {
    public ApiError(int statusCode) {
        // Only the status code varies; the other arguments are the same for every ApiError.
        super(statusCode, null, "unexpectedStatus", null);
    }
}
