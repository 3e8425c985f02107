/*
 * Builds a JSON perception snapshot around a player: time, player stats and hotbar, nearby
 * entities, and a compressed view of nearby blocks. scanPlayerSurroundings wraps the level in a
 * VoxelAccess and hands it to scanGrid, which walks a cube once to collect hazards, notable blocks
 * and exposed blocks, probes columns for drops, then greedily merges matching exposed blocks into
 * cuboids. scanGrid depends only on VoxelAccess, so any voxel source can drive it, and its three
 * arrays are copied into the final object by name.
 */
package dev.aether.bridge.perception;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

/**
 * Spatial grid scanner around a player.
 *
 * <p>Produces a compressed grid representation around the player:</p>
 * <ul>
 *   <li><b>Spatial Surface Compression:</b> Greedy 3D box merging algorithm that coalesces
 *       adjacent voxels of the same block type into spatial rectangles.</li>
 *   <li><b>VoxelAccess Abstraction:</b> Can be driven by a world or by any other voxel source.</li>
 * </ul>
 */
public final class SpatialScanner {

    /** Air block IDs — skipped in full grid extraction. */
    private static final Set<String> AIR_IDS = Set.of(
        "minecraft:air", "minecraft:cave_air", "minecraft:void_air"
    );

    private SpatialScanner() {}

    /**
     * Abstracted interface for querying world state.
     */
    public interface VoxelAccess {
        String getBlockId(int x, int y, int z);
        boolean isOpaque(int x, int y, int z);
    }

    /**
     * Scans a complete perception block containing player status and 3D spatial grid.
     *
     * @param level   The level context
     * @param player  The player origin point
     * @param requestedRadius Desired sampling radius (clamped to [1, 16])
     * @return JSON object with player/grid/hazard/entity arrays
     */
    public static JsonObject scanPlayerSurroundings(class_1937 level, class_1657 player, int requestedRadius) {
        // Clamped to 1..16 and also passed to EntityTracker, so the entity box uses the same
        // radius as the block cube; the player's position is floored to whole block coordinates.
        int radius = class_3532.method_15340(requestedRadius, 1, 16);
        int px = class_3532.method_15357(player.method_23317());
        int py = class_3532.method_15357(player.method_23318());
        int pz = class_3532.method_15357(player.method_23321());

        VoxelAccess worldAccess = new VoxelAccess() {
            // One mutable position is reused for every lookup instead of allocating a new one per
            // query.
            private final class_2338.class_2339 cursor = new class_2338.class_2339();
            @Override
            public String getBlockId(int x, int y, int z) {
                cursor.method_10103(x, y, z);
                class_2680 state = level.method_8320(cursor);
                // Any state for which method_26215 holds reports the single id minecraft:air, so
                // all such variants map to one value; a block with no registry id falls back to it
                // too.
                if (state.method_26215()) return "minecraft:air";
                class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
                return id != null ? id.toString() : "minecraft:air";
            }
            @Override
            public boolean isOpaque(int x, int y, int z) {
                cursor.method_10103(x, y, z);
                class_2680 state = level.method_8320(cursor);
                // Air is never opaque; for anything else method_26216 decides.
                return !state.method_26215() && state.method_26216();
            }
        };

        JsonObject gridSummary = scanGrid(worldAccess, px, py, pz, radius);

        JsonObject out = new JsonObject();

        // The clock is folded into one 24000-tick day: 30000 becomes 6000 and reads day, while
        // 13000 is night. A negative remainder fails the >= 0 test and counts as night.
        long dayTime = level.method_8532() % 24000L;
        String phase = (dayTime >= 0 && dayTime < 12500L) ? "day" : "night";
        out.addProperty("tick", level.method_75260());
        out.addProperty("time_of_day", phase + " (" + dayTime + "/24000)");

        JsonObject playerObj = new JsonObject();
        playerObj.add("pos", doubleArray(
            round1(player.method_23317()),
            round1(player.method_23318()),
            round1(player.method_23321())
        ));
        playerObj.add("yaw_pitch", doubleArray(
            round1(player.method_36454()),
            round1(player.method_36455())
        ));
        playerObj.addProperty("health", round1(player.method_6032()));
        playerObj.addProperty("hunger", player.method_7344().method_7586());

        class_1799 mainHand = player.method_6047();
        playerObj.addProperty("main_hand", describeStack(mainHand, true));

        JsonArray hotbar = new JsonArray();
        class_1661 inv = player.method_31548();
        // Only slots 0 to 8 are read and empty ones are skipped, so a position in the hotbar array
        // is not the slot number.
        for (int slot = 0; slot < 9; slot++) {
            class_1799 stack = inv.method_5438(slot);
            if (!stack.method_7960()) {
                hotbar.add(describeStack(stack, false));
            }
        }
        playerObj.add("hotbar", hotbar);
        out.add("player", playerObj);

        // Assemble compressed representations
        out.add("hazards", gridSummary.getAsJsonArray("hazards"));
        out.add("entities", EntityTracker.scanNearbyEntities(level, player, radius));
        out.add("notable_blocks", gridSummary.getAsJsonArray("notable_blocks"));
        out.add("surfaces", gridSummary.getAsJsonArray("surfaces"));

        return out;
    }

