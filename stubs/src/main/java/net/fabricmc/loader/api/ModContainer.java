// Stand-in for Fabric Loader's ModContainer: one loaded mod's metadata and the paths it came from.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class ModContainer {
    private final ModMetadata metadata;
    private final List<Path> paths;

    public ModContainer(ModMetadata metadata, List<Path> paths) {
        this.metadata = metadata;
        this.paths = paths;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public ModOrigin getOrigin() {
        return () -> paths;
    }
}
