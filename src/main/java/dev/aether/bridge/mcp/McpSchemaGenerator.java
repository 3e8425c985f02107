/*
 * Builds the fixed JSON payloads for the initialize and tools/list methods. buildToolsListResult
 * puts together eight tool descriptors. Each one is a name, a description and an object-type
 * inputSchema made from small property builders for integer, number, boolean, string and enum
 * fields. The list is the same on every call and is not filtered against the tool registry. A
 * listed tool that was never registered still fails at call time in McpLocalServer.executeTool.
 */
package dev.aether.bridge.mcp;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class McpSchemaGenerator {

    private McpSchemaGenerator() {}

    /**
     * Advertises a tools capability with listChanged set to true, alongside fixed server name and
     * version strings.
     */
    public static JsonObject buildInitializeResult() {
        JsonObject result = new JsonObject();
        result.addProperty("protocolVersion", "2024-11-05");

        JsonObject capabilities = new JsonObject();
        JsonObject toolsCap = new JsonObject();
        toolsCap.addProperty("listChanged", true);
        capabilities.add("tools", toolsCap);
        result.add("capabilities", capabilities);

        JsonObject serverInfo = new JsonObject();
        serverInfo.addProperty("name", "minecraft-aether-bridge");
        serverInfo.addProperty("version", "0.1.0");
        result.add("serverInfo", serverInfo);

        return result;
    }

    /**
     * Each call builds new objects, so callers can change the result without affecting later
     * responses.
     */
    public static JsonObject buildToolsListResult() {
        JsonArray tools = new JsonArray();

        // 1. get_surroundings
        JsonObject getSurroundingsProps = new JsonObject();
        // The 1-16 range appears only in the description text. The schema has no minimum or
        // maximum, so nothing here enforces it.
        getSurroundingsProps.add("radius", intProp("Scan radius in blocks (1-16)", 8));
        // This field defaults to false, so vision capture is opt-in.
        getSurroundingsProps.add("include_vision", boolProp("Include 512x288 JPEG viewport capture (client only)", false));
        tools.add(tool("get_surroundings",
                "Returns token-efficient compressed player state, hazards, entities, AABB voxel surfaces, and optional viewport JPEG.",
                getSurroundingsProps));

        // 2. move_to
        JsonObject moveProps = new JsonObject();
        // move_to uses the number type, which allows fractional targets. The block tools below use
        // integers.
        moveProps.add("x", numProp("Target world X coordinate"));
        moveProps.add("y", numProp("Target world Y coordinate"));
        moveProps.add("z", numProp("Target world Z coordinate"));
        moveProps.add("sprint", boolProp("Enable sprinting while moving", false));
        tools.add(tool("move_to",
                "Navigates the player toward target coordinates using local obstacle-jumping pathfinding and hazard interrupts.",
                moveProps, "x", "y", "z"));

        // 3. mine_block
        JsonObject mineProps = new JsonObject();
        // Passing null as the default leaves out the default member, and x, y and z are listed as
        // required for this tool.
        mineProps.add("x", intProp("Target block X coordinate", null));
        mineProps.add("y", intProp("Target block Y coordinate", null));
        mineProps.add("z", intProp("Target block Z coordinate", null));
        tools.add(tool("mine_block",
                "Selects the fastest hotbar tool, faces the target block, and mines until broken.",
                mineProps, "x", "y", "z"));

        // 4. place_block
        JsonObject placeProps = new JsonObject();
        placeProps.add("x", intProp("Target placement X coordinate", null));
        placeProps.add("y", intProp("Target placement Y coordinate", null));
        placeProps.add("z", intProp("Target placement Z coordinate", null));
        placeProps.add("item_id", strProp("Block/item ResourceLocation (e.g. minecraft:oak_planks)"));
        // face is not in the required list for place_block, so only x, y, z and item_id must be
        // supplied.
        placeProps.add("face", strProp("Optional support face (up, down, north, south, east, west)"));
        tools.add(tool("place_block",
                "Selects the requested block item in the hotbar and places it at the target block position.",
                placeProps, "x", "y", "z", "item_id"));

        // 5. interact_entity
        JsonObject interactProps = new JsonObject();
        interactProps.add("entity_uuid", strProp("UUID string of the target entity"));
        // The enum limits action to attack or use, and both entity_uuid and action are required.
        interactProps.add("action", enumProp("Interaction mode", "attack", "use"));
        tools.add(tool("interact_entity",
                "Smoothly rotates toward the target entity hitbox and performs attack or use interaction.",
                interactProps, "entity_uuid", "action"));

        // 6. craft_item
        JsonObject craftProps = new JsonObject();
        craftProps.add("recipe_id", strProp("Recipe ResourceLocation (e.g. minecraft:oak_planks)"));
        // count is optional with a default of 1, and recipe_id is the only required argument.
        craftProps.add("count", intProp("Number of craft operations to perform", 1));
        tools.add(tool("craft_item",
                "Crafts an item using available inventory or open crafting container via recipe book.",
                craftProps, "recipe_id"));

        // 7. hotload_mod
        JsonObject hotloadProps = new JsonObject();
        hotloadProps.add("jar_path", strProp("Path to the Fabric mod .jar to load, unload, or reload"));
        // jar_path and action are both required, and action must be one of the five listed
        // lifecycle values.
        hotloadProps.add("action", enumProp("Hot-reload lifecycle operation", "load", "unload", "reload", "enable", "disable"));
        tools.add(tool("hotload_mod",
                "Invokes the Layer 0 bytecode transpiler to live-load, unload, or reload a mod .jar without restarting.",
                hotloadProps, "jar_path", "action"));

        // 8. inspect_runtime
        JsonObject inspectProps = new JsonObject();
        // query_type must be one of the seven listed values. filter is left out of the required
        // list, so it is optional.
        inspectProps.add("query_type", enumProp("Runtime subsystem to inspect",
                "registries", "loaded_mods", "logs", "assets", "jump_probe", "place_and_save_chunk", "save_chunk_check"));
        inspectProps.add("filter", strProp("Optional namespace or substring filter"));
        tools.add(tool("inspect_runtime",
                "Introspects live BuiltInRegistries entries, loaded Fabric/dynamic mods, or recent latest.log lines.",
                inspectProps, "query_type"));

        JsonObject out = new JsonObject();
        out.add("tools", tools);
        return out;
    }

    /**
     * The required array is only added when at least one name is passed. For example, craft_item
     * gives ["recipe_id"], and a call with no names gives no required member. The properties
     * object is attached as is, not copied.
     */
    private static JsonObject tool(String name, String description, JsonObject properties, String... required) {
        JsonObject t = new JsonObject();
        t.addProperty("name", name);
        t.addProperty("description", description);

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", properties);
        if (required.length > 0) {
            JsonArray req = new JsonArray();
            for (String r : required) {
                req.add(r);
            }
            schema.add("required", req);
        }
        t.add("inputSchema", schema);
        return t;
    }

    /**
     * Takes an Integer rather than an int, so that null can mean no default member.
     */
    private static JsonObject intProp(String description, Integer defaultVal) {
        JsonObject p = new JsonObject();
        p.addProperty("type", "integer");
        p.addProperty("description", description);
        if (defaultVal != null) {
            p.addProperty("default", defaultVal);
        }
        return p;
    }

    private static JsonObject numProp(String description) {
        JsonObject p = new JsonObject();
        p.addProperty("type", "number");
        p.addProperty("description", description);
        return p;
    }

    /**
     * Always writes a default, because a primitive boolean cannot express "no default".
     */
    private static JsonObject boolProp(String description, boolean defaultVal) {
        JsonObject p = new JsonObject();
        p.addProperty("type", "boolean");
        p.addProperty("description", description);
        p.addProperty("default", defaultVal);
        return p;
    }

    private static JsonObject strProp(String description) {
        JsonObject p = new JsonObject();
        p.addProperty("type", "string");
        p.addProperty("description", description);
        return p;
    }

    /**
     * Enum values keep the order in which they are passed.
     */
    private static JsonObject enumProp(String description, String... values) {
        JsonObject p = new JsonObject();
        p.addProperty("type", "string");
        p.addProperty("description", description);
        JsonArray arr = new JsonArray();
        for (String v : values) {
            arr.add(v);
        }
        p.add("enum", arr);
        return p;
    }
}
