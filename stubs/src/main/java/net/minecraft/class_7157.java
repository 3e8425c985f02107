// Stand-in for Minecraft's class_7157 (command registry access), the second parameter of client command registration.
package net.minecraft;

public interface class_7157 {
}
