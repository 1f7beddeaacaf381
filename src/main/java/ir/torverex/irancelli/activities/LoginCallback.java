/*
 * Adapts the JSON HTTP callback to a Single emitter: a 201 reply succeeds with the body's uuid and
 * ghabzToken fields, any other status fails with an ApiError holding that status, a missing or
 * mistyped field fails with the JSONException, and a transport failure passes its ApiException
 * through.
 */
package ir.torverex.irancelli.activities;

import ir.torverex.irancelli.netlistener.JsonCallback;
import io.reactivex.rxjava3.core.SingleEmitter;
import ir.torverex.irancelli.errors.ApiError;
import android.util.Pair;
import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.neterror.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback implements JsonCallback {
	final SingleEmitter<Pair<String, String>> emitter;

	LoginCallback(SingleEmitter<Pair<String, String>> emitter) {
		this.emitter = emitter;
	}

	@Override
	public void onResponse(HttpResponse response, JSONObject body) {
		try {
			if (response.getStatusCode() == 201) {
				emitter.onSuccess(new Pair<>(body.getString("uuid"), body.getString("ghabzToken")));
			} else {
				emitter.onError(new ApiError(response.getStatusCode()));
			}
		} catch (JSONException e) {
			emitter.onError(e);
		}
	}

	@Override
	public void onFailure(ApiException error) {
		emitter.onError(error);
	}
}
