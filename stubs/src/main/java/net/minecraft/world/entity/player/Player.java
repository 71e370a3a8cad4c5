// Stand-in for Minecraft: net.minecraft.world.entity.player.Player (inventory, abilities, food, cooldowns, recorded messages)
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    /** Stand-in: every sendSystemMessage and displayClientMessage, in order, for tests to read. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() {}
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    /**
     * Read from the instabuild ability here, and isSpectator is fixed false; Minecraft decides
     * both from the game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    public boolean isSpectator() { return false; }
    @Override public float getEyeHeight() { return 1.62f; }

    public boolean canEat(boolean alwaysEdible) { return abilities.invulnerable || alwaysEdible || foodData.needsFood(); }

    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable && !level().isClientSide) foodData.addExhaustion(amount);
    }

    public void sendSystemMessage(Component message) { messages.add(message); }

    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    /** The menu is opened by the server player; here nothing opens. */
    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        // includeThrower is ignored, and the entity gets no pickup delay or throw velocity, unlike
        // Minecraft's drop.
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack.split(stack.getCount()));
        level().addFreshEntity(e);
        return e;
    }

    /** Bare-hand dig speed with haste and the airborne / underwater slowdowns, then PlayerEvent.BreakSpeed (cancelled = -1). */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        // The held tool, mining fatigue and mining attributes are not applied here, unlike
        // NeoForge's version.
        float speed = 1f;
        MobEffectInstance haste = getEffect(MobEffects.DIG_SPEED);
        if (haste != null) speed *= 1f + (haste.getAmplifier() + 1) * 0.2f;
        if (isEyeInFluidType(NeoForgeMod.WATER_TYPE.value())) speed /= 5f;
        if (!onGround()) speed /= 5f;
        PlayerEvent.BreakSpeed e = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, pos));
        return e.isCanceled() ? -1f : e.getNewSpeed();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public void tick() {
        super.tick();
        // Ticked on both sides here; Minecraft ticks food data only on the server.
        foodData.tick(this);
        cooldowns.tick();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }
}
