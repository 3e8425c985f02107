// Stand-in for Brigadier's Suggestions: the completions offered for an input.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static Suggestions merge(List<Suggestions> all) {
        List<Suggestion> l = new ArrayList<>();
        // Keeps the first-seen order and drops equal texts, whereas Brigadier sorts the merged
        // suggestions.
        all.forEach(s -> s.list.stream().filter(x -> !l.contains(x)).forEach(l::add));
        return new Suggestions(l);
    }
}
