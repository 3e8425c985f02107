// Stand-in for Minecraft's class_1058 (texture atlas sprite): its contents and where it sits in its atlas.
package net.minecraft;

public class class_1058 {
    private final class_2960 atlas;
    private final class_7764 contents;
    private final int x, y;
    public final float u0, v0, u1, v1;

    public class_1058(class_2960 atlas, class_7764 contents, int atlasW, int atlasH, int x, int y, int padding) {
        this.atlas = atlas;
        this.contents = contents;
        this.x = x;
        this.y = y;
        this.u0 = (float) x / atlasW;
        this.v0 = (float) y / atlasH;
        this.u1 = (float) (x + contents.size.width()) / atlasW;
        this.v1 = (float) (y + contents.size.height()) / atlasH;
    }

    public int method_35806() {
        return x;
    }

    public int method_35807() {
        return y;
    }

    public class_7764 method_45851() {
        return contents;
    }
}
