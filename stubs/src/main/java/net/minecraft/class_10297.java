// Stand-in for Minecraft's class_10297 (recipe display entry): the network recipe id and how the recipe is shown.
package net.minecraft;

public record class_10297(class_10298 comp_3262, class_10295 comp_3263) {
}
