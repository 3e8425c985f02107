/*
 * Immutable tile data: label, hint, build-time state snapshot, click action.
 */
package dev.aether.bridge.clientmods;

record ModTile(String title, String hint, boolean enabled, Runnable onToggle) {}
