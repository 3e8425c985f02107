// Stand-in for Minecraft's class_5285 (generator options): seed, structures, bonus chest.
package net.minecraft;

public record class_5285(long seed, boolean generateStructures, boolean bonusChest) {
}
