// Stand-in for Minecraft's class_789 (model element rotation); the project passes none.
package net.minecraft;

public final class class_789 {
}
