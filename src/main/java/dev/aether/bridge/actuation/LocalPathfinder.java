package dev.aether.bridge.actuation;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

/**
 * LOCAL A* PATHFINDER
 * ===================
 * Computes a walkable path purely from Minecraft world voxel data.
 *
 * <p>The pathfinder consumes a platform-neutral {@link TerrainProbe};
 * {@link #forLevel(class_1937)} builds one backed by a live level.</p>
 *
 * <p>Supports three traversal modes:</p>
 * <ul>
 *   <li>Normal walking (flat ground)</li>
 *   <li>Jumping (1-block obstacles)</li>
 *   <li>Swimming (water columns)</li>
 * </ul>
 *
 * <p>Navigation prohibition zones (magma blocks, lava, cactus, sweet berry
 * bushes, fire) are treated as impassable tiles and actively avoided.</p>
 */
public final class LocalPathfinder {

    private LocalPathfinder() {}

    /**
     * A waypoint in the computed path with traversal metadata.
     *
     * @param x      block X
     * @param y      block Y (foot level)
     * @param z      block Z
     * @param jump   true if the avatar must jump to reach this waypoint
     * @param swim   true if the avatar is traversing water
     */
    public record Waypoint(int x, int y, int z, boolean jump, boolean swim) {}

    /**
     * Platform-neutral terrain query surface used by the A* engine.
     */
    public interface TerrainProbe {
        /** True when this voxel carries real solid ground a foot can rest on. */
        boolean isSolidGround(int x, int y, int z);
        /** True when this voxel has no collision (a body can occupy it). */
        boolean isPassableBody(int x, int y, int z);
        /** True when this voxel is water (liquid source/flow). */
        boolean isWater(int x, int y, int z);
        /** True when this voxel is a navigation prohibition zone (lava, cactus, ...). */
        boolean isHazard(int x, int y, int z);
    }

    /**
     * Build a {@link TerrainProbe} backed by a live level. The probe reuses one mutable
     * {@link class_2338.class_2339} to keep the per-voxel hot path allocation-free.
     */
    public static TerrainProbe forLevel(class_1937 level) {
        // The probe shares one mutable position across all four queries. It must be used from one
        // thread at a time, and each query finishes with the position before the next call resets
        // it.
        return new TerrainProbe() {
            private final class_2338.class_2339 pos = new class_2338.class_2339();

            @Override
            public boolean isSolidGround(int x, int y, int z) {
                pos.method_10103(x, y, z);
                class_2680 state = level.method_8320(pos);
                return !state.method_26215()
                        && !state.method_26220(level, pos).method_1110();
            }

            // This is the exact negation of isSolidGround for the same voxel, so every voxel
            // counts either as ground or as body space, never both.
            @Override
            public boolean isPassableBody(int x, int y, int z) {
                pos.method_10103(x, y, z);
                class_2680 state = level.method_8320(pos);
                return state.method_26215() || state.method_26220(level, pos).method_1110();
            }

            @Override
            public boolean isWater(int x, int y, int z) {
                pos.method_10103(x, y, z);
                class_2680 state = level.method_8320(pos);
                class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
                return id != null && id.method_12832().equals("water");
            }

            // Only the method_12832 string of the block id is compared against the names below. A
            // null id counts as no hazard.
            @Override
            public boolean isHazard(int x, int y, int z) {
                pos.method_10103(x, y, z);
                class_2680 state = level.method_8320(pos);
                class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
                if (id == null) return false;
                String p = id.method_12832();
                return p.equals("lava") || p.equals("fire") || p.equals("soul_fire")
                        || p.equals("magma_block") || p.equals("sweet_berry_bush")
                        || p.equals("cactus");
            }
        };
    }

    // ──────────────────────────────────────────────────────────────────────────
    // INTERNAL NODE
    // ──────────────────────────────────────────────────────────────────────────

    private static final class Node {
        final int x, y, z;
        final boolean jump, swim;
        final double gCost;
        final double fCost;
        /**
         * hCost is not final because computePath overwrites it. The constructor derives it as
         * fCost - gCost; for example, g 2.0 and f 5.0 give h 3.0.
         */
        double hCost;
        final Node parent;

