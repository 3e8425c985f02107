package dev.aether.bridge.assets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.aether.bridge.AetherBridgeMod;
import dev.aether.bridge.mixin.BlockModelShaperAccessor;
import dev.aether.bridge.mixin.BlockModelWrapperAccessor;
import dev.aether.bridge.mixin.ModelManagerAccessor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10430;
import net.minecraft.class_10434;
import net.minecraft.class_10439;
import net.minecraft.class_1058;
import net.minecraft.class_10801;
import net.minecraft.class_10809;
import net.minecraft.class_10817;
import net.minecraft.class_10821;
import net.minecraft.class_1086;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_10893;
import net.minecraft.class_1092;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_746;
import net.minecraft.class_773;
import net.minecraft.class_777;
import net.minecraft.class_7775;
import net.minecraft.class_783;
import net.minecraft.class_7923;
import net.minecraft.class_796;
import net.minecraft.class_809;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Targeted model injection — explicit cache replacement.
 *
 * <p>Builds simple cube models for a mod's blocks and items and inserts them
 * directly into the BlockModelShaper state cache and the ModelManager item
 * model stores.</p>
 */
public final class TargetedModelInjector {

    /**
     * Together with CUBE_MAX this spans 0 to 16 on every axis, the whole cube in model units.
     */
    private static final Vector3fc CUBE_MIN = new Vector3f(0.0F, 0.0F, 0.0F);
    private static final Vector3fc CUBE_MAX = new Vector3f(16.0F, 16.0F, 16.0F);
    /**
     * UV 0,0 to 16,16 maps the whole sprite onto each face.
     */
    private static final class_783.class_10800 FULL_FACE_UV =
            new class_783.class_10800(0.0F, 0.0F, 16.0F, 16.0F);

    private TargetedModelInjector() {}

    public static int injectModModels(class_310 client, String modId,
                                       Map<String, byte[]> modResources) throws Exception {
        var hotAtlas = AetherHotAtlas.getInstance();
        hotAtlas.ensureInitialized(client);

        // ── Step 1: Upload all mod textures into the atlas ──
        String texPrefix = "assets/" + modId + "/textures/";
        for (var entry : modResources.entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(texPrefix) || !path.endsWith(".png")) continue;
            // Strips prefix and extension: with modId foo, "assets/foo/textures/block/ore.png"
            // becomes "block/ore", giving sprite id foo:block/ore.
            String rel = path.substring(texPrefix.length(), path.length() - ".png".length());
            class_2960 spriteId = class_2960.method_60655(modId, rel);
            hotAtlas.uploadSpritePng(client, spriteId, entry.getValue());
        }

