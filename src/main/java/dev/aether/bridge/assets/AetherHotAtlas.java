package dev.aether.bridge.assets;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import dev.aether.bridge.mixin.TextureAtlasAccessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_10725;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7764;
import net.minecraft.class_7771;

/**
 * AETHER HOT ATLAS
 * ================
 * Maintains a 1024×1024 dynamic hot atlas texture: a grid of 64×64 slots at
 * 16×16 pixels each.
 *
 * Every uploaded sprite is normalized to 16×16, painted into its hot atlas slot
 * and mirrored into a cell of the reserve sprite region of the live block and
 * item atlases, including a downsampled mip chain.
 */
public final class AetherHotAtlas {

    /** 1024×1024 atlas dimension in pixels. */
    public static final int ATLAS_SIZE = 1024;

    /** Each sprite occupies a 16×16 slot. */
    public static final int SLOT_SIZE = 16;

    /** Grid dimension: 1024 / 16 = 64 slots per row/column. */
    public static final int GRID_DIM = ATLAS_SIZE / SLOT_SIZE; // 64

    /**
     * Edge length in pixels of the reserve region in the block and item atlases,
     * split into 16×16 cells.
     */
    public static final int RESERVE_SIZE = 512;
    /**
     * There are 1024 reserve cells against 4096 hot atlas slots, so several hot slots share one
     * reserve cell.
     */
    public static final int RESERVE_GRID = RESERVE_SIZE / SLOT_SIZE; // 32

    /** ResourceLocation for the hot atlas texture. */
    public static final class_2960 HOT_ATLAS_ID =
            class_2960.method_60655("aether-bridge", "textures/atlas/hot_atlas.png");

    /**
     * Reserve sprite whose position in the block and item atlases marks the region
     * that receives mirrored sprite pixels.
     */
    public static final class_2960 RESERVE_SPRITE_ID =
            class_2960.method_60655("aether-bridge", "block/hot_reserve");

    /** Result of slotting a sprite PNG into the atlas. */
    public record SlotAllocation(
        /** Slot index 0–4095 (64×64 grid). */
        int slotIndex,
        /** Normalized U coordinate of the slot's top-left corner [0, 1]. */
        float u0,
        /** Normalized V coordinate of the slot's top-left corner [0, 1]. */
        float v0,
        /** Normalized U coordinate of the slot's bottom-right corner [0, 1]. */
        float u1,
        /** Normalized V coordinate of the slot's bottom-right corner [0, 1]. */
        float v1
    ) {}

    // ─────────────────────────────────────────────────────────────────────────
    // SINGLETON INSTANCE
    // ─────────────────────────────────────────────────────────────────────────

    private static final AetherHotAtlas INSTANCE = new AetherHotAtlas();

    /** Dynamic texture backing the hot atlas; created lazily. */
    private class_1043 dynamicTexture;

    /** Maps sprite_id → allocated slot index. */
    private final Map<class_2960, Integer> allocatedSlots = new ConcurrentHashMap<>();

    /**
     * Maps sprite_id → {@link class_1058} placed in the live block atlas
     * ({@code class_10725.field_56382}).
     */
    private final Map<class_2960, class_1058> blockSprites = new ConcurrentHashMap<>();

    /**
     * Maps sprite_id → {@link class_1058} placed in the live item atlas
     * ({@code class_10725.field_64477}).
     */
    private final Map<class_2960, class_1058> itemSprites = new ConcurrentHashMap<>();

    /** Increasing slot counter; slots wrap around the grid and are never freed. */
    private final AtomicInteger nextSlotCounter = new AtomicInteger(0);

    private AetherHotAtlas() {}

    // ─────────────────────────────────────────────────────────────────────────
    // STATIC ACCESSORS
    // ─────────────────────────────────────────────────────────────────────────

    public static AetherHotAtlas getInstance() {
        return INSTANCE;
    }

