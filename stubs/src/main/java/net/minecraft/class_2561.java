// Stand-in for Minecraft's class_2561 (text component): a literal string with appended parts (styles are not kept).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2561 implements class_5348 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();

    protected class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public static class_2561 method_43473() {
        return new class_2561("");
    }

    public class_2561 method_27692(class_124 style) {
        return this;
    }

    public class_2561 method_27695(class_124... style) {
        return this;
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The plain text, with formatting codes written into strings removed. */
    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text.replaceAll("\u00a7.", ""));
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
