// Stand-in for Minecraft's class_7677 (metadata section type): names a pack.mcmeta section.
package net.minecraft;

public class class_7677<T> {
}
