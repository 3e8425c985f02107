// Stand-in for Minecraft's class_1092 (model manager): at start every registered block state gets a plain model
// whose particle is the block atlas sprite <ns>:block/<path>; holds the item model and item property maps.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1092 {
    private Map<class_2960, class_10439> field_55472 = new HashMap<>();
    private Map<class_2960, class_10434.class_10543> field_55573 = new HashMap<>();
    private final class_1087 missing;
    private final class_773 shaper;

    public class_1092() {
        class_1059 blocks = class_310.method_1551().method_72703().method_73025(class_10725.field_56382);
        missing = model(blocks.method_73023());
        Map<class_2680, class_1087> models = new HashMap<>();
        for (class_2960 id : class_7923.field_41175.method_10235()) {
            class_1087 m = model(blocks.method_4608(class_2960.method_60655(id.method_12836(), "block/" + id.method_12832())));
            for (class_2680 state : class_7923.field_41175.method_63535(id).method_9595().method_11662()) models.put(state, m);
        }
        shaper = new class_773(models, missing);
    }

    private static class_1087 model(class_1058 particle) {
        return new class_10893(new class_10801(new class_10817.class_10818().method_68050(), true, particle));
    }

    public class_773 method_4743() {
        return shaper;
    }

    public class_1087 method_68046() {
        return missing;
    }

    public class_10439 method_65746(class_2960 id) {
        return field_55472.get(id);
    }
}
