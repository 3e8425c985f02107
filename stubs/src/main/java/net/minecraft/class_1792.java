// Stand-in for Minecraft's class_1792 (item): stack size, durability and tool speed; field_8003 maps blocks to their items.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 {
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();
    protected final class_1793 settings;

    public class_1792(class_1793 settings) { this.settings = settings; }

    public int method_7882() { return settings.maxCount; }
    public int method_7841() { return settings.maxDamage; }
    /** Mining speed against a block state: the tool speed for blocks that need a tool, else 1. */
    public float getMiningSpeed(class_2680 state) { return state.method_29291() ? settings.toolSpeed : 1.0f; }
    public float attackDamage() { return settings.attackDamage; }
    @Override public String toString() { class_2960 id = class_7923.field_41178.method_10221(this); return id == null ? "unregistered" : id.method_12832(); }

    public static class class_1793 {
        int maxCount = 64, maxDamage;
        float toolSpeed = 1.0f, attackDamage = 1.0f;
        class_5321<class_1792> key;
        boolean blockPrefixedKey;

        public class_1793 method_7895(int damage) { maxDamage = damage; maxCount = 1; return this; }
        public class_1793 method_63685() { blockPrefixedKey = true; return this; }
        public class_1793 method_63686(class_5321<class_1792> key) { this.key = key; return this; }
        /** A pickaxe-like tool: mining speed for blocks that need a tool, and attack damage. */
        public class_1793 tool(float speed, float damage) { toolSpeed = speed; attackDamage = damage; return this; }
    }
}
