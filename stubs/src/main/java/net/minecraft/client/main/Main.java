// Stand-in for Minecraft's client main: creates the client and runs it on this thread until quit, then starts the console.
package net.minecraft.client.main;

import net.minecraft.class_310;

public final class Main {
    public static void main(String[] args) {
        class_310 client = new class_310();
        Console.start(client);
        client.run();
    }
}
