// Stand-in for Fabric Loader's DedicatedServerModInitializer: the "server" entrypoint, run by KnotServer.
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
