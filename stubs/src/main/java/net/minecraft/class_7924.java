// Stand-in for Minecraft's class_7924 (registry keys): the keys of the registries the stand-in has.
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.method_29180(class_2960.method_60656("block"));
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.method_29180(class_2960.method_60656("item"));
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.method_29180(class_2960.method_60656("dimension"));
}
