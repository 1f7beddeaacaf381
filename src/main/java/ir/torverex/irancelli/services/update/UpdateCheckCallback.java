/*
 * Turns the update-check reply into a MaybeEmitter result: status 273 completes empty, meaning no
 * update, a parsed PackageInfo body is emitted as success, and a missing body or an ApiException
 * becomes an error. In UpdateHandler the empty case reaches blockingGet as null.
 */
package ir.torverex.irancelli.services.update;

import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.neterror.ApiException;
import ir.torverex.irancelli.httplistener.ResultCallback;
import io.reactivex.rxjava3.core.MaybeEmitter;

class UpdateCheckCallback implements ResultCallback<UpdateHandler.PackageInfo> {
    final UpdateHandler handler;
    final MaybeEmitter<UpdateHandler.PackageInfo> emitter;

    UpdateCheckCallback(UpdateHandler handler, MaybeEmitter<UpdateHandler.PackageInfo> emitter) {
        this.handler = handler;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(HttpResponse response, UpdateHandler.PackageInfo body) {
        // 273 is tested before the body, so it means no update whatever body comes with it.
        if (response.getStatusCode() == 273) {
            emitter.onComplete();
            return;
        }

        if (body != null) {
            emitter.onSuccess(body);
            return;
        }

        emitter.onError(new RuntimeException("Returned response of update checking from server has invalid format."));
    }

    @Override
    public void onFailure(ApiException exception) {
        emitter.onError(exception);
    }
}
