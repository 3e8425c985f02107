// Stand-in for Mod Menu's ModMenu: the mods it lists (all, and those without a parent) and the cached mod count.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.util.mod.FabricMod;
import com.terraformersmc.modmenu.util.mod.Mod;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class ModMenu {
    public static final Map<String, Mod> MODS = new LinkedHashMap<>();
    public static final Map<String, Mod> ROOT_MODS = new LinkedHashMap<>();
    private static String cachedDisplayedModCount;

    static {
        // Every loaded mod goes into ROOT_MODS here, whereas Mod Menu leaves out mods that have a
        // parent.
        for (ModContainer c : FabricLoader.getInstance().getAllMods()) {
            Mod mod = new FabricMod(c);
            MODS.put(mod.getId(), mod);
            ROOT_MODS.put(mod.getId(), mod);
        }
    }

    public static void clearModCountCache() {
        cachedDisplayedModCount = null;
    }

    public static String getDisplayedModCount() {
        if (cachedDisplayedModCount == null) cachedDisplayedModCount = String.valueOf(ROOT_MODS.size());
        return cachedDisplayedModCount;
    }
}
