package ir.torverex.irancelli.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the internet-pack catalogue servers: the app server's irc-v0/chrproducts, which
 * answers 273 ("no change") when the asking device (header device-id) was last served the same
 * catalogue, and the ChR server's EasyCharge/initializeDataCategorizedFormat, which always serves
 * it. Both serve the catalogue file this stand-in holds; it starts as a copy of the app's bundled
 * catalogue, and setCatalogue puts a new one in it.
 */
public class CatalogueStub {
    private static Path catalogue;
    /** device-id -> MD5 of the catalogue last served to that device. */
    private static final Map<String, String> servedHashes = new HashMap<>();

    public static void register(StubServer server) {
        server.register("/irc-v0/chrproducts", CatalogueStub::serveAppServer);
        server.register("/services/v3/EasyCharge/initializeDataCategorizedFormat", CatalogueStub::serveChr);
    }

    /** Replaces the catalogue both servers serve from now on. */
    public static synchronized void setCatalogue(String json) {
        try {
            Files.write(file(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The catalogue the servers serve now. */
    public static synchronized String catalogue() {
        try {
            return new String(Files.readAllBytes(file()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Forgets what every device was served. */
    public static synchronized void reset() {
        servedHashes.clear();
        catalogue = null;
    }

    private static Path file() throws IOException {
        if (catalogue == null) {
            catalogue = Files.createTempFile("catalogue", ".json");
            catalogue.toFile().deleteOnExit();
            Files.copy(bundled(), catalogue, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return catalogue;
    }

    private static Path bundled() {
        for (String dir : new String[]{"src/main/assets", "../src/main/assets"}) {
            Path p = Paths.get(dir, "ChR_Prds.json");
            if (Files.exists(p))
                return p;
        }
        throw new IllegalStateException("the bundled catalogue src/main/assets/ChR_Prds.json was not found");
    }

    public static void serveAppServer(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 405, "text/plain", "GET only");
            return;
        }
        String ptoken = exchange.getRequestHeaders().getFirst("ptoken");
        String deviceId = exchange.getRequestHeaders().getFirst("device-id");
        if (ptoken == null || ptoken.isEmpty()) {
            StubServer.reply(exchange, 401, "text/plain", "ptoken missing");
            return;
        }
        if (deviceId == null || deviceId.isEmpty()) {
            StubServer.reply(exchange, 400, "text/plain", "device-id missing");
            return;
        }
        String json;
        synchronized (CatalogueStub.class) {
            json = catalogue();
            String hash = md5(json);
            if (hash.equals(servedHashes.get(deviceId))) {
                StubServer.reply(exchange, 273, "application/json", new byte[0]);
                return;
            }
            servedHashes.put(deviceId, hash);
        }
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", json);
    }

    public static void serveChr(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 405, "text/plain", "GET only");
            return;
        }
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", catalogue());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
