/*
 * Gets status and raw text of replies below 400; every other outcome goes to onError.
 */
package ir.torverex.irancelli.netcallback;

import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.neterror.ApiException;

public interface HttpCallback {
    void onResponse(HttpResponse response, String content);

    void onError(ApiException e);
}
