// Stand-in for Minecraft's class_2689 (state manager): the list of a block's states (one, as the stand-in has no properties).
package net.minecraft;

import java.util.List;

public class class_2689 {
    private final List<class_2680> states;

    public class_2689(class_2680 only) { states = List.of(only); }

    public List<class_2680> method_11662() { return states; }
}
