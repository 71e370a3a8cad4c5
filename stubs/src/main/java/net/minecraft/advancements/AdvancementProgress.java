// Stand-in for Minecraft: how far a player is in one advancement.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> done = new HashSet<>();

    public AdvancementProgress(Set<String> criteria) { this.criteria = criteria; }

    /** True when the criterion is one of the advancement's and was not granted before. */
    public boolean grantProgress(String criterion) { return criteria.contains(criterion) && done.add(criterion); }

    public boolean isDone() { return !criteria.isEmpty() && done.containsAll(criteria); }
}
