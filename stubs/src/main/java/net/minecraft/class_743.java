// Stand-in for Minecraft's class_743 (keyboard input): each tick turns the held movement keys into the input the player tick uses.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 options;

    public class_743(class_315 options) {
        this.options = options;
    }

    @Override
    public void method_3129() {
        field_54155 = new class_10185(options.field_1894.method_1434(), options.field_1881.method_1434(),
                options.field_1913.method_1434(), options.field_1849.method_1434(), options.field_1903.method_1434(),
                options.field_1832.method_1434(), options.field_1867.method_1434());
        field_55868 = new class_241((field_54155.comp_3161() ? 1 : 0) - (field_54155.comp_3162() ? 1 : 0),
                (field_54155.comp_3159() ? 1 : 0) - (field_54155.comp_3160() ? 1 : 0));
    }
}
