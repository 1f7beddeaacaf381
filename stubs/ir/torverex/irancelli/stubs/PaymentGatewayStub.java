package ir.torverex.irancelli.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in of the payment gateway (EasyCharge topup, BuyProduct, internetRecharge, bill).
 *
 * POST /services/v3/EasyCharge/{service} with the JSON the app sends: the request is checked
 * (webserviceId, issuer, redirectUrl; cellphone 09xxxxxxxxx, required for topup and
 * internetRecharge; topup: type MTN|MTN!|MCI|RTL|RTL! and a whole amount of 1,000 to 100,000 toman;
 * BuyProduct: productId CC-MTN|MCI|RTL-amount; internetRecharge: a packageId the gateway sells,
 * see offerPackage; bill: numeric billId and paymentId). A good request opens an unpaid payment and
 * gets {"status":"Success","paymentInfo":{"url": its page on this server}}, a bad one
 * {"status":"Failed","errorMessage":...}. GET /pay/{id} is that payment page. Only a test marks a
 * payment paid (pay) or cancelled (cancel); both return the redirect the gateway sends the app:
 * redirectUrl?data=URL-encoded Base64 of the result JSON.
 */
public class PaymentGatewayStub {
    private static final String SERVICES = "/services/v3/EasyCharge/";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Payment> payments = new HashMap<>();
    private static final Map<String, String[]> packages = new HashMap<>();
    private static String baseUrl;

    private static class Payment {
        final String service;
        final JSONObject request;
        final String name, price, type;
        String state = "unpaid";

        Payment(String service, JSONObject request, String name, String price, String type) {
            this.service = service;
            this.request = request;
            this.name = name;
            this.price = price;
            this.type = type;
        }
    }

    public static void register(StubServer server) {
        synchronized (payments) {
            payments.clear();
            packages.clear();
            baseUrl = server.baseUrl();
        }
        server.register(SERVICES, PaymentGatewayStub::service);
        server.register("/pay/", PaymentGatewayStub::page);
    }

    /** Puts an internet pack on sale: its id, name and price in toman. */
    public static void offerPackage(String packageId, String name, long priceToman) {
        synchronized (payments) {
            packages.put(packageId, new String[]{name, String.valueOf(priceToman)});
        }
    }

    /** Marks the payment of this page paid and returns the redirect the gateway sends the app. */
    public static String pay(String paymentUrl) throws JSONException {
        synchronized (payments) {
            Payment p = unpaid(paymentUrl);
            p.state = "paid";
            JSONObject details = new JSONObject();
            Object productDetails = details;
            switch (p.service) {
                case "topup":
                case "internetRecharge":
                    details.put("cellphone", p.request.getString("cellphone"));
                    break;
                case "BuyProduct":
                    // Hamrah-e Aval PINs have 15 digits, the others 16.
                    StringBuilder pin = new StringBuilder();
                    for (int i = p.type.contains("MCI") ? 15 : 16; i > 0; i--)
                        pin.append(random.nextInt(10));
                    productDetails = new JSONArray().put(details.put("pin", pin.toString())
                            .put("serial", String.valueOf(1_000_000_000L + random.nextInt(1_000_000_000))));
                    break;
                case "bill":
                    details.put("billId", p.request.getString("billId")).put("paymentId", p.request.getString("paymentId"));
                    break;
            }
            JSONObject result = new JSONObject().put("status", "Success")
                    .put("refId", String.valueOf(100_000_000L + random.nextInt(900_000_000)))
                    .put("products", new JSONObject().put("name", p.name).put("price", p.price)
                            .put("type", p.type).put("details", productDetails));
            return redirect(p, result);
        }
    }

    /** The user leaves the page without paying: the payment is closed and reported failed. */
    public static String cancel(String paymentUrl) throws JSONException {
        synchronized (payments) {
            Payment p = unpaid(paymentUrl);
            p.state = "cancelled";
            return redirect(p, new JSONObject().put("status", "Failed").put("errorMessage", "پرداخت توسط کاربر لغو شد."));
        }
    }

    private static Payment unpaid(String paymentUrl) {
        Payment p = payments.get(paymentUrl);
        if (p == null || !p.state.equals("unpaid"))
            throw new IllegalStateException("no unpaid payment at " + paymentUrl);
        return p;
    }

