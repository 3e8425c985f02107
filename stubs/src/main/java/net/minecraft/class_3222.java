// Stand-in for Minecraft's class_3222 (server player): a player on a server world; received payloads can be handed to a sink.
package net.minecraft;

public class class_3222 extends class_1657 {
    /** Where payloads sent to this player go (the client of an integrated server, or a log on a dedicated one). */
    public java.util.function.Consumer<class_8710> connection;

    public class_3222(class_3218 world, String name) { super(world); this.name = name; }

    public class_3218 method_51469() { return (class_3218) world; }
}
