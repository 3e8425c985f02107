// Stand-in for Fabric Loader's KnotClient: starts the client through the Knot launcher.
package net.fabricmc.loader.impl.launch.knot;

public final class KnotClient {
    public static void main(String[] args) {
        Knot.launch(args, true);
    }
}
