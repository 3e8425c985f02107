// Stand-in for Minecraft's class_5219 (save properties): the level name.
package net.minecraft;

public record class_5219(String name) {
    public String method_150() { return name; }
}
