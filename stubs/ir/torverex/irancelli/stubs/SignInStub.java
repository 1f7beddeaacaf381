package ir.torverex.irancelli.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in of the sign-in server (irc-v0/device/otpreq and device/login).
 *
 * otpreq {"mobileNo"} issues a five-digit code for a mobile number (201); a number that is not
 * 11 digits starting with 09 gets 270 {"statusCode": 1}; a number that already asked
 * MAX_CODES_PER_NUMBER times gets 429. login {devId, mobNo, token, ...} answers 201
 * {"uuid", "ghabzToken"} only for the code last issued to that number (a code works once),
 * otherwise 401 {"message"}. Both refuse (403) a request without a well-formed gtoken header.
 * The code, which the real server sends by SMS, is read with issuedCode(mobileNo).
 */
public class SignInStub {
    static final int MAX_CODES_PER_NUMBER = 3;

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Integer> requests = new HashMap<>();
    private static final Map<String, String> deviceUuids = new HashMap<>();

    public static void register(StubServer server) {
        synchronized (codes) {
            codes.clear();
            requests.clear();
            deviceUuids.clear();
        }
        server.register("/irc-v0/device/otpreq", SignInStub::otpRequest);
        server.register("/irc-v0/device/login", SignInStub::login);
    }

    /** The code last issued to this number (what its SMS carries), or null. */
    public static String issuedCode(String mobileNo) {
        synchronized (codes) {
            return codes.get(mobileNo);
        }
    }

    private static void otpRequest(HttpExchange exchange) throws IOException {
        JSONObject body = checkRequest(exchange);
        if (body == null)
            return;
        String mobileNo = body.optString("mobileNo");
        if (!mobileNo.matches("09[0-9]{9}")) {
            answer(exchange, 270, "{\"statusCode\": 1, \"message\": \"شماره موبایل نامعتبر است.\"}");
            return;
        }
        String code;
        synchronized (codes) {
            int count = requests.getOrDefault(mobileNo, 0);
            if (count >= MAX_CODES_PER_NUMBER) {
                code = null;
            } else {
                requests.put(mobileNo, count + 1);
                code = String.format("%05d", random.nextInt(100000));
                codes.put(mobileNo, code);
            }
        }
        if (code == null)
            answer(exchange, 429, "{\"message\": \"تعداد درخواست بیش از حد مجاز است.\"}");
        else
            answer(exchange, 201, json("mobileNo", mobileNo));
    }

    private static void login(HttpExchange exchange) throws IOException {
        JSONObject body = checkRequest(exchange);
        if (body == null)
            return;
        String mobileNo = body.optString("mobNo");
        String token = body.optString("token");
        String devId = body.optString("devId");
        String uuid;
        synchronized (codes) {
            String issued = codes.get(mobileNo);
            if (issued == null || !issued.equals(token)) {
                uuid = null;
            } else {
                codes.remove(mobileNo);
                uuid = deviceUuids.computeIfAbsent(devId, d -> UUID.randomUUID().toString());
            }
        }
        if (uuid == null) {
            answer(exchange, 401, "{\"message\": \"کد فعالسازی اشتباه است.\"}");
            return;
        }
        String ghabzToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        answer(exchange, 201, json("uuid", uuid, "ghabzToken", ghabzToken));
    }

    /** The JSON body of a POST with a well-formed gtoken, or null after answering the refusal. */
    private static JSONObject checkRequest(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"message\": \"POST only\"}");
            return null;
        }
        if (!isWellFormedGtoken(exchange.getRequestHeaders().getFirst("gtoken"))) {
            answer(exchange, 403, "{\"message\": \"invalid gtoken\"}");
            return null;
        }
        try {
            return new JSONObject(StubServer.body(exchange));
        } catch (JSONException e) {
            answer(exchange, 400, "{\"message\": \"invalid body\"}");
            return null;
        }
    }

    /**
     * A gtoken is a lower-case UUID whose hex digits at 0, 7, 9, 12, 14, 17, 19, 22, 24 and 35 are
     * even and whose other hex digits are not 1 mod 3.
     */
    static boolean isWellFormedGtoken(String token) {
        if (token == null || !token.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"))
            return false;
        String even = ",0,7,9,12,14,17,19,22,24,35,";
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (c == '-')
                continue;
            int digit = Character.digit(c, 16);
            if (even.contains("," + i + ",") ? digit % 2 != 0 : digit % 3 == 1)
                return false;
        }
        return true;
    }

    private static String json(String... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2)
                object.put(namesAndValues[i], namesAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        StubServer.reply(exchange, status, "application/json; charset=utf-8", json);
    }
}
