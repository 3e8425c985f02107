// Stand-in for Mod Menu's ModsScreen: the mods list with a selected entry; the console's `select <mod id>` picks one.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.ModMenu;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class ModsScreen extends class_437 {
    private final class_437 parent;
    private ModListWidget modList;

    public ModsScreen(class_437 parent) {
        super(class_2561.method_43470("Mods"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        modList = new ModListWidget();
    }

    public ModListEntry getSelectedEntry() {
        return modList == null ? null : modList.selected;
    }

    /** Console `select <mod id>` on the open Mods screen. */
    public static void select(class_437 screen, String modId) {
        if (!(screen instanceof ModsScreen s) || s.modList == null) throw new IllegalStateException("Mod Menu's Mods screen is not open");
        System.out.println(s.modList.select(modId) ? "[MODMENU] selected " + modId : "[MODMENU] no entry " + modId);
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        // Rows are drawn as plain text 12 pixels apart, the first at y 64, in place of Mod Menu's
        // scrolling list widget with icons.
        gfx.method_51439(field_22793, class_2561.method_43470("Mods (" + ModMenu.getDisplayedModCount() + ")"), 8, 40, 0xFFFFFFFF, true);
        int y = 52;
        for (ModListEntry e : modList.entries) {
            String mark = e == modList.selected ? "> " : "  ";
            gfx.method_51439(field_22793, class_2561.method_43470(mark + e.getMod().getName() + " (" + e.getMod().getId() + ")"), 8, y += 12, 0xFFFFFFFF, true);
        }
        super.method_25394(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
