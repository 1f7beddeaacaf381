/*
 * Each instance collects one request in OkHttp builders: the constructor fixes method and address,
 * the chained setters add headers, query, form or JSON, and build() puts address and body into the
 * Request.Builder. build() must therefore run before sending, as OkHttp rejects a request with no
 * URL. Every callback variant is wrapped in a Reply and handed to send, which owns transport,
 * retries and the status split, while the client and the mapper are static and shared by all
 * requests.
 */
package ir.torverex.irancelli.net;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import ir.torverex.irancelli.http.HttpResponse;
import ir.torverex.irancelli.httplistener.ResponseCallback;
import ir.torverex.irancelli.httplistener.ResultCallback;
import ir.torverex.irancelli.netcallback.HttpCallback;
import ir.torverex.irancelli.neterror.ApiException;
import ir.torverex.irancelli.netlistener.JsonCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP requests, built in steps and sent in the background. A reply with a status below
 * 400 goes to the callback's response method; a status of 400 or more and a request that fails
 * go to its failure method as an ApiException.
 *
 * The system property irancelli.server (e.g. http://127.0.0.1:8080) sends every request to that
 * server instead of the host in its address, keeping the path and query.
 */
public class HttpRequest {
    /**
     * Set by initialize, or created by send on first use while still null; every later request
     * then shares this one client.
     */
    private static OkHttpClient client;
    private static ObjectMapper objectMapper = new ObjectMapper();

    private final String method;
    private final HttpUrl.Builder url;
    private final Request.Builder request = new Request.Builder();
    private FormBody.Builder form;
    private JSONObject json;
    private int attempts = 1;

    private HttpRequest(String method, String url) {
        this.method = method;
        // The server property is read once, here; HttpUrl.get throws IllegalArgumentException for
        // a string it can't parse as an HTTP or HTTPS address.
        this.url = serverUrl(url).newBuilder();
    }

    public static void initialize(Context context, OkHttpClient httpClient) {
        client = httpClient;
    }

    public static void setObjectMapper(ObjectMapper mapper) {
        objectMapper = mapper;
    }

    public static HttpRequest get(String url) {
        return new HttpRequest("GET", url);
    }

    public static HttpRequest post(String url) {
        return new HttpRequest("POST", url);
    }

    private static HttpUrl serverUrl(String url) {
        HttpUrl address = HttpUrl.get(url);
        String server = System.getProperty("irancelli.server");
        if (server == null || server.isEmpty())
            return address;
        HttpUrl base = HttpUrl.get(server);
        // A server naming http and a host but no port gives port 80, because port() falls back to
        // the scheme's default.
        return address.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public HttpRequest header(String name, String value) {
        request.header(name, value);
        return this;
    }

    public HttpRequest addQuery(String name, String value) {
        url.addQueryParameter(name, value);
        return this;
    }

    public HttpRequest addForm(String name, String value) {
        if (form == null)
            form = new FormBody.Builder();
        form.add(name, value);
        return this;
    }

    public HttpRequest jsonBody(JSONObject body) {
        json = body;
        return this;
    }

    /**
     * OkHttp requires a body for POST and forbids one for GET, so a bare POST gets an empty body,
     * and a GET with JSON or form makes method() throw IllegalArgumentException.
     */
    public HttpRequest build() {
        RequestBody body = null;
        if (json != null)
            body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString());
        else if (form != null)
            body = form.build();
        else if (method.equals("POST"))
            body = RequestBody.create(null, new byte[0]);
        request.url(url.build()).method(method, body);
        return this;
    }

    /** A request that can't reach the server is tried twice more. */
    public HttpRequest withRetry() {
        // The first try plus two more; replies with an error status are never retried, only
        // failures to connect or to read the body.
        attempts = 3;
        return this;
    }

    public HttpRequest execute() {
        return this;
    }

    public void enqueue(JsonCallback callback) {
        send(new Reply() {
            void onReply(int status, String text) {
                try {
                    // An empty body, a JSON array or any other non-object text makes JSONObject
                    // throw, reported as parseError with status 0 and the text kept.
                    callback.onResponse(new HttpResponse(status), new JSONObject(text));
                } catch (JSONException e) {
                    callback.onFailure(new ApiException(0, text, "parseError", e));
                }
            }

            void onFailure(ApiException e) {
                callback.onFailure(e);
            }
        });
    }

    public void enqueue(HttpCallback callback) {
        send(new Reply() {
            void onReply(int status, String text) {
                callback.onResponse(new HttpResponse(status), text);
            }

            void onFailure(ApiException e) {
                callback.onError(e);
            }
        });
    }

    public <T> void execute(Class<T> type, ResultCallback<T> callback) {
        send(new Reply() {
            void onReply(int status, String text) {
                // Jackson's parse errors are IOExceptions, so text that doesn't fit T leaves the
                // body null while the status is still delivered.
                T body = null;
                try {
                    if (!text.isEmpty())
                        body = objectMapper.readValue(text, type);
                } catch (IOException ignored) {
                }
                callback.onResponse(new HttpResponse(status), body);
            }

            void onFailure(ApiException e) {
                callback.onFailure(e);
            }
        });
    }

    public void execute(ResponseCallback callback) {
        send(new Reply() {
            void onReply(int status, String text) {
                callback.onResponse(new HttpResponse(status));
            }

            void onFailure(ApiException e) {
                callback.onFailure(e);
            }
        });
    }

    private abstract static class Reply {
        abstract void onReply(int status, String text);

        abstract void onFailure(ApiException e);
    }

    private void send(Reply reply) {
        OkHttpClient http = client != null ? client : (client = new OkHttpClient());
        // OkHttp runs the call and these callbacks on its own background threads, so every
        // callback here runs off the Android main thread.
        http.newCall(request.build()).enqueue(new Callback() {
            // Counted per send from attempts at that moment: with withRetry, failures see 2, then
            // 1, then 0, so the third failure is delivered.
            int attemptsLeft = attempts - 1;

            @Override
            public void onFailure(Call call, IOException e) {
                // A Call can run only once, so the retry uses a clone; it reuses this listener,
                // sharing attemptsLeft across tries.
                if (attemptsLeft-- > 0)
                    call.clone().enqueue(this);
                else
                    reply.onFailure(new ApiException(0, null, "connectionError", e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody body = response.body()) {
                    text = body != null ? body.string() : "";
                } catch (IOException e) {
                    // A body that can't be read counts as a connection failure, so it is retried
                    // like one and ends as connectionError with status 0.
                    onFailure(call, e);
                    return;
                }
                // Statuses of 400 and up become responseFromServerError with the code and text;
                // anything lower, such as 204 with empty text, goes to onReply.
                if (response.code() >= 400)
                    reply.onFailure(new ApiException(response.code(), text, "responseFromServerError", null));
                else
                    reply.onReply(response.code(), text);
            }
        });
    }
}
