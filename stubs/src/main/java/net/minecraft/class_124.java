// Stand-in for Minecraft's class_124 (chat formatting): the colour and style codes the project uses.
package net.minecraft;

public enum class_124 {
    field_1077('2'), field_1065('6'), field_1080('7'), field_1063('8'), field_1060('a'), field_1075('b'),
    field_1061('c'), field_1076('d'), field_1054('e'), field_1068('f'), field_1067('l');

    public final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
