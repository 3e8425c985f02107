// Stand-in for Fabric Loader's ClientModInitializer: the "client" entrypoint, run by KnotClient.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
