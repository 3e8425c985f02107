/*
 * Runs the action tools against one client in a world, in the order set by @Order, because each
 * test starts from the player position and inventory the previous test left. status returns a tool
 * result's status field, cmd runs a chat command and waits for any chat line, and scan returns the
 * radius-5 surroundings as text. The blocks placed and mined at 18,-60,2 and the entities summoned
 * near x 18 sit close to where the first test leaves the player.
 */
package dev.aether.bridge.actuation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import dev.aether.bridge.GameProcess;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** move_to, mine_block, place_block, interact_entity, craft_item and jump_probe over MCP on one started client. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ActuationToolsTest {
    /**
     * Static, so the one game and its folder outlive every test method.
     */
    @TempDir static Path dir;
    static GameProcess game;

    @BeforeAll static void start() throws Exception { game = GameProcess.clientInWorld(dir); }
    @AfterAll static void stop() throws Exception { game.close(); }

    static String status(String tool, String args) { return game.toolResult(tool, args).get("status").getAsString(); }
    /**
     * Waits for any chat line as the sign that the command was handled.
     */
    static void cmd(String line) { game.sendAndAwait(line, "[CHAT] "); }
    static String scan() { return game.toolResult("get_surroundings", "{\"radius\":5}").toString(); }

    @Test @Order(1) void moveToArrivesAndGoesRoundAWall() {
        JsonObject r = game.toolResult("move_to", "{\"x\":10.5,\"y\":-60,\"z\":0.5}");
        assertEquals("ARRIVED", r.get("status").getAsString(), r.toString());
        assertTrue(Math.abs(r.getAsJsonArray("pos").get(0).getAsDouble() - 10.5) < 1, r.toString());
        // Builds a wall 3 high and 5 wide in the plane x = 13 (z -2 to 2, y -60 to -58, 15
        // setblock commands), between the player at x 10.5 and the next target.
        for (int z = -2; z <= 2; z++) for (int y = -60; y <= -58; y++) cmd("/setblock 13 " + y + " " + z + " minecraft:stone");
        r = game.toolResult("move_to", "{\"x\":16.5,\"y\":-60,\"z\":0.5}");
        assertEquals("ARRIVED", r.get("status").getAsString(), r.toString());
        // Arriving past x 15 means the path got round the wall.
        assertTrue(r.getAsJsonArray("pos").get(0).getAsDouble() > 15, r.toString());
    }

    @Test @Order(2) void placeBlock() {
        // There is no stone in the inventory yet, so placing must fail before any give.
        assertEquals("MISSING_ITEM", status("place_block", "{\"x\":18,\"y\":-60,\"z\":2,\"item_id\":\"minecraft:stone\"}"));
        // Gives two stone: one is placed below, and one must remain.
        cmd("/give minecraft:stone 2");
        assertEquals("PLACED", status("place_block", "{\"x\":18,\"y\":-60,\"z\":2,\"item_id\":\"minecraft:stone\"}"));
        // An unknown item id yields ERROR rather than MISSING_ITEM.
        assertEquals("ERROR", status("place_block", "{\"x\":18,\"y\":-59,\"z\":2,\"item_id\":\"nope:thing\"}"));
        assertTrue(scan().contains("\"stone\""), "one stone left in the hotbar");
    }

    @Test @Order(3) void mineBlock() {
        cmd("/give minecraft:iron_pickaxe");
        // Mines the stone placed in placeBlock, so this test depends on running after it.
        JsonObject r = game.toolResult("mine_block", "{\"x\":18,\"y\":-60,\"z\":2}");
        assertEquals("MINED", r.get("status").getAsString(), r.toString());
        assertEquals("minecraft:stone", r.get("block").getAsString());
        // The same spot is now air.
        assertEquals("ALREADY_AIR", status("mine_block", "{\"x\":18,\"y\":-60,\"z\":2}"));
        assertEquals("ERROR", status("mine_block", "{\"x\":28,\"y\":-61,\"z\":0}"));
    }

    @Test @Order(4) void interactEntity() {
        cmd("/summon minecraft:cow 18.5 -60 -2.5");
        // Takes the first entity in range as the cow, so no other entity may be nearer in the
        // list.
        JsonObject cow = game.toolResult("get_surroundings", "{\"radius\":5}").getAsJsonArray("entities").get(0).getAsJsonObject();
        String uuid = cow.get("uuid").getAsString();
        assertEquals("ATTACKED", status("interact_entity", "{\"entity_uuid\":\"" + uuid + "\",\"action\":\"attack\"}"));
        JsonObject hurt = game.toolResult("get_surroundings", "{\"radius\":5}").getAsJsonArray("entities").get(0).getAsJsonObject();
        // An attack must lower health below the reading taken before it.
        assertTrue(hurt.get("health").getAsDouble() < cow.get("health").getAsDouble(), hurt.toString());
        // Using the cow may or may not have an effect, so either status passes.
        assertTrue(status("interact_entity", "{\"entity_uuid\":\"" + uuid + "\",\"action\":\"use\"}").matches("INTERACTED|ATTEMPTED"));
        // A well-formed but unknown UUID gives NOT_FOUND, while a malformed one gives ERROR.
        assertEquals("NOT_FOUND", status("interact_entity", "{\"entity_uuid\":\"" + java.util.UUID.randomUUID() + "\",\"action\":\"use\"}"));
        assertEquals("ERROR", status("interact_entity", "{\"entity_uuid\":\"xyz\",\"action\":\"use\"}"));
    }

    @Test @Order(5) void craftItem() {
        cmd("/give minecraft:oak_log 2");
        // Two logs with count 2 of the planks recipe; the scan then lists 8 planks, 4 per log.
        assertEquals("CRAFT_DISPATCHED", status("craft_item", "{\"recipe_id\":\"minecraft:oak_planks\",\"count\":2}"));
        assertTrue(scan().contains("oak_planks:8"));
        assertEquals("RECIPE_NOT_UNLOCKED_OR_FOUND", status("craft_item", "{\"recipe_id\":\"minecraft:nothing\"}"));
    }

    @Test @Order(6) void jumpProbe() {
        JsonObject r = game.toolResult("inspect_runtime", "{\"query_type\":\"jump_probe\"}");
        assertTrue(r.get("jump_vy").getAsDouble() > 0 && r.has("player_y"), r.toString());
    }

    @Test @Order(7) void moveToInterruptedByZombie() {
        cmd("/summon minecraft:zombie 19.5 -60 0.5");
        // A zombie summoned on the way to x 25.5 makes move_to stop with the hazard status.
        assertEquals("INTERRUPTED_BY_HAZARD", status("move_to", "{\"x\":25.5,\"y\":-60,\"z\":0.5}"));
    }
}
