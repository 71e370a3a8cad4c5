// Stand-in for AE2: amounts per key.
package appeng.api.stacks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A plain map of amounts; unlike AE2's KeyCounter, it cannot be iterated over key-amount entries.
 */
public final class KeyCounter {
    private final Map<AEKey, Long> amounts = new LinkedHashMap<>();

    public void add(AEKey key, long amount) { amounts.merge(key, amount, Long::sum); }

    public long get(AEKey key) { return amounts.getOrDefault(key, 0L); }

    public Set<AEKey> keySet() { return amounts.keySet(); }
}
