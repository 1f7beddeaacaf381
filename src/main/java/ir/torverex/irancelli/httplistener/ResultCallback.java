package ir.torverex.irancelli.httplistener;

import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.neterror.ApiException;

/** The body is null when the reply had none or it didn't read as T. */
public interface ResultCallback<T> {
    /**
     * Called for statuses below 400 only; higher statuses go to onFailure.
     */
    void onResponse(HttpResponse response, T body);

    void onFailure(ApiException exception);
}
