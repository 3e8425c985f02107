// Stand-in for Minecraft's class_1799 (item stack): an item with a count and damage.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count, damage;

    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }

    public boolean method_7960() { return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0; }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int c) { if (this != field_8037) count = c; }
    public void method_7934(int n) { method_7939(count - n); }
    public void method_7933(int n) { method_7939(count + n); }
    public int method_7914() { return item == null ? 64 : item.method_7882(); }
    public boolean method_31574(class_1792 i) { return method_7909() == i; }
    public boolean method_7963() { return !method_7960() && item.method_7841() > 0; }
    public int method_7936() { return method_7960() ? 0 : item.method_7841(); }
    /**
     * Nothing here ever sets damage, so this always gives 0, unlike the game, which raises an
     * item's damage as it is used.
     */
    public int method_7919() { return damage; }
    public float method_7924(class_2680 state) { return method_7960() ? 1.0f : item.getMiningSpeed(state); }
    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
