/*
 * Keeps a static, thread-safe map from tool name to an async handler, so that HTTP workers and
 * game threads can share it. Registering a name again replaces the earlier handler. Both register
 * and registerAsync adapt their handler so that every stored handler returns a future of a result
 * already wrapped by wrapMcpContent. invokeAsync looks up that handler and turns every failure
 * into a failed future instead of throwing.
 */
package dev.aether.bridge.mcp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class McpToolRegistry {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Map<String, AsyncToolHandler> HANDLERS = new ConcurrentHashMap<>();

    private McpToolRegistry() {}

    public static void register(String toolName, SyncToolHandler handler) {
        HANDLERS.put(toolName, args -> {
            try {
                // Runs the sync handler right away on the calling thread. Any exception it throws
                // becomes a failed future rather than escaping.
                return CompletableFuture.completedFuture(wrapMcpContent(handler.handle(args)));
            } catch (Exception e) {
                return CompletableFuture.failedFuture(e);
            }
        });
    }

    public static void registerAsync(String toolName, AsyncToolHandler handler) {
        HANDLERS.put(toolName, args -> {
            // An exception thrown by handleAsync itself escapes this lambda and is caught in
            // invokeAsync.
            return handler.handleAsync(args).thenApply(McpToolRegistry::wrapMcpContent);
        });
    }

    public static boolean hasTool(String toolName) {
        return HANDLERS.containsKey(toolName);
    }

    public static void clearForTesting() {
        HANDLERS.clear();
    }

    /** Synchronous invoke; blocks until the tool completes. For async, use {@link #invokeAsync}. */
    public static JsonObject invoke(String toolName, JsonObject args) throws Exception {
        // Blocks without a timeout, unlike the 30-second wait in McpLocalServer.
        return invokeAsync(toolName, args).get();
    }

    public static CompletableFuture<JsonObject> invokeAsync(String toolName, JsonObject args) {
        AsyncToolHandler handler = HANDLERS.get(toolName);
        if (handler == null) {
            return CompletableFuture.failedFuture(
                    new IllegalArgumentException("Unsupported or unavailable MCP tool on this side: " + toolName));
        }
        try {
            // A null args value becomes an empty object, so handlers never receive null.
            return handler.handleAsync(args != null ? args : new JsonObject());
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public static JsonObject wrapMcpContent(JsonObject raw) {
        if (raw == null) {
            raw = new JsonObject();
        }

        // A result that already has a content array is passed through untouched, without
        // structuredContent or isError.
        if (raw.has("content") && raw.get("content").isJsonArray()) {
            return raw;
        }

        JsonObject envelope = new JsonObject();
        JsonArray content = new JsonArray();

        JsonObject textBlock = new JsonObject();
        textBlock.addProperty("type", "text");
        textBlock.addProperty("text", GSON.toJson(raw));
        content.add(textBlock);

        // For example, {"a":1,"_viewport_jpeg_base64":"…"} gives a text block {"a":1} and an image
        // block. The raw object loses the key, and that changed object is also what
        // structuredContent holds.
        if (raw.has("_viewport_jpeg_base64")) {
            String base64 = raw.get("_viewport_jpeg_base64").getAsString();
            raw.remove("_viewport_jpeg_base64");
            // Refresh text block after removal
            textBlock.addProperty("text", GSON.toJson(raw));

            JsonObject imageBlock = new JsonObject();
            imageBlock.addProperty("type", "image");
            imageBlock.addProperty("mimeType", "image/jpeg");
            imageBlock.addProperty("data", base64);
            content.add(imageBlock);
        }

        envelope.add("content", content);
        envelope.add("structuredContent", raw);
        // isError is true only when raw has an error member that reads as boolean true.
        envelope.addProperty("isError", raw.has("error") && raw.get("error").getAsBoolean());
        return envelope;
    }

    @FunctionalInterface
    public interface SyncToolHandler {
        JsonObject handle(JsonObject args) throws Exception;
    }

    @FunctionalInterface
    public interface AsyncToolHandler {
        CompletableFuture<JsonObject> handleAsync(JsonObject args) throws Exception;
    }
}
