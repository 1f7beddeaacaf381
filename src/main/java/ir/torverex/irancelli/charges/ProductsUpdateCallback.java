package ir.torverex.irancelli.charges;

import ir.torverex.irancelli.netcallback.HttpCallback;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.neterror.ApiException;
import io.reactivex.rxjava3.core.SingleEmitter;
import ir.torverex.irancelli.http.HttpResponse;

/**
 * Every outcome is answered. A null value means "no usable data"; RxJava refuses it, so it arrives
 * as an error that the repository reads as an empty answer and then asks the ChR server.
 */
class ProductsUpdateCallback implements HttpCallback {
    final SingleEmitter<String> emitter;

    @Override
    public void onError(ApiException e) {
        emitter.onSuccess(null);
    }

    @Override
    public void onResponse(HttpResponse response, String content) {
        switch (response.getStatusCode()) {
            case 273: // no update is delivered
                emitter.onSuccess(null);
                return;
            case 200:
                // An empty 200 body is treated like "no update" rather than handed to the parser.
                if (content == null || content.isEmpty()) {
                    Logger.logWarning("ChRProductRepository", "Connection to irancelli server to get chR products update has 200 status code but returned json string is either empty or null.");
                    emitter.onSuccess(null);
                } else
                    emitter.onSuccess(content);
                return;
            default:
                Logger.logWarning("ChRProductRepository", "Connection to irancelli server to get chR products update has unknown status code.");
                emitter.onSuccess(null);
        }
    }

    ProductsUpdateCallback(SingleEmitter<String> emitter) {
        this.emitter = emitter;
    }
}
