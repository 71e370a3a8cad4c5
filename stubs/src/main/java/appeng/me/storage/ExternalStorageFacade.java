// Stand-in for AE2: shows an item handler as ME storage.
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public final class ExternalStorageFacade implements MEStorage {
    private final IItemHandler handler;

    private ExternalStorageFacade(IItemHandler handler) { this.handler = handler; }

    public static ExternalStorageFacade of(IItemHandler handler) { return new ExternalStorageFacade(handler); }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (!(what instanceof AEItemKey key)) return 0;
        ItemStack rest = key.toStack((int) Math.min(amount, Integer.MAX_VALUE));
        int start = rest.getCount();
        for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) rest = handler.insertItem(i, rest, mode == Actionable.SIMULATE);
        return start - rest.getCount();
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (!(what instanceof AEItemKey key)) return 0;
        long done = 0;
        for (int i = 0; i < handler.getSlots() && done < amount; i++)
            if (key.matches(handler.getStackInSlot(i)))
                done += handler.extractItem(i, (int) Math.min(amount - done, Integer.MAX_VALUE), mode == Actionable.SIMULATE).getCount();
        return done;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (!s.isEmpty()) out.add(AEItemKey.of(s), s.getCount());
        }
    }
}
