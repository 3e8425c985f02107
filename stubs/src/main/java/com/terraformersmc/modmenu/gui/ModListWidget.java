// Stand-in for Mod Menu's ModListWidget: the rows built from ModMenu.ROOT_MODS, sorted by name, and the selected row.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.ModMenu;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ModListWidget {
    final List<ModListEntry> entries = new ArrayList<>();
    ModListEntry selected;

    public ModListWidget() {
        reloadFilters();
    }

    /** Rebuilds the rows from the current mods map; the selection follows its mod id. */
    public void reloadFilters() {
        String selectedId = selected == null ? null : selected.getMod().getId();
        entries.clear();
        selected = null;
        ModMenu.ROOT_MODS.values().stream().sorted(Comparator.comparing(m -> m.getName().toLowerCase())).forEach(m -> entries.add(new ModListEntry(m)));
        select(selectedId);
    }

    boolean select(String modId) {
        for (ModListEntry e : entries) if (e.getMod().getId().equals(modId)) selected = e;
        return selected != null && selected.getMod().getId().equals(modId);
    }
}
