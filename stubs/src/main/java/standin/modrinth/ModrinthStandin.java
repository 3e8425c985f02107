// Stand-in for the Modrinth API: a local HTTP server answering version_files lookups and updates by SHA-512 and
// serving the files, from a folder of mod jars indexed by hash and by their fabric.mod.json id and version.
package standin.modrinth;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

public final class ModrinthStandin {
    private ModrinthStandin() {
    }

    /** Usage: ModrinthStandin [port (0 = any free)] [folder of jars (default: modrinth)]. Base URL: http://127.0.0.1:PORT/v2 */
    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Path.of(args.length > 1 ? args[1] : "modrinth"));
        System.out.println("Modrinth stand-in: -Daether.modrinth.api=http://127.0.0.1:" + s.getAddress().getPort() + "/v2");
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        int p = server.getAddress().getPort();
        server.createContext("/v2/version_files", ex -> handle(ex, () -> versionFiles(ex, folder, p)));
        server.createContext("/files/", ex -> handle(ex, () -> {
            Path f = folder.resolve(ex.getRequestURI().getPath().substring(7)).normalize();
            return f.startsWith(folder.normalize()) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        }));
        server.start();
        return server;
    }

    private interface Body {
        byte[] get() throws Exception;
    }

    private static void handle(HttpExchange ex, Body body) throws IOException {
        byte[] out;
        int code = 200;
        try {
            out = body.get();
            if (out == null) {
                code = 404;
                out = "{\"error\":\"not_found\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 400;
            out = ("{\"error\":\"invalid_input\",\"description\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** POST /v2/version_files: hash -> that file's version; POST /v2/version_files/update: hash -> newest version of its mod id. */
    private static byte[] versionFiles(HttpExchange ex, Path folder, int port) throws Exception {
        String path = ex.getRequestURI().getPath();
        boolean update = path.equals("/v2/version_files/update");
        // Only POST to these two exact paths is answered; the algorithm, loaders and game_versions
        // fields the real API reads are ignored, and every lookup is by SHA-512.
        if (!update && !path.equals("/v2/version_files") || !ex.getRequestMethod().equals("POST")) return null;
        JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        List<JsonObject> versions = index(folder, port);
        Map<String, JsonObject> byHash = new HashMap<>();
        versions.forEach(v -> byHash.put(v.getAsJsonArray("files").get(0).getAsJsonObject().getAsJsonObject("hashes").get("sha512").getAsString(), v));
        JsonObject res = new JsonObject();
        for (var h : req.getAsJsonArray("hashes")) {
            JsonObject v = byHash.get(h.getAsString());
            if (v == null) continue;
            if (update) {
                for (JsonObject o : versions) {
                    if (o.get("project_id").equals(v.get("project_id")) && compare(o.get("version_number").getAsString(), v.get("version_number").getAsString()) > 0) v = o;
                }
            }
            res.add(h.getAsString(), v);
        }
        ex.getResponseHeaders().add("Content-Type", "application/json");
        return res.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** One version object per jar in the folder, read fresh on every request. */
    private static List<JsonObject> index(Path folder, int port) throws Exception {
        try (Stream<Path> s = Files.list(folder)) {
            return s.filter(f -> f.toString().endsWith(".jar")).sorted().map(f -> {
                try (ZipFile zip = new ZipFile(f.toFile())) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(zip.getInputStream(zip.getEntry("fabric.mod.json")), StandardCharsets.UTF_8)).getAsJsonObject();
                    byte[] bytes = Files.readAllBytes(f);
                    String sha512 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(bytes));
                    JsonObject hashes = new JsonObject();
                    hashes.addProperty("sha512", sha512);
                    JsonObject file = new JsonObject();
                    file.add("hashes", hashes);
                    file.addProperty("url", new URI("http", null, "127.0.0.1", port, "/files/" + f.getFileName(), null, null).toASCIIString());
                    file.addProperty("filename", f.getFileName().toString());
                    file.addProperty("primary", true);
                    JsonArray files = new JsonArray();
                    files.add(file);
                    // Versions carry only id, project_id, version_number and files, far fewer
                    // fields than the real API's version objects; project_id is the
                    // fabric.mod.json id and id is a hash prefix, not Modrinth's own ids.
                    JsonObject v = new JsonObject();
                    v.addProperty("id", sha512.substring(0, 8));
                    v.addProperty("project_id", mod.get("id").getAsString());
                    v.addProperty("version_number", mod.get("version").getAsString());
                    v.add("files", files);
                    return v;
                } catch (Exception e) {
                    return null;
                }
            }).filter(v -> v != null).toList();
        }
    }

    /** Compares versions part by part (split at . - +), numerically where both parts are numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("[.+-]"), y = b.split("[.+-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }
}
