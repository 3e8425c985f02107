package dev.aether.bridge.actuation;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_10297;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2868;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_516;
import net.minecraft.class_636;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Client-side controller for Minecraft inventory, hotbar slot switching,
 * human-like gradual aim angle steps, block interactions, and recipe book crafting.
 */
public final class InventoryController {
    private InventoryController() {}

    /**
     * Automatically selects the best tool in the hotbar to break the given block state.
     * Sends a selected-slot packet if a hotbar slot other than the currently
     * selected one is chosen.
     * @return The hotbar index [0-8] chosen; the current slot if no hotbar item is faster.
     */
    public static int selectBestToolForBlock(class_746 player, class_2680 targetState) {
        // Starting from the current slot means a tie keeps it. Only a strictly faster item
        // replaces it, so among equals the earliest slot wins.
        class_1661 inv = player.method_31548();
        int bestSlot = inv.method_67532(); // keep current by default
        float bestSpeed = inv.method_5438(bestSlot).method_7924(targetState);

        for (int i = 0; i < 9; i++) {
            class_1799 candidate = inv.method_5438(i);
            float speed = candidate.method_7924(targetState);
            if (speed > bestSpeed) {
                bestSpeed = speed;
                bestSlot = i;
            }
        }

        // A packet goes out only when the slot actually changes.
        setCarriedSlotWithPacket(player, bestSlot);
        return bestSlot;
    }

    /**
     * Finds the slot in the hotbar containing the specified item ID.
     * If it is located in the main backpack inventory, it performs a swap with the current hotbar slot.
     * If found, sets the active hotbar slot and transmits a network packet.
     * @return The hotbar slot index, or -1 if the item is not in the player's inventory.
     */
    public static int selectItemInHotbar(class_310 client, class_746 player, class_2960 itemId) {
        // The hotbar is searched first, so an item already there never causes an inventory swap.
        class_1792 targetItem = class_7923.field_41178.method_63535(itemId);
        class_1661 inv = player.method_31548();

        // 1. Check hotbar (indices 0 - 8)
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inv.method_5438(i);
            if (!stack.method_7960() && stack.method_31574(targetItem)) {
                setCarriedSlotWithPacket(player, i);
                return i;
            }
        }

        // 2. Check main inventory (indices 9 - 35)
        class_636 gameMode = client.field_1761;
        // Without field_1761 the main inventory is never searched, and the result is -1 even if
        // the item is there.
        if (gameMode != null) {
            for (int i = 9; i < 36; i++) {
                class_1799 stack = inv.method_5438(i);
                // The item is swapped into the currently selected hotbar slot, so whatever was
                // there moves to slot i.
                if (!stack.method_7960() && stack.method_31574(targetItem)) {
                    // Swap this item into the currently selected hotbar slot
                    int targetHotbar = inv.method_67532();

                    // Perform client inventory swap using slot mechanic:
                    // Button index in swapping container slot space:
                    // Valid container swap-buttons are 0..8 (Hotbar 1..9).
                    gameMode.method_2906(
                        player.field_7498.field_7763,
                        i,
                        targetHotbar, // button
                        class_1713.field_7791, // SWAP mechanic
                        player
                    );
                    setCarriedSlotWithPacket(player, targetHotbar);
                    return targetHotbar;
                }
            }
        }

