// Stand-in for Minecraft's class_5317 (world presets): method_64225 gives the flat test dimensions (the only world the stand-in makes).
package net.minecraft;

public final class class_5317 {
    private class_5317() {}

    public static class_7723 method_64225(class_7225.class_7874 registries) { return new class_7723(); }
}
