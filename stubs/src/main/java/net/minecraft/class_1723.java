// Stand-in for Minecraft's class_1723 (player screen handler): slot 0 result, 1-4 the 2x2 crafting grid, 9-35 main, 36-44 hotbar.
package net.minecraft;

public class class_1723 extends class_1703 {
    /** The crafting grid: ingredients moved in by a recipe click, with the recipe they are for. */
    public final java.util.Map<class_1792, Integer> grid = new java.util.LinkedHashMap<>();
    public class_299.Recipe gridRecipe;

    public class_1723(class_1657 owner) { super(0); }
}
