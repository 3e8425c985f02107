// Stand-in for Minecraft's class_299 (client recipe book): every known recipe, one collection each (all unlocked).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class class_299 {
    /** A shapeless recipe: ingredients to a result. In book order a recipe may come before its ingredient's (stick before oak_planks). */
    public record Recipe(class_2960 id, Map<class_1792, Integer> ingredients, class_1792 result, int count) {}

    public static List<Recipe> recipes() {
        return List.of(
            new Recipe(class_2960.method_60656("stick"), Map.of(class_1802.field_8118, 2), class_1802.field_8600, 4),
            new Recipe(class_2960.method_60656("oak_planks"), Map.of(class_1802.field_8583, 1), class_1802.field_8118, 4),
            new Recipe(class_2960.method_60656("crafting_table"), Map.of(class_1802.field_8118, 4), class_1802.field_8465, 1));
    }

    public List<class_516> method_1393() {
        List<class_516> out = new ArrayList<>();
        List<Recipe> all = recipes();
        for (int i = 0; i < all.size(); i++) {
            List<class_10302> ingredients = all.get(i).ingredients().keySet().stream().map(class_299::slot).toList();
            class_10295 display = new class_10301(ingredients, slot(all.get(i).result()));
            out.add(new class_516(List.of(new class_10297(new class_10298(i), display))));
        }
        return out;
    }

    private static class_10302 slot(class_1792 item) {
        return new class_10302.class_10306(class_7923.field_41178.method_10221(item));
    }
}