    /**
     * Scans the 3D grid area using the provided VoxelAccess and returns compressed surfaces and hazards.
     *
     * @param grid    Abstracted voxel store
     * @param originX World center X
     * @param originY World center Y
     * @param originZ World center Z
     * @param requestedRadius Radius in blocks vertical and horizontal
     * @return compressed hazards, notable_blocks, and merged surface cuboids
     */
    public static JsonObject scanGrid(VoxelAccess grid, int originX, int originY, int originZ, int requestedRadius) {
        // Clamped again because scanGrid is public and may be called directly; radius 2 gives span
        // 5 and cell index dx + radius, so offset -2 lands at index 0.
        int radius = Math.max(1, Math.min(16, requestedRadius));
        int span = radius * 2 + 1;

        // Temporary grids to hold exposed non-air blocks
        String[][][] exposedIds = new String[span][span][span];
        // Air and hidden cells stay null in exposedIds; consumed marks cells already placed in a
        // cuboid or held back as notable, and the merge pass skips both.
        boolean[][][] consumed = new boolean[span][span][span];

        JsonArray hazards = new JsonArray();
        JsonArray notableBlocks = new JsonArray();
        JsonArray surfaces = new JsonArray();

        int rawNonAirCount = 0;
        int exposedCount = 0;

        // -- 1. Hazards & Initial Surfaces Extraction --
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int wx = originX + dx;
                    int wy = originY + dy;
                    int wz = originZ + dz;

                    String id = grid.getBlockId(wx, wy, wz);
                    // Air is dropped before any counting, so raw_non_air_voxels counts every other
                    // block in the cube.
                    if (isAir(id)) continue;
                    rawNonAirCount++;

                    // Classify hazard blocks
                    String hazardType = classifyBlockHazard(id);
                    // Hazards are recorded before the occlusion test, so buried lava still
                    // appears; the shared cap of 24 also limits the cliff entries added later,
                    // which only get the leftover slots.
                    if (hazardType != null && hazards.size() < 24) {
                        JsonObject h = new JsonObject();
                        h.addProperty("type", hazardType);
                        h.add("rel", intArray(dx, dy, dz));
                        // Distance from integer offsets, for example (1, 2, 2) gives 3.0.
                        h.addProperty("dist", round1(Math.sqrt(dx * dx + dy * dy + dz * dz)));
                        hazards.add(h);
                    }

                    // Skip opaque blocks whose 6 neighbours are all opaque
                    if (grid.isOpaque(wx, wy, wz) && isFullyEnclosedByOpaque(grid, wx, wy, wz)) {
                        continue; // Completely occluded / hidden block
                    }
                    exposedCount++;

                    if (isNotableBlock(id)) {
                        // Past 64 notable blocks the entry is left out of the list but the cell is
                        // still consumed, so it never reappears as a surface.
                        if (notableBlocks.size() < 64) {
                            JsonObject nb = new JsonObject();
                            nb.addProperty("id", id);
                            nb.add("rel", intArray(dx, dy, dz));
                            notableBlocks.add(nb);
                        }
                        // Mark as consumed so it is not merged into spatial surface slabs
                        consumed[dx + radius][dy + radius][dz + radius] = true;
                    } else {
                        exposedIds[dx + radius][dy + radius][dz + radius] = id;
                    }
                }
            }
        }

        // -- 2. Column-wise Scan for Drop Cliffs / Ledge Mapping --
        // Checks horizontal column depths around the player to identify descents > 3 blocks
        int cliffRadius = Math.min(radius, 6);
        for (int dx = -cliffRadius; dx <= cliffRadius; dx++) {
            for (int dz = -cliffRadius; dz <= cliffRadius; dz++) {
                if (dx == 0 && dz == 0) continue;

                int wx = originX + dx;
                int wz = originZ + dz;

                String feetLevelId = grid.getBlockId(wx, originY, wz);
                String belowFeetId = grid.getBlockId(wx, originY - 1, wz);

                // Only columns open at feet level and one below count; the depth then counts
                // consecutive air downward starting one below the feet.
                if (isAir(feetLevelId) && isAir(belowFeetId)) {
                    // Check depth downwards
                    int dropDepth = 0;
                    // Probes at least 8 blocks deep, or radius if larger. Air from one to five
                    // below with solid at six gives dropDepth 5; air all the way down stops at the
                    // limit, for example 8.
                    for (int d = 1; d <= Math.max(8, radius); d++) {
                        String scanId = grid.getBlockId(wx, originY - d, wz);
                        if (isAir(scanId)) {
                            dropDepth = d;
                        } else {
                            break;
                        }
                    }

                    // Needs at least 4 air blocks below feet level; rel points at the lowest air
                    // cell found, not at the floor beneath it.
                    if (dropDepth >= 4 && hazards.size() < 24) {
                        JsonObject cliff = new JsonObject();
                        cliff.addProperty("type", "drop_cliff");
                        cliff.add("rel", intArray(dx, -dropDepth, dz));
                        cliff.addProperty("depth", dropDepth);
                        hazards.add(cliff);
                    }
                }
            }
        }

        // -- 3. Spatial Surface Compression via Greedy Box Meshing --
        for (int iy = 0; iy < span; iy++) {
            for (int iz = 0; iz < span; iz++) {
                for (int ix = 0; ix < span; ix++) {
                    if (consumed[ix][iy][iz]) continue;
                    String id = exposedIds[ix][iy][iz];
                    if (id == null) continue;

                    // Expand X
                    int maxX = ix;
                    // A consumed, different or null neighbour ends the run; id.equals(null) is
                    // false, so air and hidden cells act as walls.
                    while (maxX + 1 < span && !consumed[maxX + 1][iy][iz] && id.equals(exposedIds[maxX + 1][iy][iz])) {
                        maxX++;
                    }

                    // Expand Z
                    int maxZ = iz;
                    outerZ:
                    while (maxZ + 1 < span) {
                        for (int tx = ix; tx <= maxX; tx++) {
                            // The whole x-run must match on the next z row before the box grows,
                            // which keeps the footprint rectangular.
                            if (consumed[tx][iy][maxZ + 1] || !id.equals(exposedIds[tx][iy][maxZ + 1])) {
                                break outerZ;
                            }
                        }
                        maxZ++;
                    }

                    // Expand Y
                    int maxY = iy;
                    outerY:
                    while (maxY + 1 < span) {
                        for (int tz = iz; tz <= maxZ; tz++) {
                            for (int tx = ix; tx <= maxX; tx++) {
                                // Same test over the full x-z rectangle on the next layer up.
                                if (consumed[tx][maxY + 1][tz] || !id.equals(exposedIds[tx][maxY + 1][tz])) {
                                    break outerY;
                                }
                            }
                        }
                        maxY++;
                    }

                    // Mark expanded box as consumed
                    for (int ty = iy; ty <= maxY; ty++) {
                        for (int tz = iz; tz <= maxZ; tz++) {
                            for (int tx = ix; tx <= maxX; tx++) {
                                consumed[tx][ty][tz] = true;
                            }
                        }
                    }

                    // Record Surface cuboid: ["id", [x1,y1,z1], [x2,y2,z2]] relative to player
                    JsonArray entry = new JsonArray();
                    entry.add(id);
                    // Corners are inclusive offsets from the origin: with radius 2, a stone slab 3
                    // wide, 1 tall and 2 deep seeded at index (0, 2, 1) becomes
                    // ["minecraft:stone", [-2, 0, -1], [0, 0, 0]].
                    entry.add(intArray(ix - radius, iy - radius, iz - radius));
                    entry.add(intArray(maxX - radius, maxY - radius, maxZ - radius));
                    surfaces.add(entry);
                }
            }
        }

        // -- 4. Compose summary --
        JsonObject summary = new JsonObject();
        summary.add("hazards", hazards);
        summary.add("notable_blocks", notableBlocks);
        summary.add("surfaces", surfaces);

        JsonObject stats = new JsonObject();
        stats.addProperty("raw_non_air_voxels", rawNonAirCount);
        stats.addProperty("exposed_voxels", exposedCount);
        // Comparing merged_surface_boxes with exposed_voxels shows how much merging reduced the
        // output.
        stats.addProperty("merged_surface_boxes", surfaces.size());
        summary.add("compression_stats", stats);

        return summary;
    }

    /**
     * Determines whether all 6 neighbors are opaque (meaning the block is hidden/enclosed).
     */
    private static boolean isFullyEnclosedByOpaque(VoxelAccess grid, int x, int y, int z) {
        // Stops at the first non-opaque neighbour, so open blocks cost fewer lookups.
        return grid.isOpaque(x + 1, y, z) &&
               grid.isOpaque(x - 1, y, z) &&
               grid.isOpaque(x, y + 1, z) &&
               grid.isOpaque(x, y - 1, z) &&
               grid.isOpaque(x, y, z + 1) &&
               grid.isOpaque(x, y, z - 1);
    }

    private static boolean isAir(String id) {
        // Null counts as air, so null ids from a VoxelAccess are skipped like air.
        return id == null || AIR_IDS.contains(id);
    }

    private static String classifyBlockHazard(String id) {
        // Suffix matches ignore the namespace, so a modded id ending in :lava is also reported as
        // lava; magma_block is reported as fire.
        if (id.endsWith(":lava")) return "lava";
        if (id.endsWith(":fire") || id.endsWith(":soul_fire") || id.endsWith(":magma_block")) return "fire";
        if (id.endsWith(":sweet_berry_bush")) return "sweet_berry_bush";
        if (id.endsWith(":cactus")) return "cactus";
        return null;
    }

    private static boolean isNotableBlock(String id) {
        // Every block outside the minecraft namespace counts as notable, so modded blocks are
        // listed one by one and never merged into surfaces.
        if (!id.startsWith("minecraft:")) return true; // Always include modded blocks
        String path = id.substring("minecraft:".length());
        // Any vanilla id ending in _log or _ore matches, plus the listed containers and work
        // blocks.
        return path.endsWith("_log") ||
               path.endsWith("_ore") ||
               path.equals("crafting_table") ||
               path.equals("furnace") ||
               path.equals("blast_furnace") ||
               path.equals("chest") ||
               path.equals("trapped_chest") ||
               path.equals("barrel") ||
               path.equals("enchanting_table") ||
               path.equals("anvil") ||
               path.equals("spawner");
    }

    private static String describeStack(class_1799 stack, boolean includeDurability) {
        if (stack.method_7960()) return "minecraft:air";
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        String key = id != null ? id.toString() : "minecraft:air";

        if (includeDurability) {
            // The main hand shows remaining uses when method_7963 holds: a maximum of 250 with 50
            // damage gives (durability: 200/250); otherwise counts above 1 are appended, as in
            // minecraft:cobblestone:32.
            if (stack.method_7963()) {
                int remaining = stack.method_7936() - stack.method_7919();
                return key + " (durability: " + remaining + "/" + stack.method_7936() + ")";
            }
            return stack.method_7947() > 1 ? key + ":" + stack.method_7947() : key;
        }

        // Hotbar entries drop the minecraft: prefix to stay short, so 32 cobblestone reads
        // cobblestone:32, while modded ids keep their namespace.
        String shortName = key.startsWith("minecraft:")
            ? key.substring("minecraft:".length())
            : key;
        return stack.method_7947() > 1 ? shortName + ":" + stack.method_7947() : shortName;
    }

    private static JsonArray intArray(int x, int y, int z) {
        JsonArray arr = new JsonArray();
        arr.add(x); arr.add(y); arr.add(z);
        return arr;
    }

    private static JsonArray doubleArray(double... values) {
        JsonArray arr = new JsonArray();
        for (double v : values) arr.add(v);
        return arr;
    }

    private static double round1(double v) {
        // Same half-up one-decimal rounding as EntityTracker.round1.
        return Math.round(v * 10.0) / 10.0;
    }
}
