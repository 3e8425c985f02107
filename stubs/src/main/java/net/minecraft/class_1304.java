// Stand-in for Minecraft's class_1304 (equipment slot): hands and armour slots.
package net.minecraft;

public enum class_1304 {
    field_6173(-1), field_6171(-1), field_6166(0), field_6172(1), field_6174(2), field_6169(3);

    public final int armorIndex;

    class_1304(int armorIndex) { this.armorIndex = armorIndex; }
}
