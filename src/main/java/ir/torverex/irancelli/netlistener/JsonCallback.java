/*
 * Gets the status and the body parsed as a JSON object; text that isn't one arrives in onFailure
 * as parseError.
 */
package ir.torverex.irancelli.netlistener;

import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.neterror.ApiException;

import org.json.JSONObject;

public interface JsonCallback {
    void onResponse(HttpResponse response, JSONObject body);

    void onFailure(ApiException error);
}
