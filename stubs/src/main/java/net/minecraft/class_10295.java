// Stand-in for Minecraft's class_10295 (recipe display): what a recipe shows in the recipe book.
package net.minecraft;

public interface class_10295 {
    class_10302 comp_3258();
}
