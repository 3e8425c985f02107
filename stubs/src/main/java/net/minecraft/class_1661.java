// Stand-in for Minecraft's class_1661 (player inventory): 36 main slots (0-8 hotbar), 4 armour, offhand, selected slot.
package net.minecraft;

public class class_1661 {
    private final class_1799[] slots = new class_1799[41];
    private int selected;

    public class_1661() { java.util.Arrays.fill(slots, class_1799.field_8037); }

    public int method_5439() { return slots.length; }
    public class_1799 method_5438(int i) { return i >= 0 && i < slots.length && !slots[i].method_7960() ? slots[i] : class_1799.field_8037; }
    public void method_5447(int i, class_1799 s) { slots[i] = s == null ? class_1799.field_8037 : s; }
    public int method_67532() { return selected; }
    public void method_61496(int s) { if (s >= 0 && s < 9) selected = s; }

    /** Adds a stack into matching then empty main slots; returns false when something did not fit. */
    public synchronized boolean method_7394(class_1799 stack) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < 36 && !stack.method_7960(); i++) {
                class_1799 s = method_5438(i);
                if (pass == 0 ? s.method_7960() || !s.method_31574(stack.method_7909()) : !s.method_7960()) continue;
                if (pass == 1) { s = new class_1799(stack.method_7909(), 0); slots[i] = s; }
                int n = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                s.method_7933(n);
                stack.method_7934(n);
            }
        }
        return stack.method_7960();
    }

    /** Counts an item over the main slots. */
    public int count(class_1792 item) {
        int n = 0;
        for (int i = 0; i < 36; i++) if (method_5438(i).method_31574(item)) n += method_5438(i).method_7947();
        return n;
    }

    /** Removes up to n of an item from the main slots. */
    public synchronized void remove(class_1792 item, int n) {
        for (int i = 0; i < 36 && n > 0; i++) {
            class_1799 s = method_5438(i);
            if (!s.method_31574(item)) continue;
            int k = Math.min(n, s.method_7947());
            s.method_7934(k);
            n -= k;
        }
    }
}
