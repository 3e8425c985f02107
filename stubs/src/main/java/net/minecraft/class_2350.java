// Stand-in for Minecraft's class_2350 (direction): the six faces with offsets, opposites, names and axes.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0), field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1), field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    private final String name;
    private final int dx, dy, dz;

    class_2350(String name, int dx, int dy, int dz) { this.name = name; this.dx = dx; this.dy = dy; this.dz = dz; }

    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }
    public String method_10151() { return name; }
    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }
    public class_2351 method_10166() { return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051; }

    public static class_2350 method_10168(String name) {
        for (class_2350 d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    /** The direction closest to the given vector. */
    public static class_2350 method_10142(double x, double y, double z) {
        class_2350 best = field_11043;
        // Starting below every dot product, a zero vector gives down here; the game starts at the
        // smallest positive float, so a zero vector gives north.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    /** Horizontal facing for a yaw in degrees (0 = south). */
    public static class_2350 method_10150(double yaw) {
        int i = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        return new class_2350[] {field_11035, field_11039, field_11043, field_11034}[i];
    }

    public enum class_2351 {
        field_11048, field_11052, field_11051;
        public boolean method_10179() { return this != field_11052; }
    }
}
