// Stand-in for Fabric Loader's ClientModInitializer: the game calls it from fabric.mod.json's "client" entrypoint. See README.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
