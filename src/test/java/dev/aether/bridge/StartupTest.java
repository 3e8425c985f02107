/*
 * Starts one client for the whole class and checks start-up, the MCP HTTP endpoint and
 * inspect_runtime against it. start builds the sample mod into mods, writes an agent jar, launches
 * the game with the agent and an empty token property, then reads the session token from the
 * game's output. call and inspect wrap each request as JSON-RPC 2.0 and send it with that token.
 * All tests share the game, and quitStopsMcp closes it after they have run and checks that the
 * endpoint no longer accepts connections.
 */
package dev.aether.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start-up through the stand-in launcher (KnotClient), the MCP lifecycle and protocol, inspect_runtime. */
class StartupTest {
    /**
     * Shared by all tests; set once in start.
     */
    static GameProcess game;
    /**
     * The session token read from the start-up output, or none if the pattern isn't found; it is
     * sent with every post.
     */
    static String token;

    @BeforeAll static void start(@TempDir Path dir) throws Exception {
        SampleMod.build(dir.resolve("mods/samplemod.jar"), "1.0.0");
        Path agent = dir.resolve("agent.jar");
        // Each header line ends with a newline, which the manifest parser needs in order to read
        // the last header.
        Manifest m = new Manifest(new java.io.ByteArrayInputStream("Manifest-Version: 1.0\nPremain-Class: dev.aether.agent.AetherAgentMain\n".getBytes()));
        // Closed at once, so the jar holds only the manifest naming the Premain-Class.
        new JarOutputStream(Files.newOutputStream(agent), m).close();
        game = GameProcess.client(dir, "-javaagent:" + agent, "-Daether.mcp.token=");
        game.awaitOutput("MCP session token");
        // Takes the word after "choose one): " in the output so far, which is the token the game
        // printed.
        var m2 = java.util.regex.Pattern.compile("choose one\\): (\\w+)").matcher(game.outputText());
        token = m2.find() ? m2.group(1) : "none";
        // Waits until the server reports its address with the game's port, so the tests' requests
        // can connect.
        game.awaitOutput("Listening on http://127.0.0.1:" + game.port + "/mcp");
    }

    static JsonObject call(String method, String params) throws Exception {
        // params is pasted in raw, so callers must pass valid JSON; the id is always 1.
        String body = "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\",\"params\":" + params + "}";
        return JsonParser.parseString(game.post(body, token).body()).getAsJsonObject();
    }

    static JsonObject inspect(String args) throws Exception {
        JsonObject r = call("tools/call", "{\"name\":\"inspect_runtime\",\"arguments\":" + args + "}");
        // The tool's answer is the text of the first content block, which is itself a JSON
        // document, so it is parsed a second time.
        return JsonParser.parseString(r.getAsJsonObject("result").getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString()).getAsJsonObject();
    }

    @Test void modsMixinsEntrypointsAndCommonInit() throws Exception {
        String out = game.outputText();
        assertTrue(out.contains("Mixin: 12 mixins applied"), out);
        // The sample mod's main entrypoint must print before client MCP initialisation starts.
        assertTrue(out.indexOf("samplemod 1.0.0 initialized") < out.indexOf("Initializing Client MCP"), out);
        JsonObject reg = inspect("{\"query_type\":\"registries\",\"filter\":\"stone\"}");
        for (String k : new String[] {"custom_or_filtered_blocks", "custom_or_filtered_items"}) {
            String v = reg.get(k).toString();
            // For the filter stone, both the block list and the item list must hold the aether,
            // vanilla and sample-mod entries.
            assertTrue(v.contains("aether:unloaded_block") && v.contains("minecraft:stone") && v.contains("samplemod:test_block"), v);
        }
        // A hotload_mod call with empty arguments must name the missing jar_path.
        assertTrue(call("tools/call", "{\"name\":\"hotload_mod\",\"arguments\":{}}").toString().contains("Missing required argument: jar_path"));
    }

    @Test void inspectRuntimeModsLogsAgent() throws Exception {
        String mods = inspect("{\"query_type\":\"loaded_mods\"}").get("fabric_mods").toString();
        for (String id : new String[] {"aether-bridge", "minecraft", "fabricloader", "fabric-api", "samplemod"}) assertTrue(mods.contains("\"" + id + "\""), mods);
        JsonObject logs = inspect("{\"query_type\":\"logs\",\"filter\":\"MCP SESSION\"}");
        assertTrue(logs.get("agent_attached").getAsBoolean());
        // The filter MCP SESSION must match exactly one log line, and that line carries the token.
        assertEquals(1, logs.getAsJsonArray("lines").size(), logs.toString());
        assertTrue(logs.get("lines").toString().contains(token));
        // -32603 is the JSON-RPC internal-error code; it comes back for an unsupported query_type.
        assertEquals(-32603, call("tools/call", "{\"name\":\"inspect_runtime\",\"arguments\":{\"query_type\":\"nope\"}}").getAsJsonObject("error").get("code").getAsInt());
    }

    @Test void mcpProtocol() throws Exception {
        assertEquals("2024-11-05", call("initialize", "{}").getAsJsonObject("result").get("protocolVersion").getAsString());
        String tools = call("tools/list", "{}").toString();
        assertTrue(tools.contains("\"inspect_runtime\"") && tools.contains("\"disable\""), tools);
        // A wrong token gets HTTP 401.
        assertEquals(401, game.post("{}", "wrong").statusCode());
        // A request without an id is a JSON-RPC notification, and it is answered with 202.
        assertEquals(202, game.post("{\"jsonrpc\":\"2.0\",\"method\":\"initialize\"}", token).statusCode());
        // -32700 is the JSON-RPC parse error. -32601, checked next for both an unknown method and
        // an unknown tool name, is method not found.
        assertTrue(game.post("{oops", token).body().contains("-32700"));
        assertTrue(call("no/such", "{}").toString().contains("-32601"));
        assertTrue(call("tools/call", "{\"name\":\"no_such_tool\"}").toString().contains("-32601"));
        JsonObject thrown = call("tools/call", "{\"name\":\"inspect_runtime\",\"arguments\":{\"query_type\":\"bad\"}}").getAsJsonObject("error");
        assertEquals(-32603, thrown.get("code").getAsInt());
        assertTrue(thrown.get("message").getAsString().contains("Unsupported query_type: bad"));
        var get = java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://127.0.0.1:" + game.port + "/mcp")).header("X-Aether-Token", token).GET().build();
        // A GET gets 405, even with the right token.
        assertEquals(405, java.net.http.HttpClient.newHttpClient().send(get, java.net.http.HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    /** quit fires CLIENT_STOPPING, which stops the MCP server. */
    @AfterAll static void quitStopsMcp() throws Exception {
        // After close, the process must be gone and the port must refuse connections.
        game.close();
        assertTrue(!game.isAlive());
        assertThrows(ConnectException.class, () -> game.post("{}", token));
    }
}
