// Stand-in for Minecraft's class_1146 (weighed sound events): one sound event id with its subtitle and sounds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1146 {
    public final class_2960 id;
    public final String subtitle;
    public final List<class_1111> sounds = new ArrayList<>();

    public class_1146(class_2960 id, String subtitle) {
        this.id = id;
        this.subtitle = subtitle;
    }

    public void method_4885(class_1111 sound) {
        sounds.add(sound);
    }
}
