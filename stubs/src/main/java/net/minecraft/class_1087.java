// Stand-in for Minecraft's class_1087 (block state model): what a block state is drawn with; gives its particle sprite.
package net.minecraft;

public interface class_1087 {
    class_1058 method_68511();
}
