// Stand-in for Minecraft's client: the screen factory registered per menu type; open builds and shows it.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        SCREENS.put(type, factory);
    }

    // Called by the server's openMenu once it has made the client menu (a menu type with no screen opens nothing).
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void open(MenuType<?> type, AbstractContainerMenu clientMenu, Inventory inventory, Component title) {
        ScreenConstructor factory = SCREENS.get(type);
        if (factory != null) Minecraft.getInstance().setScreen(factory.create(clientMenu, inventory, title));
    }
}
