/*
 * Common mod entry point with an empty initializer; no shared setup runs here.
 */
package com.fenvavio;

import net.fabricmc.api.ModInitializer;

public class FenvaVio implements ModInitializer {
    
    @Override
    public void onInitialize() {
    }
}
