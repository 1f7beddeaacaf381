/*
 * Starts online payments for charges, internet packs and bills. Every public entry point goes
 * through startCharge, which sends a JSON request on the io scheduler via sendRequest.
 * EasyChargeCallback turns the reply into a payment URL or an error, and the URL is then opened in
 * a browser on the main thread. charge maps a ChargeOrder onto the charge-card or direct-charge
 * path, using buildCode or planFor to derive the product code or operator plan.
 */
package ir.torverex.irancelli.core;

import android.content.Context;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.net.HttpRequest;

import java.nio.channels.NotYetConnectedException;

import org.json.JSONObject;

public class EasyCharge {
    /**
     * Each service carries the redirect URL placed in the request body and the service name
     * appended to the endpoint path. For example, DirectCharge posts to .../EasyCharge/topup.
     */
    public enum ChargeType {
        InternetPack("xhd://chr-internet.charge-app.example", "internetRecharge"),
        DirectCharge("xhd://chr-direct.charge-app.example", "topup"),
        ChargeCard("xhd://chr-cc.charge-app.example", "BuyProduct"),
        Bill("xhd://chr-bill.charge-app.example", "bill");
        private final String
                redirectUrl,
                serviceName;

        ChargeType(String redirectUrl, String serviceName) {
            this.redirectUrl = redirectUrl;
            this.serviceName = serviceName;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public String getServiceName() {
            return serviceName;
        }
    }

    /**
     * A plan's code is sent as the "type" field of a direct-charge request. Each plan also records
     * the operator and charge type it matches, but planFor selects plans with a switch rather than
     * reading these fields.
     */
    public enum OperatorPlan {
        Irancell_Direct("MTN", Operator2.Irancell, ChargeOrder.ChargeType.Direct_Normal),
        Irancell_Wonderful("MTN!", Operator2.Irancell, ChargeOrder.ChargeType.Direct_Wonderful),
        MCI("MCI", Operator2.HamrahAval, ChargeOrder.ChargeType.Direct_Normal),
        Rightel_Direct("RTL", Operator2.Rightel, ChargeOrder.ChargeType.Direct_Normal),
        Rightel_Shurangiz("RTL!", Operator2.Rightel, ChargeOrder.ChargeType.Direct_Wonderful);
        private final String code;
        private final Operator2 operator;
        private final ChargeOrder.ChargeType kind;

        OperatorPlan(String code, Operator2 operator, ChargeOrder.ChargeType kind) {
            this.code = code;
            this.operator = operator;
            this.kind = kind;
        }

        public ChargeOrder.ChargeType getKind() {
            return kind;
        }

        public String getId() {
            return code;
        }

        public Operator2 getOperator() {
            return operator;
        }
    }

    /**
     * Builds a product id of the form "CC-" + operator code + "-" + AppUtil.divideByTen of the
     * order value, so an Irancell order gives "CC-MTN-" followed by that result. Any operator
     * other than the three listed throws.
     */
    private static String buildCode(ChargeOrder order) {
        String code;
        switch (order.getOperator()) {
            case Irancell:
                code = "MTN";
                break;
            case HamrahAval:
                code = "MCI";
                break;
            case Rightel:
                code = "RTL";
                break;
            default:
                throw new RuntimeException("Invalid Operator");
        }
        return "CC-" + code + "-" + AppUtil.divideByTen(order.getValue());
    }

    /**
     * Charge_Card orders use a product code from buildCode; every other type goes to the direct
     * path with a plan from planFor. Both helpers run as soon as this method is called, so an
     * unsupported operator or type throws here, not through the returned Completable.
     */
    public static Completable charge(Context context, ChargeOrder order) {
        if (order.getType() == ChargeOrder.ChargeType.Charge_Card)
            return chargeCard(context, buildCode(order), order.getPhoneNumber());
        else
            return directCharge(context, AppUtil.divideByTen(order.getValue()), planFor(order), order.getPhoneNumber());
    }

