// Stand-in for Fabric Loader's FabricLoader: the game folder it was started with, and its config/. See README.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /**
     * Null until start is called, unlike in real Fabric.
     */
    private Path gameDir;

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    /** Stand-in plumbing: the game starts the loader on its --gameDir, and the loader makes config/. */
    public void start(Path gameDir) throws IOException {
        this.gameDir = gameDir.toAbsolutePath();
        Files.createDirectories(getConfigDir());
    }
}
