// Stand-in for Minecraft's class_4970 (abstract block): holds the block settings; class_2251 is the settings builder.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) { this.settings = settings; }

    public static class class_2251 {
        public float hardness;
        public boolean collidable = true, opaque = true, air, requiresTool;
        public class_5321<class_2248> key;

        public static class_2251 method_9637() { return new class_2251(); }
        /**
         * The resistance argument is dropped here; Minecraft's settings also store it as the blast
         * resistance.
         */
        public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; return this; }
        public class_2251 method_9632(float strength) { return method_9629(strength, strength); }
        public class_2251 method_9634() { collidable = false; opaque = false; return this; }
        public class_2251 method_26250() { air = true; return method_9634(); }
        public class_2251 method_29292() { requiresTool = true; return this; }
        public class_2251 method_63500(class_5321<class_2248> key) { this.key = key; return this; }
    }
}
