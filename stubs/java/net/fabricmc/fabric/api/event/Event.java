// Stand-in for Fabric API's Event. See README.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** Stand-in plumbing: the game runs them in the order they were registered. */
    public List<T> listeners() { return listeners; }
}