    /**
     * Lazily create and register the dynamic hot atlas texture.
     */
    public synchronized void ensureInitialized(class_310 client) {
        // Later calls return at once. The method is synchronized, so concurrent first calls still
        // create only one texture.
        if (dynamicTexture != null) return;

        dynamicTexture = new class_1043(() -> "AetherHotAtlas-1024", ATLAS_SIZE, ATLAS_SIZE, true);
        client.method_1531().method_4616(HOT_ATLAS_ID, dynamicTexture);
        dynamicTexture.method_4524();
    }

    /**
     * Upload a PNG byte array into the slot of {@code spriteId} in the hot atlas,
     * allocating a new slot on first use.
     *
     * @param client    Minecraft client instance
     * @param spriteId  unique identifier for this sprite
     * @param pngBytes  raw PNG bytes; the image is resampled to 16×16
     * @return slot allocation with atlas UV coordinates
     * @throws IOException if the PNG cannot be decoded
     */
    public synchronized SlotAllocation uploadSpritePng(class_310 client,
                                                        class_2960 spriteId,
                                                        byte[] pngBytes) throws IOException {
        // This makes dynamicTexture non-null below. An id uploaded again keeps its slot and is
        // repainted. The counter wraps modulo 4096, so the 4097th distinct id reuses slot 0.
        ensureInitialized(client);

        // ── 1. Slot allocation & PNG atlas painting ───────────────────────────
        int slot = allocatedSlots.computeIfAbsent(spriteId, k ->
            nextSlotCounter.getAndIncrement() % (GRID_DIM * GRID_DIM)
        );

        // Compute slot grid coordinates (col, row) in the main hot_atlas.png
        // Example: slot 130 is column 2, row 2, with pixel origin (32, 32).
        int hotCol = slot % GRID_DIM;
        int hotRow = slot / GRID_DIM;
        int hotX   = hotCol * SLOT_SIZE;
        int hotY   = hotRow * SLOT_SIZE;

        // Decode the PNG and paint into the main hot atlas slot.
        try (class_1011 decoded = class_1011.method_4309(new ByteArrayInputStream(pngBytes));
             class_1011 normalized16 = normalizeTo16x16(decoded)) {
            // With no pixel image, hot atlas painting is skipped, but the reserve mirroring below
            // still runs.
            class_1011 hotPixels = dynamicTexture.method_4525();
            if (hotPixels != null) {
                for (int py = 0; py < SLOT_SIZE; py++) {
                    for (int px = 0; px < SLOT_SIZE; px++) {
                        hotPixels.method_61941(hotX + px, hotY + py, normalized16.method_61940(px, py));
                    }
                }
                dynamicTexture.method_4524(); // flush visual atlas to GPU
            }

            // ── 2. Reserve cell ────────────────────────────────────────────────
            //
            // The reserve cell is derived from the hot-atlas slot number.
            // The reserve region is 512×512 = 32×32 cells of 16×16.
            int reserveSlot = slot % (RESERVE_GRID * RESERVE_GRID);
            // Example: slot 1060 maps to reserve slot 36, which is column 4, row 1. Slot 36 maps
            // to the same cell.
            int resCol = reserveSlot % RESERVE_GRID;
            int resRow = reserveSlot / RESERVE_GRID;

            // ── 3. Mirror into the live block atlas (class_10725.field_56382) ──
            class_1059 blocksAtlas = client.method_72703().method_73025(class_10725.field_56382);
            class_1058 blockSprite = mirrorIntoTerrainOrItemAtlas(blocksAtlas, spriteId, normalized16,
                                                                   resCol, resRow);
            // Null means the atlas has no reserve sprite; any earlier sprite stored for this id
            // then stays in the map.
            if (blockSprite != null) {
                class_1058 replaced = blockSprites.put(spriteId, blockSprite);
                if (replaced != null) replaced.method_45851().close();
            }

            // ── 4. Mirror into the live item atlas (class_10725.field_64477) ───
            // The same reserve cell coordinates are used here.
            class_1059 itemsAtlas = client.method_72703().method_73025(class_10725.field_64477);
            // Each atlas applies the cell offset to its own reserve origin, so the pixel positions
            // can differ between the two atlases.
            class_1058 itemSprite = mirrorIntoTerrainOrItemAtlas(itemsAtlas, spriteId, normalized16,
                                                                  resCol, resRow);
            if (itemSprite != null) {
                class_1058 replaced = itemSprites.put(spriteId, itemSprite);
                if (replaced != null) replaced.method_45851().close();
            }
        }

        // Normalized hot atlas UV coords [0,1] of the slot.
        // Example: slot 130 gives u0 = v0 = 32/1024 = 0.03125 and u1 = v1 = 48/1024 = 0.046875.
        float u0 = (float) hotX / ATLAS_SIZE;
        float v0 = (float) hotY / ATLAS_SIZE;
        float u1 = (float)(hotX + SLOT_SIZE) / ATLAS_SIZE;
        float v1 = (float)(hotY + SLOT_SIZE) / ATLAS_SIZE;

        return new SlotAllocation(slot, u0, v0, u1, v1);
    }

