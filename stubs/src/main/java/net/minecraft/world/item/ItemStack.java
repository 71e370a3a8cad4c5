// Stand-in for Minecraft: net.minecraft.world.item.ItemStack (item, count, data components; saves and parses through NBT)
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components)); }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    /**
     * Taken from the item's fixed value; the game reads the stack's max-stack-size component, so a
     * single stack can change it there.
     */
    public int getMaxStackSize() { return getItem().maxStackSize; }
    /**
     * The game also treats a damaged stack as unstackable; there is no damage check here.
     */
    public boolean isStackable() { return getMaxStackSize() > 1; }
    /**
     * Reads the item's fixed rarity; the game reads the stack's rarity component and raises it one
     * step when the stack is enchanted.
     */
    public Rarity getRarity() { return getItem().rarity; }
    public Component getHoverName() { return getItem().getName(this); }
    public String getDescriptionId() { return getItem().getDescriptionId(); }

    public ItemStack getCraftingRemainingItem() {
        Item r = getItem().craftingRemainingItem;
        return r == null ? EMPTY : new ItemStack(r);
    }

    /** NeoForge's fuel value in ticks (the same for every cooking recipe type here). */
    public int getBurnTime(RecipeType<?> type) { return Items.FUELS.getOrDefault(getItem(), 0); }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) {
        for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) if (h.value() == getItem()) return true;
        return false;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components)); }

    public ItemStack copyWithCount(int n) {
        ItemStack c = copy();
        if (!c.isEmpty()) c.setCount(n);
        return c;
    }

    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack out = copyWithCount(k);
        shrink(k);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) components.put(type, value); }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public InteractionResult useOn(UseOnContext ctx) { return getItem().useOn(ctx); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public Tag save(HolderLookup.Provider reg) { return save(reg, new CompoundTag()); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Tag save(HolderLookup.Provider reg, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag t = (CompoundTag) prefix;
        t.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        t.putInt("count", count);
        CompoundTag comps = new CompoundTag();
        // Only components whose value differs from the item's default are written; unlike the
        // game's component patch, a default that the stack has removed is not recorded, so parse
        // brings it back.
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet())
            if (!Objects.equals(item.components.get(e.getKey()), e.getValue()))
                comps.put(e.getKey().id(), ((DataComponentType) e.getKey()).save(e.getValue()));
        if (!comps.isEmpty()) t.put("components", comps);
        return t;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider reg, Tag tag) {
        if (!(tag instanceof CompoundTag t) || !t.contains("id")) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(id), t.contains("count") ? t.getInt("count") : 1);
        CompoundTag comps = t.getCompound("components");
        for (String k : comps.getAllKeys()) {
            DataComponentType<?> type = DataComponents.byId(k);
            if (type != null) s.components.put(type, type.load(comps.get(k)));
        }
        return s.isEmpty() ? Optional.empty() : Optional.of(s);
    }

    public static ItemStack parseOptional(HolderLookup.Provider reg, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(reg, tag).orElse(EMPTY);
    }

    @Override public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
