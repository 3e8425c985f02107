// Stand-in for Minecraft's class_10302 (slot display): what a recipe slot shows; an item slot names its item by id.
package net.minecraft;

public interface class_10302 {
    record class_10306(class_2960 comp_3273) implements class_10302 {
    }
}
