// Stand-in for Minecraft's class_9224 (PackLocationInfo): a pack's id, title, source and optional known-pack info.
package net.minecraft;

import java.util.Optional;

public record class_9224(String id, class_2561 title, class_5352 source, Optional<?> knownPackInfo) {
}
