// Stand-in for Minecraft's class_5862 (constant float provider): always gives its value.
package net.minecraft;

public record class_5862(float value) {
    public static class_5862 method_33908(float value) {
        return new class_5862(value);
    }
}
