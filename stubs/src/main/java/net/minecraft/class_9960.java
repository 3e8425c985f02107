// Stand-in for Minecraft's class_9960 (level target bundle): the ids of the frame's external targets.
package net.minecraft;

import java.util.Set;

public class class_9960 {
    public static final Set<class_2960> field_53902 = Set.of(class_2960.method_60656("main"));
}
