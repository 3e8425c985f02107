// Stand-in for Minecraft's class_2680 (block state): its block, air/opaque flags, collision shape and hardness.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block.settings.air; }
    public boolean method_26216() { return block.settings.opaque; }
    public boolean method_29291() { return block.settings.requiresTool; }
    public class_265 method_26220(class_1937 world, class_2338 pos) { return block.settings.collidable ? class_265.FULL : class_265.EMPTY; }
    @Override public String toString() { return block.toString(); }
}
