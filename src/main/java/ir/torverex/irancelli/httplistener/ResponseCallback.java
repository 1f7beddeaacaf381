/*
 * Receives only the status of a reply below 400; everything else arrives as an ApiException.
 */
package ir.torverex.irancelli.httplistener;

import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.neterror.ApiException;

public interface ResponseCallback {
    void onResponse(HttpResponse response);

    void onFailure(ApiException exception);
}
