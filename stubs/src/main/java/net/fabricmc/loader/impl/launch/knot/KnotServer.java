// Stand-in for Fabric Loader's KnotServer: starts the dedicated server through the Knot launcher.
package net.fabricmc.loader.impl.launch.knot;

public final class KnotServer {
    public static void main(String[] args) {
        Knot.launch(args, false);
    }
}
