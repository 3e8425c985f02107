// Stand-in for Minecraft's world renderer (the type of class_310.field_1769, never named by the project): counts block re-render requests.
package net.minecraft;

public class WorldRenderer {
    public int rebuilds;

    public void method_8571(int x, int y, int z) {
        rebuilds++;
    }
}
