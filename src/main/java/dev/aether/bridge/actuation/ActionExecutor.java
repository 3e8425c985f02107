/*
 * Runs at most one long-running client action at a time, either walking along a planned path or
 * mining one block, and advances it one step at the end of every client tick. startMoveTo and
 * startMineBlock check their preconditions, build the action and return a CompletableFuture that
 * is later completed with a JSON result object. The single running action sits in ACTIVE_ACTION:
 * installing a new one cancels the previous one, and the tick handler clears it and releases the
 * held keys once tick reports completion. Both actions stop early when checkReactiveHazard reports
 * damage or a nearby hostile, and initClient must be called for any action to progress.
 */
package dev.aether.bridge.actuation;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.aether.bridge.perception.EntityTracker;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_433;
import net.minecraft.class_636;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class ActionExecutor {
    private ActionExecutor() {}

    /**
     * Contract for running actions: tick returns true only after it has completed its own future,
     * and cancel must complete the future with an error result and release whatever it holds.
     */
    private interface TickAction {
        boolean tick(class_310 client, class_746 player);
        void cancel(class_310 client, String reason);
    }

    /**
     * Shared by the start methods and the tick handler; clearing always uses compareAndSet so that
     * an action swapped in by a newer request in the meantime is not wiped out.
     */
    private static final AtomicReference<TickAction> ACTIVE_ACTION = new AtomicReference<>();

    /**
     * Must be called once at client start; without it actions are created but never ticked, so
     * only futures completed early by the start methods ever finish.
     */
    public static void initClient() {
        ClientTickEvents.END_CLIENT_TICK.register(ActionExecutor::onEndClientTick);
    }

    private static void onEndClientTick(class_310 client) {
        // The field_1837 flag on field_1690 is forced false on every end tick, whether or not an
        // action is running.
        if (client.field_1690 != null) {
            if (client.field_1690.field_1837) {
                client.field_1690.field_1837 = false;
            }
        }

        // While an action is active, a field_1755 of type class_433 is cleared with
        // method_1507(null) so the action keeps being driven.
        if (client.field_1755 instanceof class_433) {
            if (ACTIVE_ACTION.get() != null) {
                client.method_1507(null);
            }
        }

        TickAction action = ACTIVE_ACTION.get();
        if (action == null) {
            return;
        }

        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            // The slot is cleared before cancel runs, so the cancelled action cannot be ticked
            // again if cancel throws or takes time.
            ACTIVE_ACTION.compareAndSet(action, null);
            action.cancel(client, "Client world disconnected");
            return;
        }

        // Normal completion goes through this branch; MoveAction's success paths do not release
        // keys themselves, so releaseMovementAndAttackKeys here is what stops the player walking.
        boolean done = action.tick(client, player);
        if (done) {
            ACTIVE_ACTION.compareAndSet(action, null);
            releaseMovementAndAttackKeys(client);
        }
    }

    /**
     * Floors both the player position and the target to block coordinates, asks LocalPathfinder
     * for waypoints and wraps them in a MoveAction; errors are reported in the future rather than
     * thrown.
     */
    public static CompletableFuture<JsonObject> startMoveTo(class_310 client, double targetX, double targetY, double targetZ, boolean sprint) {
        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            future.complete(errorJson("No active client player/world"));
            return future;
        }

        if (client.field_1755 instanceof class_433) {
            client.method_1507(null);
        }

        // Plan a path from the player's block position to the goal block
        // Coordinates are floored to block positions, so -0.3 becomes block -1, not 0.
        int sx = class_3532.method_15357(player.method_23317());
        int sy = class_3532.method_15357(player.method_23318());
        int sz = class_3532.method_15357(player.method_23321());
        int gx = class_3532.method_15357(targetX);
        int gy = class_3532.method_15357(targetY);
        int gz = class_3532.method_15357(targetZ);

        // The final argument 1024 is passed through to computePath unchanged.
        List<LocalPathfinder.Waypoint> waypoints = LocalPathfinder.computePath(LocalPathfinder.forLevel(client.field_1687), sx, sy, sz, gx, gy, gz, 1024);

        // With no path found, a single waypoint at the goal block is used so the player still
        // walks straight at it; the jump flag is set when the goal is higher, e.g. start y 64 and
        // goal y 66 gives jump=true, while equal heights give false.
        if (waypoints.isEmpty()) {
            waypoints = List.of(new LocalPathfinder.Waypoint(gx, gy, gz, gy > sy, false));
        }

        // Health is sampled now so later ticks can detect any loss taken during the move.
        MoveAction next = new MoveAction(targetX, targetY, targetZ, sprint, waypoints, player.method_6032(), future);
        swapAction(client, next);
        return future;
    }

    /**
     * Completes immediately with ALREADY_AIR when the block already reads as method_26215, or with
     * an error when the block is out of reach; otherwise it starts a MineAction.
     */
    public static CompletableFuture<JsonObject> startMineBlock(class_310 client, int x, int y, int z) {
        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null || client.field_1761 == null) {
            future.complete(errorJson("No active client player/world"));
            return future;
        }

        class_2338 pos = new class_2338(x, y, z);
        class_2680 state = client.field_1687.method_8320(pos);
        if (state.method_26215()) {
            JsonObject alreadyAir = new JsonObject();
            alreadyAir.addProperty("status", "ALREADY_AIR");
            alreadyAir.add("pos", posArray(x, y, z));
            future.complete(alreadyAir);
            return future;
        }

        // Compared as a squared distance against 36 (6 squared): a block centre 5 blocks from the
        // eye gives 25 and passes, while 7 blocks gives 49 and is rejected.
        double distSq = player.method_33571().method_1025(class_243.method_24953(pos));
        if (distSq > 36.0) {
            future.complete(errorJson("Target block is out of reach (> 6 blocks): " + pos.method_23854()));
            return future;
        }

        if (client.field_1755 instanceof class_433) {
            client.method_1507(null);
        }

        MineAction next = new MineAction(pos, player.method_6032(), future);
        swapAction(client, next);
        return future;
    }

    /**
     * getAndSet installs the new action atomically, so exactly one caller receives the previous
     * action and cancels it, and that previous future completes with the "Preempted" error.
     */
    private static void swapAction(class_310 client, TickAction next) {
        TickAction prev = ACTIVE_ACTION.getAndSet(next);
        if (prev != null) {
            prev.cancel(client, "Preempted by newer MCP action");
        }
    }

    private static final class MoveAction implements TickAction {
        private final double goalX;
        private final double goalY;
        private final double goalZ;
        private final boolean sprint;
        private final List<LocalPathfinder.Waypoint> waypoints;
        private final float startHealth;
        private final CompletableFuture<JsonObject> future;

        /**
         * Per-run progress: the next unreached waypoint, ticks run so far, and consecutive ticks
         * with almost no movement, measured against lastPos from the previous tick.
         */
        private int waypointIndex = 0;
        private int ticksElapsed = 0;
        private int stuckTicks = 0;
        private class_243 lastPos = null;

        MoveAction(double goalX, double goalY, double goalZ, boolean sprint, List<LocalPathfinder.Waypoint> waypoints, float startHealth, CompletableFuture<JsonObject> future) {
            this.goalX = goalX;
            this.goalY = goalY;
            this.goalZ = goalZ;
            this.sprint = sprint;
            this.waypoints = waypoints;
            this.startHealth = startHealth;
            this.future = future;
        }

        @Override
        public boolean tick(class_310 client, class_746 player) {
            // Checks run in a fixed order each tick: hazard, arrival at the goal, timeout,
            // waypoint advance, path exhausted, then steering and stuck detection; an earlier
            // result wins over the later ones.
            ticksElapsed++;

            // Check reactive safety triggers
            JsonObject hazard = checkReactiveHazard(client, player, startHealth);
            if (hazard != null) {
                future.complete(hazard);
                return true;
            }

            // Check whether the goal has been reached
            double distGoalHoriz = Math.hypot(goalX - player.method_23317(), goalZ - player.method_23321());
            // Arrival needs the horizontal distance within 0.75 and the height within 2.0; a
            // player at (10.5, 64, 10.5) with goal (11, 64, 11) is hypot(0.5, 0.5) ≈ 0.71 away and
            // arrives.
            if (distGoalHoriz <= 0.75 && Math.abs(goalY - player.method_23318()) <= 2.0) {
                completeSuccess(player, "ARRIVED");
                return true;
            }

            // Since ticksElapsed is incremented first, this fires on the 301st tick and reports a
            // success-shaped PARTIAL_TIMEOUT rather than an error.
            if (ticksElapsed > 300) {
                completeSuccess(player, "PARTIAL_TIMEOUT");
                return true;
            }

            // Check if we have passed or are close to the current waypoint
            while (waypointIndex < waypoints.size()) {
                LocalPathfinder.Waypoint wp = waypoints.get(waypointIndex);
                double wx = wp.x() + 0.5;
                double wz = wp.z() + 0.5;
                double distWpHoriz = Math.hypot(wx - player.method_23317(), wz - player.method_23321());
                if (distWpHoriz <= 0.65 && Math.abs(wp.y() - player.method_23318()) <= 1.6) {
                    waypointIndex++;
                } else {
                    break;
                }
            }

            // distGoalHoriz was measured earlier in this tick; with the path used up, within 1.5
            // blocks still reports ARRIVED and anything farther reports REACHED_CLOSEST_REACHABLE.
            if (waypointIndex >= waypoints.size()) {
                // Navigated all path steps but still hasn't strictly reached the goal X, Z
                // Complete successfully since path is depleted
                completeSuccess(player, distGoalHoriz <= 1.5 ? "ARRIVED" : "REACHED_CLOSEST_REACHABLE");
                return true;
            }

            LocalPathfinder.Waypoint wp = waypoints.get(waypointIndex);
            // The aim point takes its y from the player rather than the waypoint, so the turn
            // toward it is driven by the horizontal offset.
            class_243 aimPoint = new class_243(wp.x() + 0.5, player.method_23320(), wp.z() + 0.5);

            // Smooth look toward aim point (max ~35 degrees per tick turn)
            InventoryController.turnToward(player, aimPoint, 35.0f);

            // Keys control
            client.field_1690.field_1894.method_23481(true); // move forward
            // Keys set here stay pressed between ticks until completion or cancel releases them.
            client.field_1690.field_1867.method_23481(sprint); // sprint keybind

            // Dynamic jump / climb logic
            boolean shouldJump = wp.jump() || player.field_5976 || player.method_5799() || wp.swim();
            client.field_1690.field_1903.method_23481(shouldJump);

            // Stuck detection mechanism
            class_243 curPos = player.method_73189();
            // Skipped on the first tick because there is no previous position; method_1025 returns
            // a squared distance, so 0.0009 means less than 0.03 blocks moved in a tick.
            if (lastPos != null) {
                double delta = curPos.method_1025(lastPos);
                if (delta < 0.0009) {
                    stuckTicks++;
                    // Exactly the 8th consecutive stalled tick triggers one forced method_6043
                    // when method_24828 holds; if the player stays stalled until 30, the move ends
                    // as OBSTRUCTED, and any real movement resets the count.
                    if (stuckTicks == 8) {
                        // Force jump if touching ground
                        if (player.method_24828()) {
                            player.method_6043();
                        }
                    }
                    if (stuckTicks >= 30) {
                        completeSuccess(player, "OBSTRUCTED");
                        return true;
                    }
                } else {
                    stuckTicks = 0;
                }
            }
            lastPos = curPos;

            return false;
        }

        /**
         * Positions in the result are rounded to one decimal by doubleArray.
         */
        private void completeSuccess(class_746 player, String status) {
            JsonObject res = new JsonObject();
            res.addProperty("status", status);
            res.addProperty("ticks", ticksElapsed);
            res.add("pos", doubleArray(player.method_23317(), player.method_23318(), player.method_23321()));
            res.add("goal", doubleArray(goalX, goalY, goalZ));
            future.complete(res);
        }

        @Override
        public void cancel(class_310 client, String reason) {
            // Cancel bypasses the tick handler's completion branch, so keys must be released here.
            releaseMovementAndAttackKeys(client);
            future.complete(errorJson(reason));
        }
    }

    private static final class MineAction implements TickAction {
        private final class_2338 targetPos;
        private final float startHealth;
        private final CompletableFuture<JsonObject> future;

        /**
         * started separates the first mining tick, which calls method_2910, from later ones, which
         * call method_2902; initialBlockId is recorded on that first tick.
         */
        private boolean started = false;
        private int ticksElapsed = 0;
        private String initialBlockId = "minecraft:unknown";

        MineAction(class_2338 targetPos, float startHealth, CompletableFuture<JsonObject> future) {
            this.targetPos = targetPos;
            this.startHealth = startHealth;
            this.future = future;
        }

        @Override
        public boolean tick(class_310 client, class_746 player) {
            ticksElapsed++;

            // Check reactive safety triggers
            JsonObject hazard = checkReactiveHazard(client, player, startHealth);
            if (hazard != null) {
                // method_2925 is called on hazard, timeout and cancel paths, before the future is
                // completed.
                if (client.field_1761 != null) {
                    client.field_1761.method_2925();
                }
                future.complete(hazard);
                return true;
            }

            class_2680 state = client.field_1687.method_8320(targetPos);
            // If the block turns to air before the first mining tick, the MINED result still
            // reports "minecraft:unknown", because initialBlockId has not been set yet.
            if (state.method_26215()) {
                JsonObject out = new JsonObject();
                out.addProperty("status", "MINED");
                out.addProperty("block", initialBlockId);
                out.addProperty("ticks", ticksElapsed);
                out.add("pos", posArray(targetPos.method_10263(), targetPos.method_10264(), targetPos.method_10260()));
                future.complete(out);
                return true;
            }

            // Gives up on the 241st tick with MINE_TIMEOUT, which carries no position.
            if (ticksElapsed > 240) {
                if (client.field_1761 != null) {
                    client.field_1761.method_2925();
                }
                JsonObject out = new JsonObject();
                out.addProperty("status", "MINE_TIMEOUT");
                out.addProperty("block", initialBlockId);
                out.addProperty("ticks", ticksElapsed);
                future.complete(out);
                return true;
            }

            class_636 gameMode = client.field_1761;
            // The face is recomputed every tick because the player's eye position can change
            // between ticks.
            class_2350 face = chooseExposedFace(player, targetPos);

            // Smooth look at target block
            InventoryController.turnToward(player, class_243.method_24953(targetPos), 35.0f);

            if (!started) {
                // A null registry id falls back to "minecraft:unknown" rather than failing.
                class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
                initialBlockId = id != null ? id.toString() : "minecraft:unknown";

                // Select correct tool
                InventoryController.selectBestToolForBlock(player, state);

                // Start mining
                gameMode.method_2910(targetPos, face);
                player.method_6104(class_1268.field_5808);
                started = true;
            } else {
                // Continue breaking
                gameMode.method_2902(targetPos, face);
                player.method_6104(class_1268.field_5808);
            }

            return false;
        }

        // Face of the block pointing most directly toward the player's eye
        private static class_2350 chooseExposedFace(class_746 player, class_2338 pos) {
            class_243 eye = player.method_33571();
            class_243 center = class_243.method_24953(pos);
            // delta points from the block centre to the eye, so the axis with the largest
            // component decides the face; for example (0.2, 1.5, -0.4) is dominated by y and picks
            // the upward side.
            class_243 delta = eye.method_1020(center);

            return class_2350.method_10142(delta.field_1352, delta.field_1351, delta.field_1350);
        }

        @Override
        public void cancel(class_310 client, String reason) {
            if (client.field_1761 != null) {
                client.field_1761.method_2925();
            }
            releaseMovementAndAttackKeys(client);
            future.complete(errorJson(reason));
        }
    }

    /**
     * Does nothing when field_1690 is null; otherwise it releases all seven keys, including ones
     * this class never presses.
     */
    private static void releaseMovementAndAttackKeys(class_310 client) {
        if (client.field_1690 == null) return;
        client.field_1690.field_1894.method_23481(false); // forward
        client.field_1690.field_1881.method_23481(false); // backward
        client.field_1690.field_1913.method_23481(false); // left
        client.field_1690.field_1849.method_23481(false); // right
        client.field_1690.field_1903.method_23481(false); // jump
        client.field_1690.field_1867.method_23481(false); // sprint
        client.field_1690.field_1886.method_23481(false); // attack
    }

    /**
     * Damage is checked before hostiles and wins when both apply. Health below the start value
     * minus 0.1 counts, e.g. 20.0 falling to 19.5, while 19.95 alone does not; a positive
     * field_6235 also counts. Returns null when neither trigger fires.
     */
    private static JsonObject checkReactiveHazard(class_310 client, class_746 player, float initialHealth) {
        if (player.method_6032() < initialHealth - 0.1f || player.field_6235 > 0) {
            JsonObject hazard = new JsonObject();
            hazard.addProperty("status", "INTERRUPTED_BY_HAZARD");
            hazard.addProperty("reason", "Player took damage during action");
            hazard.addProperty("health", Math.round(player.method_6032() * 10.0) / 10.0);
            hazard.add("pos", doubleArray(player.method_23317(), player.method_23318(), player.method_23321()));
            return hazard;
        }

        // Search radius 4.0 matches the "within 4 blocks" reason text.
        class_1297 hostile = EntityTracker.findNearestHostileWithin(client.field_1687, player, 4.0);
        if (hostile != null) {
            class_2960 id = class_7923.field_41177.method_10221(hostile.method_5864());
            JsonObject hazard = new JsonObject();
            hazard.addProperty("status", "INTERRUPTED_BY_HAZARD");
            hazard.addProperty("reason", "Hostile entity within 4 blocks");
            hazard.addProperty("hostile_type", id != null ? id.toString() : "unknown");
            hazard.addProperty("hostile_uuid", hostile.method_5667().toString());
            hazard.add("pos", doubleArray(player.method_23317(), player.method_23318(), player.method_23321()));
            return hazard;
        }
        return null;
    }

    /**
     * Every error result carries status ERROR, the message and error=true, so callers can test one
     * flag.
     */
    private static JsonObject errorJson(String message) {
        JsonObject err = new JsonObject();
        err.addProperty("status", "ERROR");
        err.addProperty("message", message);
        err.addProperty("error", true);
        return err;
    }

    private static JsonArray posArray(int x, int y, int z) {
        JsonArray arr = new JsonArray();
        arr.add(x);
        arr.add(y);
        arr.add(z);
        return arr;
    }

    /**
     * Rounds each coordinate to one decimal with Math.round, which rounds halves upward: 12.34
     * gives 12.3, and -0.25 becomes -2.5, then -2, then -0.2.
     */
    private static JsonArray doubleArray(double x, double y, double z) {
        JsonArray arr = new JsonArray();
        arr.add(Math.round(x * 10.0) / 10.0);
        arr.add(Math.round(y * 10.0) / 10.0);
        arr.add(Math.round(z * 10.0) / 10.0);
        return arr;
    }
}
