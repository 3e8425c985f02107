// Stand-in for Minecraft's class_744 (player input): the movement keys pressed this tick and the movement vector they give.
package net.minecraft;

public class class_744 {
    public class_10185 field_54155 = class_10185.field_54098;
    protected class_241 field_55868 = class_241.field_1340;

    public void method_3129() {
    }

    public class_241 method_3128() {
        return field_55868;
    }
}