        // ── Step 2: Parse block models and map face → texture ──
        Map<class_2960, Map<class_2350, class_2960>> blockModelTextures = new HashMap<>();
        String blockModelPrefix = "assets/" + modId + "/models/block/";
        for (var entry : modResources.entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(blockModelPrefix) || !path.endsWith(".json")) continue;
            String modelName = path.substring(blockModelPrefix.length(), path.length() - ".json".length());
            // "assets/foo/models/block/ore.json" becomes foo:block/ore, the same form step 6
            // builds from a block's path, which is how block and model are paired.
            class_2960 modelId = class_2960.method_60655(modId, "block/" + modelName);
            // A file that is not a JSON object throws out of this method before step 8, so none of
            // the caches are changed.
            JsonObject json = JsonParser.parseString(
                    new String(entry.getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
            blockModelTextures.put(modelId, resolveFaceTextures(modId, json));
        }

        // ── Step 3: Clone and extend BlockModelShaper state cache ──
        class_1092 modelManager = client.method_1554();
        class_773 shaper = modelManager.method_4743();

        var shaperAcc = (BlockModelShaperAccessor) shaper;
        // Working on copies leaves the live caches untouched until all three are written back
        // together in step 8.
        Map<class_2680, class_1087> mutableStateMap =
                new HashMap<>(shaperAcc.aether$getModelByStateCache());

        // ── Step 4: Clone ModelManager item stores ──
        ModelManagerAccessor mmAcc = (ModelManagerAccessor) modelManager;
        Map<class_2960, class_10439> mutableItemModels =
                new HashMap<>(mmAcc.aether$getBakedItemStackModels());
        Map<class_2960, class_10434.class_10543> mutableItemProps =
                new HashMap<>(mmAcc.aether$getItemProperties());

        // ── Step 5: Reference stone model for item display transforms ──
        class_809 standardBlockTransforms = extractStandardBlockTransforms(modelManager);

        // ── Step 6: Inject block models for every state of the mod's blocks ──
        int injectedCount = 0;
        // Only blocks whose namespace equals modId are touched.
        for (class_2960 blockId : class_7923.field_41175.method_10235()) {
            if (!modId.equals(blockId.method_12836())) continue;

            class_2248 block = class_7923.field_41175.method_63535(blockId);
            class_2960 defaultModelId = class_2960.method_60655(modId, "block/" + blockId.method_12832());
            // Without a matching model file every face uses the model id itself as its texture,
            // e.g. foo:block/ore, which matches the sprite uploaded from textures/block/ore.png.
            Map<class_2350, class_2960> faceMap =
                    blockModelTextures.getOrDefault(defaultModelId, uniformFaceMap(defaultModelId));

            // One baked model is shared by all states of the block, so no state property changes
            // its look.
            class_1087 stateModel = bakeCubeBlockStateModel(client, hotAtlas, faceMap);

            for (class_2680 state : block.method_9595().method_11662()) {
                mutableStateMap.put(state, stateModel);
            }
            // Counts blocks, not states.
            injectedCount++;

            // Place the block item model
            if (class_7923.field_41178.method_10250(blockId)) {
                class_10439 itemModel = bakeCubeItemModel(client, hotAtlas, faceMap, standardBlockTransforms);
                mutableItemModels.put(blockId, itemModel);
                mutableItemProps.putIfAbsent(blockId, class_10434.class_10543.field_55549);
            }
        }

        // ── Step 7: Inject standalone item models (swords, tools, etc.) ──
        String itemsDefPrefix = "assets/" + modId + "/items/";
        for (var entry : modResources.entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(itemsDefPrefix) || !path.endsWith(".json")) continue;
            String itemName = path.substring(itemsDefPrefix.length(), path.length() - ".json".length());
            class_2960 itemId = class_2960.method_60655(modId, itemName);

            // Skip if already placed as a block item
            if (mutableItemModels.containsKey(itemId)) continue;

            // Resolve texture from item model JSON, or fallback to item texture path
            class_2960 texId = resolveStandaloneItemTexture(modId, itemName, modResources);
            // Standalone items are also drawn as a cube, with one texture on all six faces and the
            // stone transforms.
            class_10439 itemModel = bakeCubeItemModel(client, hotAtlas,
                    uniformFaceMap(texId), standardBlockTransforms);
            mutableItemModels.put(itemId, itemModel);
            mutableItemProps.putIfAbsent(itemId, class_10434.class_10543.field_55549);
            injectedCount++;
        }

        // ── Step 8: Push updated caches back ──
        shaperAcc.aether$setModelByStateCache(mutableStateMap);
        mmAcc.aether$setBakedItemStackModels(mutableItemModels);
        mmAcc.aether$setItemProperties(mutableItemProps);

