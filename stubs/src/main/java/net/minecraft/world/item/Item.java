// Stand-in for Minecraft: net.minecraft.world.item.Item
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    final int maxStackSize;
    final Rarity rarity;
    final FoodProperties food;
    final Item craftingRemainingItem;
    final Map<DataComponentType<?>, Object> components;
    private String descriptionId;

    public Item(Properties p) {
        maxStackSize = p.maxStackSize;
        rarity = p.rarity;
        food = p.food;
        craftingRemainingItem = p.craftRemainder;
        components = p.components;
    }

    @Override public Item asItem() { return this; }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.getHolder(ResourceKey.create(Registries.ITEM, BuiltInRegistries.ITEM.getKey(this))).orElseThrow();
    }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() { return getOrCreateDescriptionId(); }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    /** Food is eaten at once (the stand-in has no use duration). */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (food == null || !player.canEat(food.canAlwaysEat())) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            player.getFoodData().eat(food.nutrition(), food.saturation());
            if (!player.isCreative()) stack.shrink(1);
        }
        return InteractionResultHolder.consume(stack);
    }

    public InteractionResult useOn(UseOnContext ctx) { return InteractionResult.PASS; }

    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {}

    /**
     * Always false here; the game's version is true for an enchanted stack.
     */
    public boolean isFoil(ItemStack stack) { return false; }

    /**
     * Gives the full namespaced id, where the game's version gives only the path.
     */
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        FoodProperties food;
        Item craftRemainder;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        /** Dropped items never burn here, so this changes nothing. */
        public Properties fireResistant() { return this; }
        public Properties food(FoodProperties f) { food = f; return this; }
        public Properties craftRemainder(Item item) { craftRemainder = item; return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
    }
}
