// Stand-in for Minecraft's class_2868 (selected-slot packet): the hotbar slot the client selected.
package net.minecraft;

public record class_2868(int comp_3407) implements class_2596<Object> {
}
