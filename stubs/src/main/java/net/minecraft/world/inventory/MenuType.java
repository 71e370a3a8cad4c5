// Stand-in for Minecraft: net.minecraft.world.inventory.MenuType (with NeoForge's create(id, inv, buf))
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    /**
     * The flags are dropped here; the game keeps them as the type's required features.
     */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) { this.constructor = constructor; }

    public T create(int id, Inventory inv) { return constructor.create(id, inv); }

    public T create(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        return constructor instanceof IContainerFactory<T> f ? f.create(id, inv, buf) : constructor.create(id, inv);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inv);
    }
}
