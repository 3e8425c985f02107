package dev.aether.bridge;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts the stand-in host (KnotClient or KnotServer) as a child process on the test
 * class path, with a free MCP port and a fixed token, and talks to it the way a user does: console
 * lines on its standard input, its output read back, and MCP calls over HTTP.
 */
public final class GameProcess implements AutoCloseable {
    public static final String TOKEN = "test-token";

    public final Path gameDir;
    public final int port;
    private final Process process;
    private final PrintWriter stdin;
    private final List<String> output = new ArrayList<>();
    private final HttpClient http = HttpClient.newHttpClient();

    private GameProcess(Path gameDir, String main, List<String> jvmArgs) throws IOException {
        this.gameDir = gameDir;
        this.port = freePort();
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        cmd.addAll(jvmArgs);
        cmd.add("-Daether.mcp.port=" + port);
        if (jvmArgs.stream().noneMatch(a -> a.startsWith("-Daether.mcp.token"))) {
            cmd.add("-Daether.mcp.token=" + TOKEN);
        }
        // Update checks never leave this machine: without a Modrinth stand-in they reach a closed local port.
        if (jvmArgs.stream().noneMatch(a -> a.startsWith("-Daether.modrinth.api"))) {
            cmd.add("-Daether.modrinth.api=http://127.0.0.1:9/v2");
        }
        cmd.add("-cp");
        cmd.add(classPath());
        cmd.add(main);
        cmd.add("--gameDir");
        cmd.add(gameDir.toString());
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        stdin = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    System.out.println("[game] " + line);
                    synchronized (output) {
                        output.add(line);
                        output.notifyAll();
                    }
                }
            } catch (IOException ignored) {
            }
        }, "game-output");
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts KnotClient in gameDir with the given extra JVM arguments (e.g. -Daether.autoWorld=W). */
    public static GameProcess client(Path gameDir, String... jvmArgs) throws IOException {
        return new GameProcess(gameDir, "net.fabricmc.loader.impl.launch.knot.KnotClient", List.of(jvmArgs));
    }

    /** Starts KnotServer (the dedicated server) in gameDir. */
    public static GameProcess server(Path gameDir, String... jvmArgs) throws IOException {
        return new GameProcess(gameDir, "net.fabricmc.loader.impl.launch.knot.KnotServer", List.of(jvmArgs));
    }

    /** Starts a client that enters (or creates) world "AetherTestWorld" and waits until the player is in it. */
    public static GameProcess clientInWorld(Path gameDir, String... jvmArgs) throws IOException {
        List<String> args = new ArrayList<>(List.of(jvmArgs));
        args.add("-Daether.autoWorld=AetherTestWorld");
        GameProcess game = client(gameDir, args.toArray(String[]::new));
        game.awaitMcp();
        game.awaitInWorld();
        return game;
    }

    /** Types one console line. */
    public void send(String line) {
        stdin.println(line);
    }

    /** Waits until a line containing text has been printed (at or after line index from); returns its index. */
    public int awaitOutput(String text, int from, Duration timeout) {
        long end = System.nanoTime() + timeout.toNanos();
        synchronized (output) {
            while (true) {
                for (int i = from; i < output.size(); i++) {
                    if (output.get(i).contains(text)) return i;
                }
                long left = end - System.nanoTime();
                if (left <= 0 || !process.isAlive() && !hasMore(from)) {
                    throw new AssertionError("No output containing '" + text + "' within " + timeout);
                }
                try {
                    output.wait(Math.max(1, Math.min(200, left / 1_000_000)));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private boolean hasMore(int from) {
        return output.size() > from;
    }

    public int awaitOutput(String text) {
        return awaitOutput(text, 0, Duration.ofSeconds(60));
    }

    /** Number of output lines so far; pass it as "from" to wait only for new output. */
    public int mark() {
        synchronized (output) {
            return output.size();
        }
    }

    /** Sends a console line and waits for a line containing expected printed after it. */
    public String sendAndAwait(String line, String expected) {
        int from = mark();
        send(line);
        int idx = awaitOutput(expected, from, Duration.ofSeconds(30));
        synchronized (output) {
            return output.get(idx);
        }
    }

    public String outputText() {
        synchronized (output) {
            return String.join("\n", output);
        }
    }

    /** Waits until the MCP server answers. */
    public void awaitMcp() {
        long end = System.nanoTime() + Duration.ofSeconds(90).toNanos();
        while (System.nanoTime() < end) {
            try {
                rpc("initialize", new JsonObject());
                return;
            } catch (Exception e) {
                if (!process.isAlive()) throw new AssertionError("game exited:\n" + outputText());
                sleep(200);
            }
        }
        throw new AssertionError("MCP server did not start:\n" + outputText());
    }

    /** Waits until get_surroundings no longer answers NOT_IN_WORLD. */
    public void awaitInWorld() {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (System.nanoTime() < end) {
            JsonObject r = tool("get_surroundings", JsonParser.parseString("{\"radius\":1}").getAsJsonObject());
            if (!r.toString().contains("NOT_IN_WORLD")) return;
            sleep(200);
        }
        throw new AssertionError("never entered the world:\n" + outputText());
    }

    /** Raw HTTP POST of a JSON body to /mcp with the given token; returns status and body. */
    public HttpResponse<String> post(String body, String token) throws IOException, InterruptedException {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/mcp"))
                .timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (token != null) b.header("X-Aether-Token", token);
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A JSON-RPC call; returns the whole response object. */
    public JsonObject rpc(String method, JsonObject params) throws IOException, InterruptedException {
        JsonObject req = new JsonObject();
        req.addProperty("jsonrpc", "2.0");
        req.addProperty("id", 1);
        req.addProperty("method", method);
        req.add("params", params);
        HttpResponse<String> r = post(req.toString(), TOKEN);
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    /** tools/call; returns the whole JSON-RPC response (result or error). */
    public JsonObject tool(String name, JsonObject arguments) {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        params.add("arguments", arguments);
        try {
            return rpc("tools/call", params);
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** tools/call with arguments as JSON text. */
    public JsonObject tool(String name, String argumentsJson) {
        return tool(name, JsonParser.parseString(argumentsJson).getAsJsonObject());
    }

    /** tools/call; returns the tool's own JSON (the text of the first content block). Fails on an RPC error. */
    public JsonObject toolResult(String name, String argumentsJson) {
        JsonObject r = tool(name, argumentsJson);
        if (!r.has("result")) throw new AssertionError(name + " failed: " + r);
        String text = r.getAsJsonObject("result").getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
        return JsonParser.parseString(text).getAsJsonObject();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The test class path: java.class.path plus the URLs of a launcher's class loader (e.g. JUnit's console -cp). */
    private static String classPath() {
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (Thread.currentThread().getContextClassLoader() instanceof java.net.URLClassLoader u) {
            for (java.net.URL url : u.getURLs()) cp.append(java.io.File.pathSeparator).append(url.getPath());
        }
        return cp.toString();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    /** Types quit and waits for the process to end (killed after 20 s). */
    @Override
    public void close() throws Exception {
        if (process.isAlive()) {
            send("quit");
            if (!process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly();
        }
    }
}
