package ir.torverex.irancelli.config;

import android.content.Intent;

import ir.torverex.irancelli.core.TimedCallbackActivity;

import java.util.HashMap;

/**
 * Routes an activity's results to the request registered for their request code. A code has one
 * request at a time: registering it again replaces the earlier one.
 */
public class ActivityResultHandler {

    /** What to do with the result of one request code. */
    public static class ResultRequest {
        public interface OnResult {
            /**
             * resultCode is boxed but never null when handleActivityResult passes it on.
             */
            void onResult(TimedCallbackActivity activity, Integer resultCode, Intent data);
        }

        private final int requestCode;
        private final OnResult onResult;

        public ResultRequest(int requestCode, OnResult onResult) {
            this.requestCode = requestCode;
            this.onResult = onResult;
        }
    }

    private final TimedCallbackActivity activity;
    private final HashMap<Integer, ResultRequest> requests = new HashMap<>();

    public ActivityResultHandler(TimedCallbackActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so registrations can be chained.
     */
    public ActivityResultHandler register(ResultRequest... resultRequests) {
        for (ResultRequest request : resultRequests)
            requests.put(request.requestCode, request);
        return this;
    }

    /** Returns false when no request is registered for the code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        ResultRequest request = requests.get(requestCode);
        if (request == null)
            return false;
        // The callback gets the activity given at construction, whichever code path started the
        // request.
        request.onResult.onResult(activity, resultCode, data);
        return true;
    }
}