    private static String redirect(Payment p, JSONObject result) {
        String data = Base64.getEncoder().encodeToString(result.toString().getBytes(StandardCharsets.UTF_8));
        return p.request.optString("redirectUrl") + "?data=" + URLEncoder.encode(data, StandardCharsets.UTF_8);
    }

    private static void service(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            StubServer.reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        String service = exchange.getRequestURI().getPath().substring(SERVICES.length());
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(StubServer.body(exchange));
            String error = check(service, request);
            if (error != null) {
                answer = new JSONObject().put("status", "Failed").put("errorMessage", error);
            } else {
                String url = baseUrl + "/pay/" + UUID.randomUUID();
                synchronized (payments) {
                    payments.put(url, product(service, request));
                }
                answer = new JSONObject().put("status", "Success").put("paymentInfo", new JSONObject().put("url", url));
            }
        } catch (JSONException e) {
            StubServer.reply(exchange, 400, "text/plain", "not JSON: " + e.getMessage());
            return;
        }
        StubServer.reply(exchange, 200, "application/json", answer.toString());
    }

    /** The error message for a request the service refuses, or null. */
    private static String check(String service, JSONObject r) {
        if (!r.has("webserviceId") || !r.has("issuer") || !r.optString("redirectUrl").matches("[a-z]+://[^/?#]+.*"))
            return "درخواست نامعتبر است.";
        String phone = r.optString("cellphone");
        boolean phoneNeeded = service.equals("topup") || service.equals("internetRecharge");
        if ((phoneNeeded || !phone.isEmpty()) && !phone.matches("09\\d{9}"))
            return "شماره موبایل نامعتبر است.";
        switch (service) {
            case "topup":
                if (!r.optString("type").matches("MTN!?|MCI|RTL!?"))
                    return "نوع شارژ نامعتبر است.";
                return validAmount(r.optString("amount")) ? null : "مبلغ شارژ نامعتبر است.";
            case "BuyProduct":
                String id = r.optString("productId");
                return id.matches("CC-(MTN|MCI|RTL)-\\d+") && validAmount(id.substring(7)) ? null : "محصول یافت نشد.";
            case "internetRecharge":
                synchronized (payments) {
                    return packages.containsKey(r.optString("packageId")) ? null : "بسته مورد نظر یافت نشد.";
                }
            case "bill":
                return r.optString("billId").matches("\\d{6,13}") && r.optString("paymentId").matches("\\d{6,13}")
                        ? null : "شناسه قبض یا پرداخت نامعتبر است.";
            default:
                return "سرویس نامعتبر است.";
        }
    }

    private static boolean validAmount(String toman) {
        if (!toman.matches("\\d{1,7}"))
            return false;
        int amount = Integer.parseInt(toman);
        return amount >= 1_000 && amount <= 100_000;
    }

    private static Payment product(String service, JSONObject r) {
        switch (service) {
            case "topup":
                return new Payment(service, r, "شارژ مستقیم " + r.optString("type"), r.optString("amount"), r.optString("type"));
            case "BuyProduct":
                String id = r.optString("productId");
                return new Payment(service, r, "کارت شارژ " + id.substring(3, 6), id.substring(7), id);
            case "internetRecharge":
                String[] pack = packages.get(r.optString("packageId"));
                return new Payment(service, r, pack[0], pack[1], r.optString("packageId"));
            default:
                // A bill's amount in toman is its payment id without the last five digits, in thousands of rials.
                String paymentId = r.optString("paymentId");
                long rial = 1000L * Long.parseLong("0" + paymentId.substring(0, Math.max(0, paymentId.length() - 5)));
                // The bill's type is the second-to-last digit of its id.
                String billId = r.optString("billId");
                String[] types = {"", "آب", "برق", "گاز", "تلفن ثابت", "تلفن همراه", "عوارض شهرداری", "", "مالیات", "جرائم رانندگی"};
                String type = types[billId.charAt(billId.length() - 2) - '0'];
                return new Payment(service, r, "قبض " + (type.isEmpty() ? billId : type), String.valueOf(rial / 10), "BILL");
        }
    }

    private static void page(HttpExchange exchange) throws IOException {
        Payment p;
        synchronized (payments) {
            p = payments.get(baseUrl + exchange.getRequestURI().getPath());
        }
        if (p == null) {
            StubServer.reply(exchange, 404, "text/plain", "no such payment");
            return;
        }
        StubServer.reply(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + p.name + "</h1><p>"
                + p.price + " تومان</p><p>" + p.state + "</p></body></html>");
    }
}
