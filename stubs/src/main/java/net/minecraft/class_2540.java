// Stand-in for Minecraft's class_2540 (packet byte buffer): a growable byte buffer with VarInt and UTF-8 string coding.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in;
    private int pos;

    public class_2540() {}
    public class_2540(byte[] data) { in = data; }

    public byte[] toByteArray() { return in != null ? Arrays.copyOf(in, in.length) : out.toByteArray(); }
    public int readableBytes() { return in != null ? in.length - pos : out.size(); }

    public class_2540 writeByte(int b) { out.write(b); return this; }
    public int readByte() {
        if (in == null) { in = out.toByteArray(); pos = 0; }
        if (pos >= in.length) throw new IndexOutOfBoundsException("Buffer underflow at " + pos);
        return in[pos++];
    }

    public class_2540 method_10804(int v) {
        while ((v & ~0x7F) != 0) { writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        return writeByte(v);
    }

    public int method_10816() {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /**
     * Neither this nor method_19772 checks a maximum length, unlike Minecraft's buffer, which
     * rejects strings over 32767 characters.
     */
    public class_2540 method_10814(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        method_10804(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    public String method_19772() {
        int n = method_10816();
        if (n < 0 || n > readableBytes()) throw new IllegalStateException("Bad string length " + n);
        String s = new String(in, pos, n, StandardCharsets.UTF_8);
        pos += n;
        return s;
    }
}
