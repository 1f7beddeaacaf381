/*
 * Turns every HTTP response delivered to onResponse into a successful (status, user error code)
 * pair, e.g. 201 gives (201, -1) and 270 with a body statusCode of 3 gives (270, 3); a missing
 * statusCode field or a transport ApiException fails the emitter instead.
 */
package ir.torverex.irancelli.activities;

import ir.torverex.irancelli.netlistener.JsonCallback;
import io.reactivex.rxjava3.core.SingleEmitter;
import android.util.Pair;
import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.neterror.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

class OtpCallback implements JsonCallback {
	final SingleEmitter<Pair<Integer, Integer>> emitter;

	OtpCallback(SingleEmitter<Pair<Integer, Integer>> emitter) {
		this.emitter = emitter;
	}

	@Override
	public void onResponse(HttpResponse response, JSONObject body) {
		try {
			// Status 270 carries a user error code in the body
			int error = response.getStatusCode() == 270 ? body.getInt("statusCode") : -1;
			emitter.onSuccess(new Pair<>(response.getStatusCode(), error));
		} catch (JSONException e) {
			emitter.onError(e);
		}
	}

	@Override
	public void onFailure(ApiException error) {
		emitter.onError(error);
	}
}
