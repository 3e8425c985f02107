// Stand-in for Minecraft's class_7172 (option instance): one option's current value.
package net.minecraft;

public class class_7172<T> {
    private final String key;
    T field_37868;

    public class_7172(String key, T value) {
        this.key = key;
        this.field_37868 = value;
    }

    public T method_41753() {
        return field_37868;
    }

    @Override
    public String toString() {
        return key + "=" + field_37868;
    }
}
