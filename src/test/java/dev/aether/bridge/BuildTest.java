package dev.aether.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.aether.bridge.mcp.McpLocalServer;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.junit.jupiter.api.Test;

/** The build joined: the first commit's tools answer over McpLocalServer in-process. */
class BuildTest {
    @Test
    void commonToolsAnswerOverMcp() throws Exception {
        AetherBridgeMod.registerCommonTools();
        try (McpLocalServer server = new McpLocalServer(0, (name, task) -> task.run(), "t")) {
            server.start();
            HttpClient http = HttpClient.newHttpClient();
            JsonObject[] r = new JsonObject[2];
            String[] bodies = {"{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"tools/list\"}",
                    "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"tools/call\",\"params\":{\"name\":\"inspect_runtime\",\"arguments\":{\"query_type\":\"loaded_mods\"}}}"};
            for (int i = 0; i < 2; i++) {
                HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/mcp"))
                        .header("X-Aether-Token", "t").POST(HttpRequest.BodyPublishers.ofString(bodies[i])).build();
                r[i] = JsonParser.parseString(http.send(req, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
            }
            assertTrue(r[0].toString().contains("\"inspect_runtime\"") && r[0].toString().contains("\"hotload_mod\""), r[0].toString());
            String text = r[1].getAsJsonObject("result").getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
            JsonObject out = JsonParser.parseString(text).getAsJsonObject();
            assertEquals("loaded_mods", out.get("query_type").getAsString());
            assertTrue(out.get("fabric_mods").toString().contains("\"aether-bridge\""), text);
        }
    }
}