        return -1;
    }

    public static void setCarriedSlotWithPacket(class_746 player, int hotbarSlot) {
        // Values outside 0..8 are ignored silently. The local slot changes first, then the server
        // is told.
        if (hotbarSlot < 0 || hotbarSlot > 8) return;
        class_1661 inv = player.method_31548();
        if (inv.method_67532() != hotbarSlot) {
            inv.method_61496(hotbarSlot);
            // Tell the server about the new selected slot
            if (player.field_3944 != null) {
                player.field_3944.method_52787(new class_2868(hotbarSlot));
            }
        }
    }

    /**
     * Place a block at [x,y,z] using the given item. Automatically selects the item in the hotbar
     * and performs a block-hit interaction against a neighbouring face.
     */
    public static JsonObject placeBlock(class_310 client, int x, int y, int z, String itemIdStr, String preferredFace) {
        JsonObject res = new JsonObject();
        class_746 player = client.field_1724;
        class_636 gameMode = client.field_1761;
        if (player == null || client.field_1687 == null || gameMode == null) {
            res.addProperty("status", "ERROR");
            res.addProperty("message", "No active client player/world");
            res.addProperty("error", true);
            return res;
        }

        // A bare id gets the minecraft namespace, so "stone" becomes "minecraft:stone". A null
        // parse result is reported as an unknown item.
        class_2960 itemId = class_2960.method_12829(itemIdStr.contains(":") ? itemIdStr : "minecraft:" + itemIdStr);
        if (itemId == null || !class_7923.field_41178.method_10250(itemId)) {
            res.addProperty("status", "ERROR");
            res.addProperty("message", "Unknown item_id: " + itemIdStr);
            res.addProperty("error", true);
            return res;
        }

        // The held slot can change here even when the placement later fails.
        int slot = selectItemInHotbar(client, player, itemId);
        if (slot < 0) {
            res.addProperty("status", "MISSING_ITEM");
            res.addProperty("message", "Item not found in inventory: " + itemId);
            res.addProperty("error", true);
            return res;
        }

        class_2338 targetPos = new class_2338(x, y, z);
        class_2350 hitFace = class_2350.field_11036; // default face up
        class_2338 supportPos = targetPos.method_10074(); // default support block below

        // Find a non-air neighbor block
        if (preferredFace == null || preferredFace.isBlank()) {
            // Neighbours are tried in class_2350.values() order and the first non-air one is the
            // support. If all six are air, the defaults stay: the block below, hit on its top
            // face.
            for (class_2350 dir : class_2350.values()) {
                class_2338 neighbor = targetPos.method_10093(dir);
                class_2680 nState = client.field_1687.method_8320(neighbor);
                if (!nState.method_26215()) {
                    supportPos = neighbor;
                    hitFace = dir.method_10153(); // hit side is opposite of directed face
                    break;
                }
            }
        } else {
            // The support is the block on the opposite side of the named face. A name that does
            // not parse keeps the defaults.
            class_2350 parsed = class_2350.method_10168(preferredFace.toLowerCase());
            if (parsed != null) {
                hitFace = parsed;
                supportPos = targetPos.method_10093(parsed.method_10153());
            }
        }

        // The hit point is the centre of the support's hit face; support (0,63,0) hit on the top
        // gives (0.5,64.0,0.5).
        class_243 hitVec = class_243.method_24953(supportPos).method_1031(
            hitFace.method_10148() * 0.5,
            hitFace.method_10164() * 0.5,
            hitFace.method_10165() * 0.5
        );

        // Face view smoothly
        turnToward(player, hitVec, 35.0f);

        // Place using interactBlock
        class_3965 hitResult = new class_3965(hitVec, hitFace, supportPos, false);
        // The look turn is limited to 35 degrees per call, so the interaction can be sent before
        // the view fully faces the hit point.
        class_1269 interaction = gameMode.method_2896(player, class_1268.field_5808, hitResult);

        // Swing hand
        player.method_6104(class_1268.field_5808);

        // A failed interaction is reported as ATTEMPTED, not as an error.
        res.addProperty("status", interaction.method_23665() ? "PLACED" : "ATTEMPTED");
        res.addProperty("item", itemId.toString());
        res.addProperty("slot", slot);
        return res;
    }

    /**
     * Attack or interact with an entity identified by UUID string.
     */
    public static JsonObject interactEntity(class_310 client, String uuidStr, String action) {
        JsonObject res = new JsonObject();
        class_746 player = client.field_1724;
        class_636 gameMode = client.field_1761;
        if (player == null || client.field_1687 == null || gameMode == null) {
            res.addProperty("status", "ERROR");
            res.addProperty("message", "No active client player/world");
            res.addProperty("error", true);
            return res;
        }

        UUID targetUuid;
        try {
            targetUuid = UUID.fromString(uuidStr);
        } catch (IllegalArgumentException badUuid) {
            res.addProperty("status", "ERROR");
            res.addProperty("message", "Invalid entity UUID: " + uuidStr);
            res.addProperty("error", true);
            return res;
        }

        // Search living entities in a box grown by 16 blocks around the player
        class_1297 target = null;
        // The search area is a box, so its corners reach about 27.7 blocks (16 times the square
        // root of 3). The player is excluded and only entities passing method_5805 are considered.
        class_238 search = player.method_5829().method_1014(16.0);
        for (class_1297 candidate : client.field_1687.method_8333(player, search, class_1297::method_5805)) {
            if (candidate.method_5667().equals(targetUuid)) {
                target = candidate;
                break;
            }
        }

        if (target == null) {
            res.addProperty("status", "NOT_FOUND");
            res.addProperty("message", "Entity not found within 16 blocks: " + uuidStr);
            res.addProperty("error", true);
            return res;
        }

        // Face the target smoothly toward its bounding box center
        class_243 targetCenter = target.method_5829().method_1005();
        turnToward(player, targetCenter, 35.0f);

        // Any other action value, null included, means interact rather than attack.
        if ("attack".equalsIgnoreCase(action)) {
            gameMode.method_2918(player, target);
            player.method_6104(class_1268.field_5808);
            res.addProperty("status", "ATTACKED");
        } else {
            class_1269 interaction = gameMode.method_2905(player, target, class_1268.field_5808);
            player.method_6104(class_1268.field_5808);
            res.addProperty("status", interaction.method_23665() ? "INTERACTED" : "ATTEMPTED");
        }

        res.addProperty("entity_uuid", uuidStr);
        return res;
    }

    /**
     * Crafts an item matching recipe book ID.
     */
    public static JsonObject craftItem(class_310 client, String recipeIdStr, int count) {
        JsonObject res = new JsonObject();
        class_746 player = client.field_1724;
        class_636 gameMode = client.field_1761;
        if (player == null || gameMode == null) {
            res.addProperty("status", "ERROR");
            res.addProperty("message", "No active client player");
            res.addProperty("error", true);
            return res;
        }

        // Cap quantity between 1 and 64
        // The count is clamped first: 0 or a negative value becomes 1, and 100 becomes 64.
        int crafts = Math.max(1, Math.min(64, count));

        // Get client-side recipe display entries from client recipe book
        List<class_516> collections = player.method_3130().method_1393();
        class_10297 matchedEntry = null;

        // Match the first entry whose result's string form contains the given ID
        outer:
        for (class_516 col : collections) {
            // Matching is by substring of the result slot's string form, so the first entry in
            // collection order whose result contains the text wins; ingredients do not match.
            for (class_10297 entry : col.method_2650()) {
                if (entry.comp_3263().comp_3258().toString().contains(recipeIdStr)) {
                    matchedEntry = entry;
                    break outer;
                }
            }
        }

        // Unlike the other failures, this result carries no error flag.
        if (matchedEntry == null) {
            res.addProperty("status", "RECIPE_NOT_UNLOCKED_OR_FOUND");
            res.addProperty("recipe_id", recipeIdStr);
            res.addProperty("message", "Recipe was not found in unlocked ClientRecipeBook collections.");
            return res;
        }

        // Perform craft requests: click recipe in recipe book tab, then click result slot
        for (int i = 0; i < crafts; i++) {
            // Each round sends one recipe click and one shift-click on slot 0 of field_7512's
            // container. Success is reported as CRAFT_DISPATCHED without checking what was
            // crafted.
            gameMode.method_2912(player.field_7512.field_7763, matchedEntry.comp_3262(), false);
            // Shift-click the crafting result out of slot 0
            gameMode.method_2906(player.field_7512.field_7763, 0, 0, class_1713.field_7794, player);
        }

        res.addProperty("status", "CRAFT_DISPATCHED");
        res.addProperty("recipe_id", recipeIdStr);
        res.addProperty("count", crafts);
        return res;
    }

    /**
     * Helper: incrementally rotate player look angle towards the target point, limited by maxStep (deg/tick).
     */
    public static void turnToward(class_746 player, class_243 target, float maxStepDeg) {
        // Each axis moves at most maxStepDeg per call, so a large turn needs several calls.
        class_243 eye = player.method_33571();
        double dx = target.field_1352 - eye.field_1352;
        double dy = target.field_1351 - eye.field_1351;
        double dz = target.field_1350 - eye.field_1350;

        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Converted from radians to degrees, then shifted by -90.
        float desiredYaw = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float desiredPitch = (float) -(class_3532.method_15349(dy, horiz) * (180.0 / Math.PI));

        float newYaw = LocalPathfinder.stepAngle(player.method_36454(), desiredYaw, maxStepDeg);
        float newPitch = LocalPathfinder.stepAngle(player.method_36455(), desiredPitch, maxStepDeg);
        // Pitch is clamped to the range -90 to 90 after stepping.
        newPitch = class_3532.method_15363(newPitch, -90.0f, 90.0f);

        // Assign rotation (triggers packet update on tick)
        player.method_36456(newYaw);
        player.method_36457(newPitch);
        // field_6241 is set to the new yaw.
        player.field_6241 = player.method_36454();
    }
}
