// Stand-in for Minecraft's class_3264 (PackType): client assets (the only kind the stand-in reads).
package net.minecraft;

public enum class_3264 {
    field_14188("assets");

    public final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }
}
