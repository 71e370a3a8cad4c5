// Stand-in for AE2: a storage that takes, gives and lists keys.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

public interface MEStorage {
    default long insert(AEKey what, long amount, Actionable mode, IActionSource source) { return 0; }

    default long extract(AEKey what, long amount, Actionable mode, IActionSource source) { return 0; }

    default void getAvailableStacks(KeyCounter out) {}
}
