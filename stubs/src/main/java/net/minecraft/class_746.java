// Stand-in for Minecraft's class_746 (client player): ticks its keyboard input into plain walking, jumping and falling.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_634 field_3944 = new class_634();
    public class_744 field_3913;
    private final class_299 recipeBook = new class_299();

    public class_746(class_1937 world) { super(world); }

    public class_299 method_3130() { return recipeBook; }

    /** Walks ~0.2 block per tick along yaw (sprint 0.28) where the body fits, jumps from the ground, falls with gravity. */
    @Override public void method_5773() {
        super.method_5773();
        float forward = 0, strafe = 0;
        boolean jump = false;
        if (field_3913 != null) {
            field_3913.method_3129();
            class_241 move = field_3913.method_3128();
            forward = move.field_1342; strafe = move.field_1343; jump = field_3913.field_54155.comp_3163();
            if (field_3913.field_54155.comp_3165() && forward > 0) sprinting = true;
        }
        if (forward <= 0) sprinting = false;
        double len = Math.hypot(forward, strafe);
        double speed = len == 0 ? 0 : (sprinting ? 0.28 : 0.2) / Math.max(1, len);
        double rad = Math.toRadians(yaw);
        double dx = (-Math.sin(rad) * forward + Math.cos(rad) * strafe) * speed;
        double dz = (Math.cos(rad) * forward + Math.sin(rad) * strafe) * speed;
        if (jump && onGround) method_6043();
        move(dx, velocity.field_1351, dz);
        velocity = new class_243(0, (velocity.field_1351 - 0.08) * 0.98, 0);
    }
}
