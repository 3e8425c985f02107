// Stand-in for Minecraft's class_310 (the client): one client thread at 20 ticks a second; each tick runs handed tasks, ticks the player, fires END_CLIENT_TICK and renders one recorded frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static volatile class_310 instance;

    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329();
    public final class_757 field_1773;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_636 field_1761;
    public class_437 field_1755;
    public class_1132 field_1766;
    public class_761 field_1769 = new class_761();
    public class_32 field_1748;
    public class_7196 field_39010;
    public class_3304 resourceManager;
    public class_1092 field_1763;
    public class_1144 field_1727;
    public class_1060 field_1764;
    public class_11701 field_61504;
    public class_10156 field_53830;
    public class_276 field_1689;
    /** Run when the client stops, after CLIENT_STOPPING (e.g. saving and stopping the integrated server). */
    public final List<Runnable> stopHooks = new ArrayList<>();
    /** The text drawn in the last frame, and notes of what else it did (e.g. post effects applied), printed by the console. */
    public volatile class_332 lastFrame = new class_332();
    public final List<String> frameNotes = new ArrayList<>();
    private final class_1041 window = new class_1041();
    private final class_9779 tickCounter = new class_9779();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Console lines waiting; one is handled per tick, so each sees the frame drawn after the one before. */
    public final ConcurrentLinkedQueue<Runnable> consoleLines = new ConcurrentLinkedQueue<>();
    private Thread thread;
    private volatile boolean running = true;
    private int fps = 20, frames;
    private long second = System.nanoTime();

    public class_310() {
        instance = this;
        field_1773 = new class_757(this);
        field_1748 = new class_32();
        field_39010 = new class_7196();
        resourceManager = new class_3304(class_3264.field_14188);
        field_61504 = new class_11701();
        field_1763 = new class_1092();
        field_1727 = new class_1144();
        field_1764 = new class_1060();
        field_53830 = new class_10156();
        field_1689 = new class_276();
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Hands a task to the client thread, which runs it with the other handed tasks at the start of its next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** Runs the client on the calling thread until method_1592 is called. */
    public void run() {
        thread = Thread.currentThread();
        method_1507(new class_442());
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
        long next = System.nanoTime();
        while (running) {
            try {
                tick();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (++frames % 20 == 0) {
                fps = (int) Math.round(20e9 / Math.max(1, System.nanoTime() - second));
                second = System.nanoTime();
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    break;
                }
            } else next = System.nanoTime();
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        for (Runnable r : stopHooks) r.run();
    }

    public void method_1592() {
        running = false;
    }

    private void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if ((task = consoleLines.poll()) != null) task.run();
        if (field_1724 != null) field_1724.method_5773();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        frameNotes.clear();
        field_1773.method_3192(tickCounter, true);
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_4071 method_18506() {
        return null;
    }

    public class_1132 method_1576() {
        return field_1766;
    }

    public class_642 method_1558() {
        return null;
    }

    public class_32 method_1586() {
        return field_1748;
    }

    public class_7196 method_41735() {
        return field_39010;
    }

    public class_1092 method_1554() {
        return field_1763;
    }

    public class_1144 method_1483() {
        return field_1727;
    }

    public class_1060 method_1531() {
        return field_1764;
    }

    public class_11701 method_72703() {
        return field_61504;
    }

    public class_10156 method_62887() {
        return field_53830;
    }

    public class_276 method_1522() {
        return field_1689;
    }

    public class_1041 method_22683() {
        return window;
    }

    public int method_47599() {
        return fps;
    }
}
