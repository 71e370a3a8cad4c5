package dev.zalvadex.microverse;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J40: the eight machine menus open their screens, which show the menu's data; buttons reach the server menu. */
class MachineScreensTest {
    static final ServerLevel LEVEL = Game.SERVER.getLevel(Rooms.DIM);

    @AfterEach
    void close() {
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.onClose();
    }

    /** Places a block as the player does (on a stone floor) in a free corner of the microverse, stands next to it and returns its position. */
    static BlockPos place(int i, Supplier<? extends Block> block) {
        BlockPos floor = new BlockPos(-20_000 + i * 4, 100, 20_000);
        Game.moveTo(LEVEL, floor.offset(0, 1, 2));
        Game.use(floor, new ItemStack(item("stone")));
        Game.use(floor, new ItemStack(block.get()));
        assertTrue(LEVEL.getBlockState(floor.above()).is(block.get()));
        return floor.above();
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(id));
    }

    static String name(Item item) {
        return new ItemStack(item).getHoverName().getString();
    }

    static void insert(BlockPos pos, ItemStack... stacks) {
        var h = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        for (ItemStack s : stacks) assertTrue(ItemHandlerHelper.insertItemStacked(h, s, false).isEmpty(), "" + s);
    }

    /** Uses the block with an empty hand; the client shows the screen registered for type over a synced menu. */
    static AbstractContainerScreen<?> open(BlockPos pos, MenuType<?> type, Class<?> screen) {
        Game.use(pos, ItemStack.EMPTY);
        Game.tick(2);
        var s = Minecraft.getInstance().screen;
        assertInstanceOf(screen, s);
        var menu = ((AbstractContainerScreen<?>) s).getMenu();
        assertSame(type, menu.getType());
        assertEquals(Game.PLAYER.containerMenu.containerId, menu.containerId);
        assertSame(type, Game.PLAYER.containerMenu.getType());
        assertEquals(Game.PLAYER.containerMenu.slots.size(), menu.slots.size());
        return (AbstractContainerScreen<?>) s;
    }

    static List<String> drawnAt(AbstractContainerScreen<?> s, int x, int y) {
        return Minecraft.getInstance().render(s.getGuiLeft() + x, s.getGuiTop() + y).strings;
    }

    /** Clicks the n-th button of the open screen. */
    static void clickButton(int n) {
        var b = (Button) Minecraft.getInstance().screen.children().stream().filter(w -> w instanceof Button).toList().get(n);
        assertTrue(b.visible);
        Minecraft.getInstance().screen.mouseClicked(b.getX() + 1, b.getY() + 1, 0);
        Game.tick(2);
    }

    static void click(String label) {
        Game.click(label);
        Game.tick(2);
    }

    static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Test
    void j40_eachMenuOpensItsScreenWithItsDataAndButtons() {
        // manual synthesizer: mode buttons pick what it makes
        BlockPos p = place(0, Content.SYNTH);
        var s = open(p, Content.SYNTH_MENU.get(), ClientPrimitive.SynthScreen.class);
        assertTrue(Game.drawn().containsAll(List.of("0 / 3 turns", "Stopped")), "" + Game.drawn());
        clickButton(3);
        assertEquals(3, ((Primitive.SynthEntity) LEVEL.getBlockEntity(p)).mode);
        assertTrue(Game.drawn().contains("0 / 8 turns"), "" + Game.drawn());

        // combiner: two recipes share raw stone + dust, the ⟳ switches stone to gravel
        p = place(1, Content.COMBINER);
        insert(p, new ItemStack(Content.RAW_STONE.get(), 2), new ItemStack(Content.MINERAL_DUST.get()));
        s = open(p, Content.COMBINER_MENU.get(), ClientPrimitive.CombinerScreen.class);
        assertTrue(drawnAt(s, 91, 19).containsAll(List.of("0 / 6 turns", name(item("stone")))), "" + drawnAt(s, 91, 19));
        click("\u27F3");
        assertTrue(drawnAt(s, 91, 19).contains(name(item("gravel"))), "" + drawnAt(s, 91, 19));

        // heater: lava in its tank burns; the flame text and the tank tooltip
        p = place(2, Content.HEATER);
        LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, p, Direction.UP)
            .fill(new FluidStack(Fluids.LAVA, 2000), IFluidHandler.FluidAction.EXECUTE);
        s = open(p, Content.HEATER_MENU.get(), ClientPrimitive.HeaterScreen.class);
        var heater = (Heater.HeaterEntity) LEVEL.getBlockEntity(p);
        assertTrue(drawnAt(s, 101, 20).containsAll(List.of("Burning",
            tr("pfmicroverse.heater.tank", new FluidStack(Fluids.LAVA, 1).getHoverName(), heater.tank.getFluidAmount(), 4000))),
            "" + drawnAt(s, 101, 20));

        // crucible: a heat recipe over no heater
        p = place(3, Content.CRUCIBLE);
        insert(p, new ItemStack(Content.RAW_STONE.get()));
        s = open(p, Content.CRUCIBLE_MENU.get(), ClientPrimitive.CrucibleScreen.class);
        assertTrue(drawnAt(s, 111, 20).containsAll(List.of("Needs heat", "Empty")), "" + drawnAt(s, 111, 20));

        // steam synthesizer: the recipe it aims at, and no steam
        p = place(4, Content.STEAM_SYNTH);
        insert(p, new ItemStack(Content.RAW_STONE.get(), 4), new ItemStack(item("iron_ingot")));
        s = open(p, Content.STEAM_SYNTH_MENU.get(), ClientPrimitive.SteamSynthScreen.class);
        assertTrue(drawnAt(s, 83, 19).containsAll(List.of("Not enough steam",
            name(Content.NEXUS_CASING.get().asItem()))), "" + drawnAt(s, 83, 19));

        // electric synthesizer: its energy, and the ⟳ between two ready recipes
        p = place(5, Content.ELECTRIC_SYNTH);
        var fe = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, p, Direction.UP);
        fe.receiveEnergy(4000, false);
        fe.receiveEnergy(4000, false);
        insert(p, new ItemStack(Content.KEYS.get(1).get()), new ItemStack(item("redstone"), 4),
            new ItemStack(item("iron_ingot"), 2), new ItemStack(Content.RAW_CARBON.get(), 2));
        s = open(p, Content.ELECTRIC_SYNTH_MENU.get(), ClientPrimitive.ElectricSynthScreen.class);
        var synth = (ElectricSynth.ElectricSynthEntity) LEVEL.getBlockEntity(p);
        assertTrue(drawnAt(s, 153, 20).contains(
            tr("pfmicroverse.electric_synth.energy", synth.energy.getEnergyStored() / 100 * 100, 400000)));
        assertTrue(drawnAt(s, 93, 19).contains(name(Content.KEYS.get(2).get())));
        click("\u27F3");
        assertTrue(drawnAt(s, 93, 19).contains(name(Content.NEXUS_ALLOY_INGOT.get())), "" + drawnAt(s, 93, 19));

        // fabricator: a recipe's inputs and the status that stops it (no nexus of the team in reach)
        p = place(6, Content.NEXUS_FABRICATOR);
        insert(p, new ItemStack(Content.NEXUS_ALLOY_INGOT.get()), new ItemStack(item("redstone"), 8));
        open(p, Content.FABRICATOR_MENU.get(), ClientPrimitive.FabricatorScreen.class);
        var fab = (NexusFabricator.FabricatorEntity) LEVEL.getBlockEntity(p);
        assertTrue(fab.status >= 2);
        assertTrue(Game.drawn().contains(tr("pfmicroverse.fabricator." + NexusFabricator.STATUS[fab.status], fab.needMk)));

        // universal resource generator (an endgame machine needing no structure): its energy bar's tooltip
        p = place(7, Content.RESOURCE_GENERATOR);
        LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, p, Direction.UP).receiveEnergy(1_000_000_000, false);
        s = open(p, Content.MACHINE_MENU.get(), ClientPrimitive.MachineScreen.class);
        assertTrue(drawnAt(s, 10, 20).contains("50 %"), "" + drawnAt(s, 10, 20));
    }
}
