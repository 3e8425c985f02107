// Stand-in for Mod Menu's Mod: one entry of the mods list.
package com.terraformersmc.modmenu.util.mod;

public interface Mod {
    String getId();

    String getName();
}
