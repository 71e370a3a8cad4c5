// Stand-in for Minecraft: a player's awarded advancement criteria.
package net.minecraft.server;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Set<String> done = new HashSet<>();

    /** True when the criterion was not awarded before. */
    public boolean award(AdvancementHolder advancement, String criterion) { return done.add(advancement.id() + "#" + criterion); }
}
