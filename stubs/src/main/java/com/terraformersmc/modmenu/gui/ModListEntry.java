// Stand-in for Mod Menu's ModListEntry: one row of the mods list.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.util.mod.Mod;

public class ModListEntry {
    private final Mod mod;

    public ModListEntry(Mod mod) {
        this.mod = mod;
    }

    public Mod getMod() {
        return mod;
    }
}
