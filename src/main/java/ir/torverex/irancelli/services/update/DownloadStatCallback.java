/*
 * Relays the result of the download-stat POST to an RxJava CompletableEmitter, so each response or
 * failure gives the subscriber one terminal event.
 */
package ir.torverex.irancelli.services.update;

import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.neterror.ApiException;
import ir.torverex.irancelli.httplistener.ResponseCallback;
import io.reactivex.rxjava3.core.CompletableEmitter;

class DownloadStatCallback implements ResponseCallback {
    final UpdateHandler handler;
    final CompletableEmitter completable;

    DownloadStatCallback(UpdateHandler handler, CompletableEmitter completable) {
        this.handler = handler;
        this.completable = completable;
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Only status 200 completes the emitter and the body is never read; any other status
        // becomes an error, just as a transport ApiException in onFailure does.
        if (response.getStatusCode() == 200) {
            completable.onComplete();
            return;
        }

        completable.onError(new RuntimeException("Returned response from server when sending download-stat has invalid format."));
    }

    @Override
    public void onFailure(ApiException exception) {
        completable.onError(exception);
    }
}
