// Stand-in for Minecraft's class_1111 (sound): a sound file location with volume, pitch, weight and flags.
package net.minecraft;

public record class_1111(class_2960 location, class_5862 volume, class_5862 pitch, int weight, class_1112 type,
                         boolean stream, boolean preload, int attenuationDistance) {
    /** Stand-in for class_1111.class_1112 (sound type): a sound file. */
    public enum class_1112 {
        field_5474
    }
}
