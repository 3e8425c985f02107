// Stand-in for Minecraft's class_636 (client interaction manager): mining progress, placing, entity attack/use,
// slot clicks and recipe clicks on the player's inventory.
package net.minecraft;

public class class_636 {
    private final class_310 client;
    private class_2338 breakingPos;
    private float progress;

    public class_636(class_310 client) { this.client = client; }

    private class_1937 world() { return client.field_1687; }

    /** Starts breaking; blocks with no hardness break at once. */
    public boolean method_2910(class_2338 pos, class_2350 side) {
        class_2680 s = world().method_8320(pos);
        if (s.method_26215() || s.method_26204().method_36555() < 0) return false;
        breakingPos = pos.method_10062();
        progress = 0;
        if (s.method_26204().method_36555() == 0) breakBlock(pos);
        return true;
    }

    /** Continues breaking: speed / hardness / (30 with the right tool, else 100) per tick; air when it reaches 1. */
    public boolean method_2902(class_2338 pos, class_2350 side) {
        if (breakingPos == null || !breakingPos.equals(pos)) return method_2910(pos, side);
        class_2680 s = world().method_8320(pos);
        float hardness = s.method_26204().method_36555();
        if (s.method_26215() || hardness < 0) return false;
        float speed = client.field_1724.method_6047().method_7924(s);
        progress += speed / hardness / (!s.method_29291() || speed > 1 ? 30f : 100f);
        if (progress >= 1) breakBlock(pos);
        return true;
    }

    public void method_2925() { breakingPos = null; progress = 0; }

    private void breakBlock(class_2338 pos) {
        class_2680 s = world().method_8320(pos);
        world().method_8652(pos, class_2246.field_10124.method_9564(), 3);
        class_1792 drop = s.method_26204().method_8389();
        if (drop != class_1802.field_8162 && (!s.method_29291() || client.field_1724.method_6047().method_7924(s) > 1))
            client.field_1724.method_31548().method_7394(new class_1799(drop, 1));
        breakingPos = null;
        progress = 0;
    }

    /** Places the held block item on the hit face when that space is air and no entity is in it. */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        class_1799 stack = hand == class_1268.field_5808 ? player.method_6047() : player.method_31548().method_5438(40);
        if (!(stack.method_7909() instanceof class_1747 item)) return class_1269.field_5811;
        class_2338 target = hit.method_17777().method_10093(hit.method_17780());
        class_238 box = new class_238(target.method_10263(), target.method_10264(), target.method_10260(),
                target.method_10263() + 1, target.method_10264() + 1, target.method_10260() + 1);
        if (!world().method_8320(target).method_26215() || !world().method_8333(null, box, e -> true).isEmpty()) return class_1269.field_5814;
        world().method_8652(target, item.method_7711().method_9564(), 3);
        stack.method_7934(1);
        return class_1269.field_5812;
    }

    public void method_2918(class_1657 player, class_1297 target) {
        if (target instanceof class_1309 living) living.hurt(player.method_6047().method_7960() ? 1.0f : player.method_6047().method_7909().attackDamage());
    }

    public class_1269 method_2905(class_1657 player, class_1297 entity, class_1268 hand) { return class_1269.field_5811; }

    /** SWAP of a main slot (9-35) with a hotbar slot; QUICK_MOVE of the result slot 0 crafts from the grid. */
    public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) {
        class_1661 inv = player.method_31548();
        if (action == class_1713.field_7791 && slot >= 9 && slot < 45 && button >= 0 && button < 9) {
            int i = slot >= 36 ? slot - 36 : slot;
            class_1799 a = inv.method_5438(i);
            inv.method_5447(i, inv.method_5438(button));
            inv.method_5447(button, a);
        } else if (action == class_1713.field_7794 && slot == 0) {
            class_1723 h = player.field_7498;
            class_299.Recipe r = h.gridRecipe;
            while (r != null && r.ingredients().entrySet().stream().allMatch(e -> h.grid.getOrDefault(e.getKey(), 0) >= e.getValue())) {
                r.ingredients().forEach((item, n) -> h.grid.merge(item, -n, Integer::sum));
                inv.method_7394(new class_1799(r.result(), r.count()));
            }
            returnGrid(player);
        }
    }

    /** Moves one set of the recipe's ingredients from the inventory into the crafting grid, if the inventory has them. */
    public void method_2912(int syncId, class_10298 recipe, boolean craftAll) {
        class_1657 player = client.field_1724;
        returnGrid(player);
        class_299.Recipe r = class_299.recipes().get(recipe.comp_3263());
        if (!r.ingredients().entrySet().stream().allMatch(e -> player.method_31548().count(e.getKey()) >= e.getValue())) return;
        r.ingredients().forEach((item, n) -> { player.method_31548().remove(item, n); player.field_7498.grid.put(item, n); });
        player.field_7498.gridRecipe = r;
    }

    private static void returnGrid(class_1657 player) {
        class_1723 h = player.field_7498;
        h.grid.forEach((item, n) -> { if (n > 0) player.method_31548().method_7394(new class_1799(item, n)); });
        h.grid.clear();
        h.gridRecipe = null;
    }
}
