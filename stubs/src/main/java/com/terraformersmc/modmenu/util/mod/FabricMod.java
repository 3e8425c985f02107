// Stand-in for Mod Menu's FabricMod: a mods-list entry made from a Fabric Loader mod.
package com.terraformersmc.modmenu.util.mod;

import net.fabricmc.loader.api.ModContainer;

public class FabricMod implements Mod {
    private final ModContainer container;

    public FabricMod(ModContainer container) {
        this.container = container;
    }

    @Override
    public String getId() {
        return container.getMetadata().getId();
    }

    @Override
    public String getName() {
        return container.getMetadata().getName();
    }
}
