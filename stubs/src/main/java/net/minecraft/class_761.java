// Stand-in for Minecraft's class_761 (world renderer, the type of class_310.field_1769): counts block re-render requests.
package net.minecraft;

public class class_761 {
    public int rebuilds;

    public void method_8571(int x, int y, int z) {
        rebuilds++;
    }
}