    /**
     * Direct_Normal maps Irancell and HamrahAval to their own plans and any other operator to
     * Rightel_Direct. Direct_Wonderful maps Irancell to Irancell_Wonderful and any other operator,
     * HamrahAval included, to Rightel_Shurangiz. Other types throw.
     */
    private static OperatorPlan planFor(ChargeOrder order) {
        OperatorPlan operatorPlan;
        switch (order.getType()) {
            case Direct_Normal:
                if (order.getOperator() == Operator2.Irancell) {
                    operatorPlan = OperatorPlan.Irancell_Direct;
                } else if (order.getOperator() == Operator2.HamrahAval) {
                    operatorPlan = OperatorPlan.MCI;
                } else {
                    operatorPlan = OperatorPlan.Rightel_Direct;
                }
                break;
            case Direct_Wonderful:
                if (order.getOperator() == Operator2.Irancell)
                    operatorPlan = OperatorPlan.Irancell_Wonderful;
                else
                    operatorPlan = OperatorPlan.Rightel_Shurangiz;
                break;
            default:
                throw new RuntimeException("Invalid Charge Type");
        }
        return operatorPlan;
    }

    private static void sendRequest(Context context,
                                    String phoneNumber,
                                    ChargeType service,
                                    String productId,
                                    OperatorPlan operatorPlan,
                                    String price,
                                    String billId,
                                    SingleEmitter<String> emitter) {
        // Every failure here, including the network check and JSON building, is caught below and
        // passed to the emitter. As a result the Single errors instead of throwing on the io
        // thread.
        try {
            // NotYetConnectedException serves only as the no-connection signal and reaches the
            // subscriber through emitter.onError.
            if (!NetUtil.isNetworkConnected(context))
                throw new NotYetConnectedException();

            JSONObject body = new JSONObject()
                    .put("cellphone", phoneNumber)
                    .put("webserviceId", "YOUR_WEBSERVICE_ID")
                    .put("issuer", "Mellat")
                    .put("scriptVersion", "Android")
                    .put("firstOutputType", "json")
                    .put("secondOutputType", "get")
                    .put("redirectToPage", "True")
                    .put("redirectUrl", service.getRedirectUrl());
            // Only the fields that the service needs are added: a package id, a plan code and
            // amount, a product id, or bill and payment ids. Arguments meant for other services
            // are ignored, and operatorPlan must be non-null for DirectCharge.
            switch (service) {
                case InternetPack:
                    body.put("packageId", productId);
                    break;
                case DirectCharge:
                    body.put("type", operatorPlan.getId());
                    body.put("amount", price);
                    break;
                case ChargeCard:
                    body.put("productId", productId);
                    break;
                case Bill:
                    body.put("billId", productId);
                    body.put("paymentId", billId);
                    break;
            }
            final String url = "https://chr724.ir/services/v3/EasyCharge/" + service.getServiceName();

            // The call is enqueued, so this returns at once and EasyChargeCallback completes the
            // emitter later.
            HttpRequest.post(url)
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json")
                    .jsonBody(body).build().execute().enqueue(new EasyChargeCallback(emitter));
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * Throwing inside doOnSuccess turns a missing browser into an error of the Completable built
     * in startCharge.
     */
    private static void requireBrowser(Context context, String url) {
        if (!AppUtil.openWebPage(context, url))
            throw new RuntimeException("Web Browser not found to show payment gateway.");
    }

    // Requests a payment URL in the background, then opens it in a browser on the main thread.
    private static Completable startCharge(Context context,
                                                     ChargeType service,
                                                     String phoneNumber,
                                                     String productId,
                                                     String billId,
                                                     String price,
                                                     OperatorPlan operatorPlan) {
        // The request runs on the io scheduler; the browser is opened after switching to the main
        // thread.
        return Single.<String>create((emitter)
                -> sendRequest(context, phoneNumber, service, productId, operatorPlan, price, billId, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess((url) -> requireBrowser(context, url))
                .ignoreElement();
    }

    /**
     * The four entry points differ only in which service and arguments they pass to startCharge;
     * the arguments they don't use are null.
     */
    public static Completable internetPack(Context context, String packageId, String phoneNumber) {
        return startCharge(context, ChargeType.InternetPack, phoneNumber, packageId, null, null, null);
    }

    public static Completable chargeCard(Context context, String productId, String phoneNumber) {
        return startCharge(context, ChargeType.ChargeCard, phoneNumber, productId, null, null, null);
    }

    /**
     * price is sent as the "amount" field and the plan's code as "type".
     */
    public static Completable directCharge(Context context, String price, OperatorPlan operatorPlan, String phoneNumber) {
        return startCharge(context, ChargeType.DirectCharge, phoneNumber, null, null, price, operatorPlan);
    }

    /**
     * productId is sent as "billId" and billId as "paymentId".
     */
    public static Completable billCharge(Context context, String productId, String billId, String phoneNumber) {
        return startCharge(context, ChargeType.Bill, phoneNumber, productId, billId, null, null);
    }
}
