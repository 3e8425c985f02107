// Stand-in for Minecraft's class_5317 (world presets): method_64225 picks the flat preset (the only world the stand-in makes).
package net.minecraft;

public final class class_5317 {
    public static final class_5317 FLAT = new class_5317();

    private class_5317() {}

    public static class_5317 method_64225(Object registries) { return FLAT; }
}
