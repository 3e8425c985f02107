// Stand-in for Minecraft's class_10434 (client item); only its nested properties type class_10543 is used.
package net.minecraft;

public class class_10434 {
    /** Stand-in for class_10434.class_10543 (client item properties): the defaults. */
    public static final class class_10543 {
        public static final class_10543 field_55549 = new class_10543();
    }
}
