// Stand-in for Mod Menu's API: found through fabric.mod.json's "modmenu" entrypoint. See README.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return null; }
}