        // Runs after the writes so re-marked sections pick up the new models.
        markNearbySectionsDirty(client);
        return injectedCount;
    }

    public static void applyTombstoneModels(class_310 client, String modId) {
        if (client == null || client.method_1554() == null) return;
        class_773 shaper = client.method_1554().method_4743();

        var shaperAcc = (BlockModelShaperAccessor) shaper;
        Map<class_2680, class_1087> mutableStateMap =
                new HashMap<>(shaperAcc.aether$getModelByStateCache());

        // Taken from the shaper before the copy is written, so it is the model currently cached
        // for that state.
        class_1087 fallbackModel = shaper.method_3335(AetherBridgeMod.UNLOADED_BLOCK.method_9564());
        for (class_2960 blockId : class_7923.field_41175.method_10235()) {
            if (!modId.equals(blockId.method_12836())) continue;
            class_2248 tombstoneBlock = class_7923.field_41175.method_63535(blockId);
            for (class_2680 st : tombstoneBlock.method_9595().method_11662()) {
                mutableStateMap.put(st, fallbackModel);
            }
        }

        shaperAcc.aether$setModelByStateCache(mutableStateMap);
        markNearbySectionsDirty(client);
    }

    // ─────────────────── Block Model Baking ───────────────────

    private static class_1087 bakeCubeBlockStateModel(class_310 client,
                                                       AetherHotAtlas hotAtlas,
                                                       Map<class_2350, class_2960> faceTextures) {
        class_10817.class_10818 builder = new class_10817.class_10818();
        class_1058 particle = null;

        for (class_2350 dir : class_2350.values()) {
            // Faces left out by resolveFaceTextures fall back to block/stone in the default
            // namespace.
            class_2960 texId = faceTextures.getOrDefault(dir, class_2960.method_60656("block/stone"));
            class_1058 sprite = hotAtlas.getBlockSprite(client, texId);
            // The particle is the sprite of the first value in class_2350.values(); it stays null
            // only if every lookup returned null.
            if (particle == null) particle = sprite;

            class_783 face = new class_783(dir, -1, texId.toString(), FULL_FACE_UV,
                    class_10821.field_57029);
            // The block and item paths build identical quads: each face covers the full cube
            // bounds with the full UV.
            class_777 quad = class_796.method_3468(SIMPLE_PART_CACHE,
                    CUBE_MIN, CUBE_MAX, face, sprite, dir,
                    class_1086.field_63619, null, true, 0);

            builder.method_68053(dir, quad);
        }

        if (particle == null) {
            particle = hotAtlas.getBlockSprite(client, class_2960.method_60656("missingno"));
        }

        // The quads collected per face by the builder are combined with the particle sprite.
        class_10889 part = new class_10801(builder.method_68050(), true, particle);
        return new class_10893(part);
    }

    private static class_10439 bakeCubeItemModel(class_310 client,
                                                   AetherHotAtlas hotAtlas,
                                                   Map<class_2350, class_2960> faceTextures,
                                                   class_809 transforms) {
        List<class_777> quads = new ArrayList<>(6);
        class_1058 particle = null;

        for (class_2350 dir : class_2350.values()) {
            class_2960 texId = faceTextures.getOrDefault(dir, class_2960.method_60656("block/stone"));
            class_1058 sprite = hotAtlas.getBlockSprite(client, texId);
            if (particle == null) particle = sprite;

            class_783 face = new class_783(dir, -1, texId.toString(), FULL_FACE_UV,
                    class_10821.field_57029);
            class_777 quad = class_796.method_3468(SIMPLE_PART_CACHE,
                    CUBE_MIN, CUBE_MAX, face, sprite, dir,
                    class_1086.field_63619, null, true, 0);

            quads.add(quad);
        }

        if (particle == null) {
            // Unlike the block path, the missingno fallback here goes through getItemSprite.
            particle = hotAtlas.getItemSprite(client, class_2960.method_60656("missingno"));
        }

        // The transforms come from extractStandardBlockTransforms, so the cube is positioned like
        // the stone item.
        class_10809 props = new class_10809(true, particle, transforms);
        // Build the item model through the BlockModelWrapper accessor
        return BlockModelWrapperAccessor.aether$create(Collections.emptyList(), quads, props,
                BlockModelWrapperAccessor.aether$detectRenderType(quads));
    }

    private static final class_7775.class_12356 SIMPLE_PART_CACHE = vec -> new Vector3f(vec);

    // ─────────────────── Display Transforms ───────────────────

    private static class_809 extractStandardBlockTransforms(class_1092 modelManager) {
        // If stone's model is not a class_10430, class_809.field_4301 is used instead.
        class_10439 stoneModel = modelManager.method_65746(class_2960.method_60656("stone"));
        if (stoneModel instanceof class_10430 wrapper) {
            return ((BlockModelWrapperAccessor) wrapper).aether$getProperties().comp_3768();
        }
        return class_809.field_4301;
    }

    // ─────────────────── Texture Resolution ───────────────────

    private static Map<class_2350, class_2960> resolveFaceTextures(
            String modId, JsonObject modelJson) {
        Map<class_2350, class_2960> map = new EnumMap<>(class_2350.class);

        // No textures object yields an empty map, and every face later falls back to block/stone.
        if (!modelJson.has("textures") || !modelJson.get("textures").isJsonObject()) return map;
        JsonObject texObj = modelJson.getAsJsonObject("textures");

        class_2960 all = parseTexRef(modId, texObj, "all");
        class_2960 side = parseTexRef(modId, texObj, "side");
        class_2960 end = parseTexRef(modId, texObj, "end");

        for (class_2350 dir : class_2350.values()) {
            // Order of precedence per face: its own name, then "top" for field_11036 or "bottom"
            // for field_11033, then "end" for those two, then "side", then "all". For example
            // {"all":"foo:block/a","top":"foo:block/t"} gives field_11036 foo:block/t and the
            // other five foo:block/a.
            class_2960 specific = parseTexRef(modId, texObj, dir.method_10151());
            if (specific != null) {
                map.put(dir, specific);
            } else if ((dir == class_2350.field_11036
                    ? parseTexRef(modId, texObj, "top")
                    : (dir == class_2350.field_11033 ? parseTexRef(modId, texObj, "bottom") : null)) != null) {
                map.put(dir, parseTexRef(modId, texObj, dir == class_2350.field_11036 ? "top" : "bottom"));
            } else if ((dir == class_2350.field_11036 || dir == class_2350.field_11033) && end != null) {
                map.put(dir, end);
            } else if (dir.method_10166().method_10179() && side != null) {
                map.put(dir, side);
            } else if (all != null) {
                map.put(dir, all);
            }
        }
        return map;
    }

    private static class_2960 parseTexRef(String modId, JsonObject texObj, String key) {
        if (!texObj.has(key)) return null;
        JsonElement el = texObj.get(key);
        if (!el.isJsonPrimitive()) return null;
        String raw = el.getAsString();
        // References starting with "#" are not followed; the key counts as absent and the next
        // rule is tried.
        if (raw.startsWith("#")) return null;
        // A value without a namespace is placed in modId, so "block/ore" becomes foo:block/ore.
        return raw.contains(":") ? class_2960.method_12829(raw)
                : class_2960.method_60655(modId, raw);
    }

    private static class_2960 resolveStandaloneItemTexture(String modId, String itemName,
                                                             Map<String, byte[]> res) {
        // Try to read the item model JSON to find its texture reference
        String itemModelPath = "assets/" + modId + "/models/item/" + itemName + ".json";
        // With no item model file, or no usable layer0, the texture is foo:item/<itemName>.
        byte[] bytes = res.get(itemModelPath);
        if (bytes != null) {
            JsonObject json = JsonParser.parseString(
                    new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("textures") && json.get("textures").isJsonObject()) {
                JsonObject tex = json.getAsJsonObject("textures");
                class_2960 layer0 = parseTexRef(modId, tex, "layer0");
                if (layer0 != null) return layer0;
            }
        }
        // Fallback: item texture path matching item name
        return class_2960.method_60655(modId, "item/" + itemName);
    }

    private static Map<class_2350, class_2960> uniformFaceMap(class_2960 texId) {
        Map<class_2350, class_2960> map = new EnumMap<>(class_2350.class);
        for (class_2350 dir : class_2350.values()) {
            map.put(dir, texId);
        }
        return map;
    }

    // ─────────────────── Cache Refresh ───────────────────

    private static void markNearbySectionsDirty(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1769 == null) return;
        // Marks a 5 by 5 by 5 block of 125 positions, offset -2 to 2 on each axis from the
        // player's coordinates as converted by class_4076.method_18675.
        int cx = class_4076.method_18675(player.method_31477());
        int cy = class_4076.method_18675(player.method_31478());
        int cz = class_4076.method_18675(player.method_31479());
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    client.field_1769.method_8571(cx + dx, cy + dy, cz + dz);
                }
            }
        }
    }
}
