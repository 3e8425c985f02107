// Stand-in for Minecraft's class_642 (server entry): name and address of a multiplayer server.
package net.minecraft;

public class class_642 {
    public String field_3761;
}
