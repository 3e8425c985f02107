// Stand-in for Minecraft's class_419 (disconnected screen): shows why the connection ended.
package net.minecraft;

public class class_419 extends class_437 {
    public class_419(class_2561 reason) {
        super(reason);
    }
}
