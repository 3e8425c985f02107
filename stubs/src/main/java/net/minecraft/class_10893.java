// Stand-in for Minecraft's class_10893 (single-variant block state model): one model part for the state.
package net.minecraft;

public record class_10893(class_10889 part) implements class_1087 {
    @Override
    public class_1058 method_68511() {
        return part.particleIcon();
    }
}
