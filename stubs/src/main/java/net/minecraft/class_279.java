// Stand-in for Minecraft's class_279 (post chain): the passes read from a post_effect JSON; applying it records
// a frame note that it ran (no rendering).
package net.minecraft;

public class class_279 {
    public final class_2960 id;
    public final int passes;

    public class_279(class_2960 id, int passes) {
        this.id = id;
        this.passes = passes;
    }

    public void method_1258(class_276 target, class_9920 builder) {
        class_310 client = class_310.method_1551();
        if (client != null) client.frameNotes.add("post effect " + id + " applied (" + passes + " passes)");
    }
}
