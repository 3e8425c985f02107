// Stand-in for Minecraft's class_1044 (abstract texture): the type the texture manager registers.
package net.minecraft;

public abstract class class_1044 {
}
