package ir.torverex.irancelli.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in of the app's update server (api-v0/package/latest, api-v0/package/download-stat and
 * the package files).
 *
 * It holds the builds published to it, each with a small made package file (a zip with a
 * manifest entry naming the build) and that file's MD5 as crc. latest?build=N answers 273 with
 * no body when no held build is newer than N, else 200 with the newest build's
 * {build, version, url, crc, updateEnforce, updateVia}; url points at /packages/<build>.apk on
 * this server, which serves the file (ranges too, for resumed downloads). download-stat takes the
 * form fields build (a held build) and stat (resume, restart or complete) and records them. The
 * checks, the stats and the full file requests can be read back (checks(), stats(), downloads()).
 * Requests without the ptoken, gtoken and device-id headers are refused (403).
 */
public class UpdateServerStub {
    private static final TreeMap<Integer, Package> packages = new TreeMap<>();
    private static final List<String> stats = new ArrayList<>();
    private static final Map<Integer, Integer> downloads = new HashMap<>();
    private static int checks;

    private static class Package {
        final int build;
        final String version;
        final byte[] file;
        final String crc;
        final boolean enforce;

        Package(int build, String version, byte[] file, String crc, boolean enforce) {
            this.build = build;
            this.version = version;
            this.file = file;
            this.crc = crc;
            this.enforce = enforce;
        }
    }

    public static void register(StubServer server) {
        synchronized (packages) {
            packages.clear();
            stats.clear();
            downloads.clear();
            checks = 0;
        }
        server.register("/api-v0/package/latest", UpdateServerStub::latest);
        server.register("/api-v0/package/download-stat", UpdateServerStub::downloadStat);
        server.register("/packages/", UpdateServerStub::packageFile);
    }

    /** Holds a new build with its own package file; its crc is the file's MD5. */
    public static void publish(int build, String version, boolean updateEnforce) {
        byte[] file = makePackage(build, version);
        put(new Package(build, version, file, md5(file), updateEnforce));
    }

    /** Holds a new build whose offered crc is not the MD5 of the file it serves. */
    public static void publishWithWrongCrc(int build, String version) {
        byte[] file = makePackage(build, version);
        put(new Package(build, version, file, md5(makePackage(build, version + "-other")), true));
    }

    /** The package file held for a build. */
    public static byte[] packageFile(int build) {
        synchronized (packages) {
            return packages.get(build).file;
        }
    }

    /** The download-stat reports received, each "build:stat", in order. */
    public static List<String> stats() {
        synchronized (packages) {
            return new ArrayList<>(stats);
        }
    }

    /** How many update checks (latest requests) were answered. */
    public static int checks() {
        synchronized (packages) {
            return checks;
        }
    }

    /** How many times the package file of a build was requested up to its end. */
    public static int downloads(int build) {
        synchronized (packages) {
            return downloads.getOrDefault(build, 0);
        }
    }

    private static void put(Package p) {
        synchronized (packages) {
            packages.put(p.build, p);
        }
    }

    private static void latest(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"message\": \"GET only\"}");
            return;
        }
        if (!hasClientHeaders(exchange))
            return;
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        int callerBuild;
        try {
            callerBuild = Integer.parseInt(query.get("build"));
        } catch (NumberFormatException e) {
            answer(exchange, 400, "{\"message\": \"invalid build\"}");
            return;
        }
        Package newest;
        synchronized (packages) {
            checks++;
            newest = packages.isEmpty() ? null : packages.lastEntry().getValue();
        }
        if (newest == null || newest.build <= callerBuild) {
            StubServer.reply(exchange, 273, "application/json; charset=utf-8", new byte[0]);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("build", newest.build)
                    .put("version", newest.version)
                    .put("url", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/packages/" + newest.build + ".apk")
                    .put("crc", newest.crc)
                    .put("updateEnforce", newest.enforce)
                    .put("updateVia", "AppServer");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(exchange, 200, body.toString());
    }

    private static void downloadStat(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"message\": \"POST only\"}");
            return;
        }
        if (!hasClientHeaders(exchange))
            return;
        Map<String, String> form = parse(StubServer.body(exchange));
        String stat = form.get("stat");
        int build;
        try {
            build = Integer.parseInt(form.get("build"));
        } catch (NumberFormatException e) {
            answer(exchange, 400, "{\"message\": \"invalid build\"}");
            return;
        }
        synchronized (packages) {
            if (!packages.containsKey(build) || !("resume".equals(stat) || "restart".equals(stat) || "complete".equals(stat))) {
                stat = null;
            } else {
                stats.add(build + ":" + stat);
            }
        }
        if (stat == null)
            answer(exchange, 400, "{\"message\": \"unknown build or stat\"}");
        else
            answer(exchange, 200, "{}");
    }

    private static void packageFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/packages/".length());
        Package p = null;
        if (name.matches("[0-9]+\\.apk")) {
            synchronized (packages) {
                p = packages.get(Integer.parseInt(name.substring(0, name.length() - 4)));
            }
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 405, "text/plain", "GET only");
            return;
        }
        if (p == null) {
            StubServer.reply(exchange, 404, "text/plain", "no such package");
            return;
        }
        int from = 0;
        int to = p.file.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=[0-9]+-[0-9]*");
        if (partial) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty())
                to = Math.min(to, Integer.parseInt(bounds[1]));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + p.file.length);
                StubServer.reply(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + p.file.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + md5(p.file) + "\"");
        if (to == p.file.length - 1) {
            // a request for the file up to its end; a downloader's one-byte probe is not counted
            synchronized (packages) {
                downloads.merge(p.build, 1, Integer::sum);
            }
        }
        byte[] content = new byte[to - from + 1];
        System.arraycopy(p.file, from, content, 0, content.length);
        StubServer.reply(exchange, partial ? 206 : 200, "application/vnd.android.package-archive", content);
    }

    /** The app sends these three headers with every request to this server. */
    private static boolean hasClientHeaders(HttpExchange exchange) throws IOException {
        for (String header : new String[]{"ptoken", "gtoken", "device-id"}) {
            String value = exchange.getRequestHeaders().getFirst(header);
            if (value == null || value.isEmpty()) {
                answer(exchange, 403, "{\"message\": \"missing " + header + "\"}");
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** A small zip laid out like a package: a manifest entry naming the build and a payload. */
    private static byte[] makePackage(int build, String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"ir.torverex.irancelli\" android:versionCode=\"" + build
                    + "\" android:versionName=\"" + version + "\" />").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] payload = new byte[64 * 1024];
            for (int i = 0; i < payload.length; i++)
                payload[i] = (byte) ((i * 31 + build) ^ (i >> 8));
            zip.write(payload);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        StubServer.reply(exchange, status, "application/json; charset=utf-8", json);
    }
}