        Node(int x, int y, int z, boolean jump, boolean swim,
             double gCost, double fCost, Node parent) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.jump = jump;
            this.swim = swim;
            this.gCost = gCost;
            this.fCost = fCost;
            this.hCost = fCost - gCost;
            this.parent = parent;
        }
    }

    // Eight-connected neighbour offsets: cardinal + diagonal
    private static final int[][] CARDINAL_AND_DIAG = {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1},   // cardinal
        {1, 1}, {1, -1}, {-1, 1}, {-1, -1},  // diagonal
    };

    // ──────────────────────────────────────────────────────────────────────────
    // CORE PATHFINDING ENTRY POINT
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Compute a walkable path from (startX, startY, startZ) to (goalX, goalY, goalZ).
     *
     * @param probe    terrain query surface used for collision and hazard probes
     * @param startX   starting block X
     * @param startY   starting block Y (foot level)
     * @param startZ   starting block Z
     * @param goalX    destination block X
     * @param goalY    destination block Y (foot level)
     * @param goalZ    destination block Z
     * @return ordered list of waypoints from start to goal (exclusive of start, inclusive of goal);
     *         if the goal is not reached within {@code maxExpandedNodes}, the path to the expanded
     *         node closest to the goal, or an empty list if no node besides the start was reached
     */
    public static List<Waypoint> computePath(TerrainProbe probe,
                                             int startX, int startY, int startZ,
                                             int goalX, int goalY, int goalZ,
                                             int maxExpandedNodes) {
        // Trivial case — already at destination
        if (startX == goalX && startZ == goalZ && Math.abs(startY - goalY) <= 1) {
            // Same column and at most one block apart vertically counts as already arrived. The
            // single waypoint can carry the water flag but never jump.
            return List.of(new Waypoint(goalX, goalY, goalZ, false, probe.isWater(goalX, goalY, goalZ)));
        }

        // The queue is ordered by fCost only, and ties have no defined order. A position can be
        // queued more than once; the closed set skips the stale copies.
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(n -> n.fCost));
        // Holds the cheapest g seen per packed position, so a costlier route to the same voxel is
        // never queued.
        Map<Long, Node> bestNodes = new HashMap<>();
        Set<Long> closed = new HashSet<>();

        Node start = new Node(startX, startY, startZ, false, false,
                0.0, heuristic(startX, startY, startZ, goalX, goalY, goalZ), null);
        long startKey = packPos(startX, startY, startZ);
        open.add(start);
        bestNodes.put(startKey, start);

        // Tracks the expanded node with the smallest heuristic. It becomes the partial result when
        // the expansion budget runs out.
        Node closestToGoal = start;
        int expanded = 0;

        // Only distinct positions popped count toward the budget. A budget of zero or less skips
        // the loop, and the method returns an empty list.
        while (!open.isEmpty() && expanded < maxExpandedNodes) {
            Node cur = open.poll();
            long curKey = packPos(cur.x, cur.y, cur.z);
            // Only the first pop of a position is expanded; later pops of the same position are
            // discarded here.
            if (!closed.add(curKey)) continue;
            expanded++;

            if (cur.hCost < closestToGoal.hCost) closestToGoal = cur;

            // The goal test accepts up to two blocks of vertical offset, which is wider than the
            // one block used by the trivial check.
            if (cur.x == goalX && cur.z == goalZ && Math.abs(cur.y - goalY) <= 2) {
                return reconstruct(cur);
            }

            for (int[] dir : CARDINAL_AND_DIAG) {
                int nx = cur.x + dir[0];
                int nz = cur.z + dir[1];
                boolean diagonal = dir[0] != 0 && dir[1] != 0;

                // Prevent corner-cutting diagonals through blocked side clearance.
                if (diagonal) {
                    // Both side columns at the current foot height must be passable. For example,
                    // the move +x,+z from (0,64,0) checks (1,64,0) and (0,64,1).
                    if (!probe.isPassableBody(nx, cur.y, cur.z)
                            || !probe.isPassableBody(cur.x, cur.y, nz)) {
                        continue;
                    }
                }

                Waypoint step = resolveVerticalStep(probe, cur.x, cur.y, cur.z, nx, nz, diagonal);
                if (step == null) continue;

                long nextKey = packPos(step.x(), step.y(), step.z());
                if (closed.contains(nextKey)) continue;

                // Worked costs: straight walk 1.0, straight jump 1.35, diagonal swim 1.4142 + 0.5
                // = 1.9142.
                double stepCost = (diagonal ? 1.4142 : 1.0) + (step.jump() ? 0.35 : 0.0) + (step.swim() ? 0.5 : 0.0);
                double nextG = cur.gCost + stepCost;
                Node existing = bestNodes.get(nextKey);
                // An equal cost is not an improvement, so the first route found keeps the tie.
                if (existing != null && nextG >= existing.gCost) continue;

                double h = heuristic(step.x(), step.y(), step.z(), goalX, goalY, goalZ);
                Node nextNode = new Node(step.x(), step.y(), step.z(), step.jump(), step.swim(),
                    nextG, nextG + h, cur);
                nextNode.hCost = h;
                bestNodes.put(nextKey, nextNode);
                open.add(nextNode);
            }
        }

        // A partial path is returned only when some expanded node lies closer to the goal than the
        // start.
        if (closestToGoal != start) {
            return reconstruct(closestToGoal);
        }

        return Collections.emptyList();
    }

    /**
     * Resolve walk-over / jump-up / safe-drop transition for a horizontal move.
     */
    private static Waypoint resolveVerticalStep(TerrainProbe probe,
                                                int cx, int cy, int cz,
                                                int nx, int nz,
                                                boolean diagonal) {
        // Case 1: walkable at same Y.
        if (isStandable(probe, nx, cy, nz)) {
            // Water at the feet or in the voxel below flags the step as swimming, which adds 0.5
            // to its cost.
            boolean water = probe.isWater(nx, cy, nz) || probe.isWater(nx, cy - 1, nz);
            return new Waypoint(nx, cy, nz, false, water);
        }

        // Case 2: one-block jump-up. Require vertical clearance at the start column.
        if (!diagonal
                && probe.isPassableBody(cx, cy + 2, cz)
                && isStandable(probe, nx, cy + 1, nz)) {
            // Jumps are cardinal only and need clearance two blocks above the current feet. They
            // are never flagged as swimming.
            return new Waypoint(nx, cy + 1, nz, true, false);
        }

        // Case 3: safe drop (up to 3 blocks).
        if (!probe.isPassableBody(nx, cy, nz) || !probe.isPassableBody(nx, cy + 1, nz)) {
            // Falling needs the target column clear at both feet and head height of the current
            // level.
            return null;
        }

        // Scans at most three levels down; for example, from y 64 it tries 63, 62 and 61. A hazard
        // at a checked level or just below it, or a non-passable level, aborts the move.
        for (int drop = 1; drop <= 3; drop++) {
            int targetY = cy - drop;
            if (probe.isHazard(nx, targetY, nz) || probe.isHazard(nx, targetY - 1, nz)) {
                return null;
            }
            if (isStandable(probe, nx, targetY, nz)) {
                boolean water = probe.isWater(nx, targetY, nz);
                return new Waypoint(nx, targetY, nz, false, water);
            }
            if (!probe.isPassableBody(nx, targetY, nz)) {
                return null;
            }
        }

        return null;
    }

    /**
     * A node is standable when feet+head are clear, ground is solid or water,
     * and no hazard touches the body.
     */
    private static boolean isStandable(TerrainProbe probe, int x, int y, int z) {
        // A hazard below the feet, at the feet or at the head rejects the position before any
        // other check.
        if (probe.isHazard(x, y, z) || probe.isHazard(x, y + 1, z) || probe.isHazard(x, y - 1, z)) {
            return false;
        }
        if (!probe.isPassableBody(x, y, z) || !probe.isPassableBody(x, y + 1, z)) {
            return false;
        }
        // Water at the feet or below counts as support, so open water columns are standable
        // without solid ground.
        return probe.isSolidGround(x, y - 1, z) || probe.isWater(x, y, z) || probe.isWater(x, y - 1, z);
    }

    /**
     * The start node, the only node with no parent, is left out, so the list starts at the first
     * move.
     */
    private static List<Waypoint> reconstruct(Node end) {
        LinkedList<Waypoint> path = new LinkedList<>();
        Node cur = end;
        while (cur != null && cur.parent != null) {
            path.addFirst(new Waypoint(cur.x, cur.y, cur.z, cur.jump, cur.swim));
            cur = cur.parent;
        }
        return path;
    }

    /**
     * Straight-line distance with the vertical axis weighted the same as the others; for example,
     * (0,0,0) to (3,4,0) is 5.0.
     */
    private static double heuristic(int x1, int y1, int z1, int x2, int y2, int z2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Pack 3D position into a 64-bit key (26 + 26 + 12 bit layout). */
    private static long packPos(int x, int y, int z) {
        // Keys are unique only while x and z stay within a 2^26 span and y within 4096 values.
        // Negative values keep their low bits, so y -1 packs as 0xFFF.
        return ((long) (x & 0x3FFFFFF) << 38)
                | ((long) (z & 0x3FFFFFF) << 12)
                | (y & 0xFFF);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // KINEMATIC ROTATION HELPERS
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Step an angle (yaw or pitch) toward a target by at most {@code maxStepDegrees}.
     *
     * @param currentDeg    current avatar angle in degrees
     * @param targetDeg     desired angle in degrees
     * @param maxStepDegrees maximum allowed angle delta per step
     * @return new angle value after the kinematic step
     */
    public static float stepAngle(float currentDeg, float targetDeg, float maxStepDegrees) {
        // Wrap the angle difference into a single turn
        float diff = class_3532.method_15393(targetDeg - currentDeg);
        // Clamp to the allowed step size
        float clamped = class_3532.method_15363(diff, -maxStepDegrees, maxStepDegrees);
        // The result is currentDeg moved by at most maxStepDegrees either way; it is not wrapped
        // again here.
        return currentDeg + clamped;
    }
}
