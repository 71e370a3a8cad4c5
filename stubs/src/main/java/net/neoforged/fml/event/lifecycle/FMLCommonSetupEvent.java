// Stand-in for NeoForge (FML): common setup on the mod bus; enqueued work waits for the host's runEnqueued().
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable r) { work.add(r); }

    // Stand-in: the host runs the enqueued work on its thread once the event has been posted.
    public void runEnqueued() { work.forEach(Runnable::run); }
}
