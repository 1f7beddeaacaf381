/*
 * Receives the reply to an EasyCharge request and completes the waiting Single. A "Success" status
 * yields the payment URL; any other status or a malformed reply yields an error.
 */
package ir.torverex.irancelli.core;

import io.reactivex.rxjava3.core.SingleEmitter;

import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.errors.ServerException;
import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.neterror.ApiException;
import ir.torverex.irancelli.netlistener.JsonCallback;

import org.json.JSONObject;

class EasyChargeCallback implements JsonCallback {
    final SingleEmitter<String> emitter;

    EasyChargeCallback(SingleEmitter<String> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onFailure(ApiException error) {
        emitter.onError(error);
    }

    @Override
    public void onResponse(HttpResponse response, JSONObject jsonObject) {
        try {
            // A status other than "Success" becomes a ServerException carrying the reply's
            // errorMessage, and the reply is then logged with an indent of 3. A missing key makes
            // getString or getJSONObject throw JSONException, which the catch below wraps.
            String status = jsonObject.getString("status");
            if (status.equals("Success")) {
                String paymentUrl = jsonObject.getJSONObject("paymentInfo")
                        .getString("url");
                emitter.onSuccess(paymentUrl);
            } else {
                emitter.onError(new ServerException(jsonObject.getString("errorMessage")));
                Logger.logInfo("ChRWebService", jsonObject.toString(3));
            }
        } catch (Exception e) {
            emitter.onError(new RuntimeException("Error in Json Contract returned from ChR WebService", e));
        }
    }
}
