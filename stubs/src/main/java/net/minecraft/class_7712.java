// Stand-in for Minecraft's class_7712 (data configuration): the default (vanilla) configuration.
package net.minecraft;

public final class class_7712 {
    public static final class_7712 field_40260 = new class_7712();
}
