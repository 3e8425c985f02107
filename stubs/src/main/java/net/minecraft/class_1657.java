// Stand-in for Minecraft's class_1657 (player): inventory, hunger, the player screen handler (2x2 crafting) and a name.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    protected class_1661 inventory = new class_1661();
    private final class_1702 hunger = new class_1702();
    public class_1723 field_7498 = new class_1723(this);
    public class_1703 field_7512 = field_7498;
    /**
     * Every player here gets the fixed name "Player", whereas the game takes a player's name from
     * their profile.
     */
    public String name = "Player";

    protected class_1657(class_1937 world) { super(class_1299.field_6097, world, 20.0f); }

    public class_1661 method_31548() { return inventory; }
    public void shareInventory(class_1657 other) { inventory = other.inventory; }
    public class_1702 method_7344() { return hunger; }
    @Override public class_1799 method_6047() { return inventory.method_5438(inventory.method_67532()); }
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> method_6047();
            case field_6171 -> inventory.method_5438(40);
            default -> inventory.method_5438(36 + slot.armorIndex);
        };
    }
}
