package ir.torverex.irancelli.core;

import ir.torverex.irancelli.a2.c;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.errors.ServerException;
import ir.torverex.irancelli.gc.i;
import ir.torverex.irancelli.ub.c0;

import org.json.JSONObject;

/**
 * Turns the gateway's JSON reply into one value or one error on the emitter.
 */
class EasyChargeCallback implements c {
    final i emitter;

    EasyChargeCallback(i emitter) {
        this.emitter = emitter;
    }

    @Override
    public void a(ir.torverex.irancelli.y1.a error) {
        emitter.b(error);
    }

    @Override
    public void b(c0 response, JSONObject jsonObject) {
        try {
            String status = jsonObject.getString("status");
            // Any status other than the exact string "Success" is treated as a server-side failure
            // carrying the reply's errorMessage.
            if (status.equals("Success")) {
                String paymentUrl = jsonObject.getJSONObject("paymentInfo")
                        .getString("url");
                emitter.c(paymentUrl);
            } else {
                emitter.b(new ServerException(jsonObject.getString("errorMessage")));
                Logger.log("ChRWebService", jsonObject.toString(3));
            }
        } catch (Exception e) {
            emitter.b(new RuntimeException("Error in Json Contract returned from ChR WebService", e));
        }
    }
}
