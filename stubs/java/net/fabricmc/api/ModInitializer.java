// Stand-in for Fabric Loader's ModInitializer: the game calls it from fabric.mod.json's "main" entrypoint. See README.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