    /**
     * Retrieve the {@link class_1058} for a block-placeable sprite.
     * Returns the block-atlas missing-texture sprite if not found (never null).
     */
    public class_1058 getBlockSprite(class_310 client, class_2960 spriteId) {
        class_1058 s = blockSprites.get(spriteId);
        if (s != null) return s;
        // The fallback is looked up on every call and is not stored.
        return client.method_72703().method_73025(class_10725.field_56382).method_73023();
    }

    /**
     * Retrieve the {@link class_1058} for an item sprite.
     * Falls back to block-sprites, then the item-atlas missing sprite.
     */
    public class_1058 getItemSprite(class_310 client, class_2960 spriteId) {
        class_1058 s = itemSprites.get(spriteId);
        if (s != null) return s;
        class_1058 blockFallback = blockSprites.get(spriteId);
        if (blockFallback != null) return blockFallback;
        // The lookup order is item sprite, then block sprite, then the item atlas missing sprite.
        return client.method_72703().method_73025(class_10725.field_64477).method_73023();
    }

    public int getAllocatedSlotCount() {
        return allocatedSlots.size();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // PRIVATE HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Write {@code image16} and its downsampled mip chain into cell ({@code resCol}, {@code resRow})
     * of the reserve sprite region on the atlas GPU texture, and return a sprite covering that cell.
     *
     * @return the new {@link class_1058}, or null if {@code atlas} has no reserve sprite
     */
    private static class_1058 mirrorIntoTerrainOrItemAtlas(class_1059 atlas, class_2960 spriteId,
                                                           class_1011 image16, int resCol,
                                                           int resRow) {
        class_1058 reserve = atlas.method_4608(RESERVE_SPRITE_ID);
        // A lookup that yields the missing sprite is also treated as absent, so nothing is written
        // to the atlas.
        if (reserve == null || reserve == atlas.method_73023()) {
            return null;
        }

        int dstBaseX = reserve.method_35806() + resCol * SLOT_SIZE;
        int dstBaseY = reserve.method_35807() + resRow * SLOT_SIZE;
        TextureAtlasAccessor acc = (TextureAtlasAccessor) atlas;
        int atlasW = acc.aether$getWidth();
        int atlasH = acc.aether$getHeight();
        // At least one mip level is written even when the accessor reports zero.
        int mipCount = Math.max(1, acc.aether$getMipLevelCount());

        GpuTexture gpuTex = atlas.method_68004();
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // The loop consumes and closes this copy; image16 stays open for the caller.
        class_1011 currentMip = copyImage(image16);
        try {
            for (int mip = 0; mip < mipCount; mip++) {
                // Level sizes are 16, 8, 4, 2 and 1 for mips 0 to 4. From mip 5 the size is zero
                // and the loop stops.
                int w = SLOT_SIZE >> mip;
                int h = SLOT_SIZE >> mip;
                if (w <= 0 || h <= 0) break;
                // The destination offset halves with each level; for example, base x 528 becomes
                // 264 at mip 1 and 132 at mip 2.
                int dx = dstBaseX >> mip;
                int dy = dstBaseY >> mip;
                encoder.writeToTexture(gpuTex, currentMip, mip, 0, dx, dy, w, h, 0, 0);
                // Prepare the next mip level while there is one to write
                if (mip + 1 < mipCount && w >= 2 && h >= 2) {
                    // A smaller image is built only when another level will be written and both
                    // sides are at least 2.
                    class_1011 nextMip = downsample2x(currentMip);
                    currentMip.close();
                    currentMip = nextMip;
                }
            }
        } finally {
            // This closes whichever mip image is current, including when writeToTexture throws.
            currentMip.close();
        }

        // The sprite contents get their own copy because the caller's try block closes image16.
        class_1011 spriteCopy = copyImage(image16);
        class_7764 contents = new class_7764(spriteId, new class_7771(SLOT_SIZE, SLOT_SIZE), spriteCopy);
        // The sprite sits at the cell origin with zero padding.
        return new HotAtlasSprite(atlas.method_24106(), contents, atlasW, atlasH, dstBaseX, dstBaseY, 0);
    }

    private static class_1011 normalizeTo16x16(class_1011 src) {
        class_1011 out = new class_1011(SLOT_SIZE, SLOT_SIZE, false);
        int sw = src.method_4307();
        int sh = src.method_4323();
        for (int y = 0; y < SLOT_SIZE; y++) {
            // Nearest-neighbour row pick, clamped to the last row. For example, a 32-tall source
            // maps output row 5 to source row 10; sources under 16 repeat rows.
            int sy = Math.min(sh - 1, (y * sh) / SLOT_SIZE);
            for (int x = 0; x < SLOT_SIZE; x++) {
                int sx = Math.min(sw - 1, (x * sw) / SLOT_SIZE);
                out.method_61941(x, y, src.method_61940(sx, sy));
            }
        }
        return out;
    }

    /**
     * Pixel copy of a class_1011. Ownership of the copy transfers to the caller.
     */
    private static class_1011 copyImage(class_1011 src) {
        class_1011 copy = new class_1011(src.method_4307(), src.method_4323(), false);
        copy.method_4317(src);
        return copy;
    }

    /** 2x2 box-filter downsample: each output pixel averages four source texels per channel. */
    private static class_1011 downsample2x(class_1011 src) {
        // Each side is halved with a minimum of 1; for example, 16×16 becomes 8×8.
        int nw = Math.max(1, src.method_4307() >> 1);
        int nh = Math.max(1, src.method_4323() >> 1);
        class_1011 dst = new class_1011(nw, nh, false);
        for (int y = 0; y < nh; y++) {
            for (int x = 0; x < nw; x++) {
                int c00 = src.method_61940(x * 2, y * 2);
                int c10 = src.method_61940(x * 2 + 1, y * 2);
                int c01 = src.method_61940(x * 2, y * 2 + 1);
                int c11 = src.method_61940(x * 2 + 1, y * 2 + 1);
                // Average each channel separately to avoid component bleeding
                int a = ((c00 >>> 24) & 0xFF) + ((c10 >>> 24) & 0xFF) + ((c01 >>> 24) & 0xFF) + ((c11 >>> 24) & 0xFF);
                int r = ((c00 >>> 16) & 0xFF) + ((c10 >>> 16) & 0xFF) + ((c01 >>> 16) & 0xFF) + ((c11 >>> 16) & 0xFF);
                int g = ((c00 >>> 8) & 0xFF) + ((c10 >>> 8) & 0xFF) + ((c01 >>> 8) & 0xFF) + ((c11 >>> 8) & 0xFF);
                int b = (c00 & 0xFF) + (c10 & 0xFF) + (c01 & 0xFF) + (c11 & 0xFF);
                dst.method_61941(x, y, ((a >> 2) << 24) | ((r >> 2) << 16) | ((g >> 2) << 8) | (b >> 2));
            }
        }
        return dst;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // INNER CLASS
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * A {@link class_1058} placed at explicit pixel coordinates inside an atlas.
     */
    private static final class HotAtlasSprite extends class_1058 {
        /**
         * The explicit pixel position and atlas size are passed unchanged to the superclass
         * constructor.
         */
        HotAtlasSprite(class_2960 atlasLocation, class_7764 contents,
                       int atlasW, int atlasH, int x, int y, int padding) {
            super(atlasLocation, contents, atlasW, atlasH, x, y, padding);
        }
    }
}
