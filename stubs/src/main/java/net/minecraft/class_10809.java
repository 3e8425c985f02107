// Stand-in for Minecraft's class_10809 (model render properties): block light flag, particle sprite, display transforms.
package net.minecraft;

public record class_10809(boolean usesBlockLight, class_1058 particleIcon, class_809 comp_3768) {
}
