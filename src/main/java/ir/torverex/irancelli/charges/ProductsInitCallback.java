/*
 * Completes the ChR server request's single: a 200 reply emits the body, any other status emits an
 * ApiError with that code, and a transport failure emits a RuntimeException wrapping the
 * ApiException.
 */
package ir.torverex.irancelli.charges;

import ir.torverex.irancelli.errors.ApiError;
import ir.torverex.irancelli.netcallback.HttpCallback;
import ir.torverex.irancelli.neterror.ApiException;
import io.reactivex.rxjava3.core.SingleEmitter;
import ir.torverex.irancelli.http.HttpResponse;

class ProductsInitCallback implements HttpCallback {
    /**
     * Supplied by requestChrServer; each callback method completes it once.
     */
    final SingleEmitter<String> emitter;

    @Override
    public void onError(ApiException e) {
        emitter.onError(new RuntimeException(e));
    }

    @Override
    public void onResponse(HttpResponse response, String content) {
        switch (response.getStatusCode()) {
            case 200: {
                emitter.onSuccess(content);
                break;
            }
            default: {
                emitter.onError(new ApiError(response.getStatusCode()));
            }
        }
    }

    ProductsInitCallback(SingleEmitter<String> emitter) {
        this.emitter = emitter;
    }
}
