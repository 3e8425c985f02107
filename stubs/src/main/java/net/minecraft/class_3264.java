// Stand-in for Minecraft's class_3264 (PackType): client assets or server data.
package net.minecraft;

public enum class_3264 {
    field_14188("assets"), field_14190("data");

    public final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }
}
