// Stand-in for Minecraft's class_1086 (model rotation): the identity rotation.
package net.minecraft;

public enum class_1086 implements class_3665 {
    field_63619
}
