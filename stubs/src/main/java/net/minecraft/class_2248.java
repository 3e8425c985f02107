// Stand-in for Minecraft's class_2248 (block): one default state per block; field_10651 numbers every registered state.
package net.minecraft;

public class class_2248 extends class_4970 {
    public static final class_2361<class_2680> field_10651 = new class_2361<>();
    private final class_2689 stateManager;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        stateManager = new class_2689(new class_2680(this));
    }

    public static int method_9507(class_2680 state) { return state == null ? 0 : Math.max(0, field_10651.method_10206(state)); }

    /**
     * Each block here has only this one state, whereas the game builds a state for every mix of a
     * block's property values.
     */
    public class_2680 method_9564() { return stateManager.method_11662().get(0); }
    public class_2689 method_9595() { return stateManager; }
    public class_1792 method_8389() { return class_1792.field_8003.getOrDefault(this, class_1802.field_8162); }
    public float method_36555() { return settings.hardness; }
    @Override public String toString() { class_2960 id = class_7923.field_41175.method_10221(this); return "Block{" + (id == null ? "unregistered" : id) + "}"; }
}
