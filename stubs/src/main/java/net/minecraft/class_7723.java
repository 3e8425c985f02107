// Stand-in for Minecraft's class_7723 (a world's dimensions): the stand-in makes only the flat world, so it holds nothing.
package net.minecraft;

public final class class_7723 {
}
