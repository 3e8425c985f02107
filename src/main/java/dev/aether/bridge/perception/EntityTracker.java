/*
 * Collects entities around a player from an axis-aligned box grown by a radius, sorted nearest
 * first by method_5858, which the code treats as squared distance. scanNearbyEntities turns up to
 * 32 of them into JSON, while findNearestHostileWithin returns the single closest class_1569
 * inside a true sphere.
 */
package dev.aether.bridge.perception;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Scans for nearby entities within a specified AABB radius.
 */
public final class EntityTracker {

    private EntityTracker() {}

    /**
     * Scans for entities within a bounding box radius around the player.
     *
     * @param level  The level context
     * @param player The player origin
     * @param radius The bounding box radius (blocks)
     * @return JSON array of nearby entity representations
     */
    public static JsonArray scanNearbyEntities(class_1937 level, class_1657 player, int radius) {
        class_238 box = player.method_5829().method_1014(radius);
        // Only entities passing method_5805 are kept; the box is a cube, so entities in its
        // corners, farther than radius in straight-line distance, are still included.
        List<class_1297> nearby = level.method_8333(player, box, class_1297::method_5805);
        nearby.sort(Comparator.comparingDouble(player::method_5858));

        JsonArray arr = new JsonArray();
        // The cap is applied after sorting, so the closest entities win; with 50 in range the 18
        // farthest are dropped.
        int limit = Math.min(nearby.size(), 32);
        for (int i = 0; i < limit; i++) {
            class_1297 e = nearby.get(i);
            JsonObject obj = new JsonObject();
            obj.addProperty("uuid", e.method_5667().toString());

            class_2960 typeId = class_7923.field_41177.method_10221(e.method_5864());
            obj.addProperty("type", typeId != null ? typeId.toString() : "minecraft:unknown");

            double dx = round1(e.method_23317() - player.method_23317());
            double dy = round1(e.method_23318() - player.method_23318());
            double dz = round1(e.method_23321() - player.method_23321());

            JsonArray rel = new JsonArray();
            rel.add(dx);
            rel.add(dy);
            rel.add(dz);
            obj.add("rel", rel);

            // Straight-line distance is the square root of the squared distance, rounded to one
            // decimal like the rel offsets; health is added only for class_1309 instances.
            obj.addProperty("dist", round1(Math.sqrt(player.method_5858(e))));
            obj.addProperty("hostile", e instanceof class_1569);

            if (e instanceof class_1309 living) {
                obj.addProperty("health", round1(living.method_6032()));
            }

            arr.add(obj);
        }
        return arr;
    }

    /**
     * Returns the nearest hostile entity within the radius.
     */
    public static class_1297 findNearestHostileWithin(class_1937 level, class_1657 player, double maxDistance) {
        class_238 box = player.method_5829().method_1014(maxDistance);
        // The cube is only a coarse filter; comparing squared distances trims it to a sphere, so
        // with maxDistance 10 an entity at offset (10, 0, 10), about 14.1 away, is rejected.
        List<class_1297> hostiles = level.method_8333(player, box, e ->
            e.method_5805() && e instanceof class_1569 &&
            player.method_5858(e) <= maxDistance * maxDistance
        );

        // Returns null when nothing qualifies, so callers must check.
        if (hostiles.isEmpty()) return null;

        hostiles.sort(Comparator.comparingDouble(player::method_5858));
        return hostiles.get(0);
    }

    private static double round1(double v) {
        // Rounds to one decimal, halves upward: 2.345 gives 2.3 and -0.25 gives -0.2.
        return Math.round(v * 10.0) / 10.0;
    }
}
