// Stand-in for Minecraft's class_516 (recipe result collection): the recipe display entries of one group.
package net.minecraft;

import java.util.List;

public class class_516 {
    private final List<class_10297> entries;

    public class_516(List<class_10297> entries) { this.entries = entries; }

    public List<class_10297> method_2650() { return entries; }
}
