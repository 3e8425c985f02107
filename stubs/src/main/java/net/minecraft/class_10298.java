// Stand-in for Minecraft's class_10298 (network recipe id): index of a recipe in the recipe list.
package net.minecraft;

public record class_10298(int comp_3263) {
}
