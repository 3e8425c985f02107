/*
 * Runs a JSON-RPC endpoint at /mcp on the loopback address and bridges tool calls onto a game
 * thread. Each POST goes through a fixed order: token check, method check, JSON parse, shape
 * validation, and then either a 202 for notifications or a dispatch to the schema builders or the
 * tool registry. Tool calls are handed to the injected TaskScheduler and completed through a
 * CompletableFuture. The HTTP worker thread blocks on that future for up to 30 seconds. Every
 * outcome ends with the exchange being closed.
 */
package dev.aether.bridge.mcp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class McpLocalServer implements AutoCloseable {

    private final HttpServer server;
    /**
     * Four daemon threads, all with the same name, serve HTTP exchanges. Each worker blocks in
     * future.get while a tool runs, so at most four requests are handled at once, and these
     * threads never keep the JVM alive.
     */
    private final ExecutorService workerPool;
    private final Gson gson;
    private final TaskScheduler scheduler;
    /**
     * A null or empty value turns off the token check, so any request gets through.
     */
    private final String expectedToken;

    public McpLocalServer(int port, TaskScheduler scheduler, String expectedToken) throws IOException {
        this.workerPool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "Aether-MCP-Worker");
            t.setDaemon(true);
            return t;
        });
        this.gson = new GsonBuilder().disableHtmlEscaping().create();
        this.scheduler = Objects.requireNonNull(scheduler, "scheduler");
        this.expectedToken = expectedToken;

        // Binds to loopback only. Port 0 asks the OS for a free port, which getPort then reports.
        // A backlog of 0 leaves the queue length to the system default.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.setExecutor(workerPool);
        this.server.createContext("/mcp", this::handleHttp);
    }

    public void start() {
        server.start();
        System.out.println("[AetherMCP] Listening on http://127.0.0.1:" + getPort() + "/mcp");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for open exchanges. shutdownNow then interrupts the
        // workers, so a request that is waiting on a tool future is interrupted.
        server.stop(0);
        workerPool.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        try {
            String token = exchange.getRequestHeaders().getFirst("X-Aether-Token");
            // The token is checked before the HTTP method, so an unauthorized request gets 401
            // even when the verb is wrong.
            if (expectedToken != null && !expectedToken.isEmpty() && !Objects.equals(expectedToken, token)) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }

            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }

            // The whole body is read into memory and decoded as UTF-8 before parsing.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject req;
            try {
                JsonElement parsed = JsonParser.parseString(body);
                // Any valid JSON that is not an object, such as an array of batched calls, is
                // rejected with -32600 and a null id. Malformed JSON gets -32700 instead.
                if (!parsed.isJsonObject()) {
                    sendJsonError(exchange, JsonNull.INSTANCE, -32600, "Invalid JSON-RPC request object");
                    return;
                }
                req = parsed.getAsJsonObject();
            } catch (JsonParseException parseEx) {
                sendJsonError(exchange, JsonNull.INSTANCE, -32700, "Parse error: " + parseEx.getMessage());
                return;
            }

            if (!req.has("method") || !req.get("method").isJsonPrimitive()) {
                // The request's own id is echoed when present. sendJsonError turns an absent id
                // into JSON null.
                sendJsonError(exchange, req.get("id"), -32600, "Missing 'method' field");
                return;
            }

            JsonElement id = req.get("id");
            String method = req.get("method").getAsString();
            // If params is missing or is not an object, it becomes an empty object, so the code
            // below never sees null.
            JsonObject params = (req.has("params") && req.get("params").isJsonObject())
                    ? req.getAsJsonObject("params")
                    : new JsonObject();

            // JSON-RPC notification (no ID) -> HTTP 202 without body
            if (id == null || id.isJsonNull()) {
                // Notifications get 202 with no body and are never dispatched, so their method has
                // no effect.
                exchange.sendResponseHeaders(202, -1);
                return;
            }

            JsonObject response = new JsonObject();
            response.addProperty("jsonrpc", "2.0");
            response.add("id", id);

            // An IllegalArgumentException thrown during dispatch maps to -32601. That covers an
            // unknown method, a missing tool name and an unregistered tool. A tool's own failure
            // arrives wrapped in ExecutionException from future.get, and a timeout arrives as
            // TimeoutException. Both of those fall into the generic -32603 branch.
            try {
                response.add("result", dispatchMethod(method, params));
            } catch (IllegalArgumentException ex) {
                JsonObject err = new JsonObject();
                err.addProperty("code", -32601);
                err.addProperty("message", String.valueOf(ex.getMessage()));
                response.add("error", err);
            } catch (Exception ex) {
                Throwable root = (ex instanceof ExecutionException && ex.getCause() != null)
                        ? ex.getCause()
                        : ex;
                // Walks down to the first cause that has a message. For example,
                // ExecutionException(RuntimeException(null, IOException("x"))) is reported as
                // "java.io.IOException: x".
                while (root.getCause() != null && root.getMessage() == null) {
                    root = root.getCause();
                }
                root.printStackTrace();
                JsonObject err = new JsonObject();
                err.addProperty("code", -32603);
                err.addProperty("message", root.getClass().getName() + ": " + root.getMessage());
                response.add("error", err);
            }

            // JSON-RPC errors still use HTTP 200. Only the auth, verb and notification paths use
            // other status codes.
            sendJson(exchange, 200, response);
        } finally {
            // Closing in finally releases the exchange on every return path, including the early
            // header-only replies.
            exchange.close();
        }
    }

    private void sendJsonError(HttpExchange exchange, JsonElement id, int code, String message) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        response.add("id", id != null ? id : JsonNull.INSTANCE);
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        response.add("error", err);
        sendJson(exchange, 200, response);
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject payload) throws IOException {
        // The payload is serialized before the headers are sent, so the exact byte length can be
        // declared rather than using chunked encoding.
        byte[] out = gson.toJson(payload).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Returns the result object for the method. Anything that is not one of the three known
     * methods throws IllegalArgumentException, which becomes -32601.
     */
    private JsonObject dispatchMethod(String method, JsonObject params) throws Exception {
        return switch (method) {
            case "initialize" -> McpSchemaGenerator.buildInitializeResult();
            case "tools/list" -> McpSchemaGenerator.buildToolsListResult();
            case "tools/call" -> {
                if (!params.has("name") || !params.get("name").isJsonPrimitive()) {
                    throw new IllegalArgumentException("Missing tool 'name' in tools/call params");
                }
                String toolName = params.get("name").getAsString();
                JsonObject args = (params.has("arguments") && params.get("arguments").isJsonObject())
                        ? params.getAsJsonObject("arguments")
                        : new JsonObject();
                yield executeTool(toolName, args);
            }
            default -> throw new IllegalArgumentException("Unknown MCP method: " + method);
        };
    }

    private JsonObject executeTool(String toolName, JsonObject args) throws Exception {
        // Checking the registry first lets an unknown tool fail as -32601 right away, instead of
        // going through the scheduler and the future.
        if (!McpToolRegistry.hasTool(toolName)) {
            throw new IllegalArgumentException("Unsupported or unavailable MCP tool on this side: " + toolName);
        }
        // 1. Schedule task on the configured runtime scheduler (client or server thread)
        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        
        // The scheduler may run the task on a game thread or inline on this worker. In either
        // case, the async result is forwarded into the future.
        scheduler.schedule(toolName, () -> {
            try {
                McpToolRegistry.invokeAsync(toolName, args)
                        .whenComplete((res, err) -> {
                            if (err != null) {
                                future.completeExceptionally(err);
                            } else {
                                future.complete(res);
                            }
                        });
            } catch (Throwable t) {
                // Catching Throwable, not just Exception, makes sure the future is always
                // completed. Without it, an Error would leave the caller waiting the full 30
                // seconds.
                future.completeExceptionally(t);
            }
        });
        
        // 2. Await the game-thread future with a 30s timeout to prevent hanging
        return future.get(30, TimeUnit.SECONDS);
    }
}
