/*
 * Builds a crown helmet whose installed modules grant powers while it is worn. Right-clicking the
 * crown with a module item in the other hand appends that module's id to a "modules" string list
 * in the crown's custom data. Each handler reads that list through worn(), which looks only at the
 * head slot. The crown is checked on every tenth server tick and on damage, break-speed and
 * block-drop events. register() must attach the material register to the mod bus and the listeners
 * to the game bus before any of this runs.
 */
package dev.zalvadex.microverse;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The Nexus Divine set: the divine armor material, the crown and the module items installed
 *  into it. While the crown is worn, each installed module grants its power: invincibility,
 *  flight, mining (faster digging, triple ore drops), life (heal, feed, cleanse) and speed. */
public final class NexusDivine {
    private NexusDivine() {}

    /**
     * Only the array's length is read, as the total shown in the crown tooltip; handlers match
     * module ids as literal strings.
     */
    static final String[] MODULES = {"invincibility", "flight", "mining", "life", "speed"};
    /**
     * For example, an ore dropping 2 items yields 6, capped at the item's maximum stack size.
     */
    static final int ORE_MULT = 3;   // three times the ore drops

    /**
     * Entries resolve only after register() attaches this to the mod bus.
     */
    static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "pfmicroverse");

    /**
     * Defense is 10 for every armor type, with enchantability 30, toughness 5 and knockback
     * resistance 1. The repair ingredient is a supplier, so the alloy item is looked up only when
     * needed, after registration.
     */
    static final DeferredHolder<ArmorMaterial, ArmorMaterial> DIVINE = MATERIALS.register("divine", () ->
            new ArmorMaterial(Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
                for (ArmorItem.Type t : ArmorItem.Type.values()) m.put(t, 10);
            }), 30, SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(Content.NEXUS_ALLOY_INGOT.get()),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("pfmicroverse", "divine"))),
                    5f, 1f));

    public static final class CrownItem extends ArmorItem {
        /**
         * Every crown is a helmet made of the divine material.
         */
        public CrownItem(Item.Properties p) { super(DIVINE, Type.HELMET, p); }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack crown = player.getItemInHand(hand);
            // Takes whichever hand is not holding the crown, so installing works with the crown in
            // either hand.
            ItemStack other = player.getItemInHand(hand == InteractionHand.MAIN_HAND
                    ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            // Without a module in the other hand, the normal armor use (equipping) takes over.
            if (other.getItem() instanceof ModuleItem module) {
                // Only the server changes the stack; the client still returns success so the hand
                // swings.
                if (!level.isClientSide) {
                    List<String> modules = modules(crown);
                    // A module already present is rejected, and the message goes to the action
                    // bar.
                    if (modules.contains(module.module)) {
                        player.displayClientMessage(Component.translatable("pfmicroverse.module.already")
                                .withStyle(ChatFormatting.GOLD), true);
                    } else {
                        // getList returns a fresh empty list when the key is absent, so the list
                        // is put back after appending.
                        CustomData.update(DataComponents.CUSTOM_DATA, crown, tag -> {
                            ListTag list = tag.getList("modules", Tag.TAG_STRING);
                            list.add(StringTag.valueOf(module.module));
                            tag.put("modules", list);
                        });
                        // The module item is consumed only once it has been installed.
                        other.shrink(1);
                        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                                SoundSource.PLAYERS, 1f, 1.4f);
                        player.displayClientMessage(Component.translatable("pfmicroverse.module.installed",
                                Component.translatable("item.pfmicroverse.module_" + module.module))
                                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
                    }
                }
                return InteractionResultHolder.sidedSuccess(crown, level.isClientSide);
            }
            return super.use(level, player, hand);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
            List<String> mods = modules(stack);
            // Shows installed versus total, for example 3 of 5.
            tip.add(Component.translatable("pfmicroverse.crown.modules", mods.size(), MODULES.length)
                    .withStyle(ChatFormatting.GOLD));
            for (String m : mods) {
                tip.add(Component.literal(" ✦ ").append(Component.translatable("item.pfmicroverse.module_" + m))
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            tip.add(Component.translatable("pfmicroverse.module.install").withStyle(ChatFormatting.DARK_GRAY));
        }

        @Override
        public boolean isFoil(ItemStack stack) { return true; }
    }

    /** One item per module — right-click the crown with it to install. */
    public static final class ModuleItem extends Item {
        /**
         * The id is also spliced into translation keys such as "item.pfmicroverse.module_" plus
         * the id.
         */
        final String module;

        public ModuleItem(String module, Item.Properties p) { super(p); this.module = module; }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
            tip.add(Component.translatable("pfmicroverse.module." + module + ".desc").withStyle(ChatFormatting.GOLD));
            tip.add(Component.translatable("pfmicroverse.module.install").withStyle(ChatFormatting.DARK_GRAY));
        }

        @Override
        public boolean isFoil(ItemStack stack) { return true; }
    }

    // --- runtime ----------------------------------------------------------------

    static void register(IEventBus modBus, IEventBus game) {
        MATERIALS.register(modBus);
        game.addListener(PlayerTickEvent.Post.class, e -> {
            // Runs every tenth tick, so the 40-tick effects in tick() are renewed well before they
            // expire.
            if (e.getEntity() instanceof ServerPlayer sp && sp.tickCount % 10 == 0) tick(sp, worn(sp));
        });
        game.addListener(LivingIncomingDamageEvent.class, e -> {
            if (e.getEntity() instanceof Player p && worn(p).contains("invincibility")
                    && !e.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                e.setCanceled(true); // invincibility, but damage that bypasses invulnerability still lands
            }
        });
        game.addListener(PlayerEvent.BreakSpeed.class, e -> {
            if (worn(e.getEntity()).contains("mining")) {
                // Example: base speed 1 while airborne and underwater gives 1 × 5 × 5 × 10 = 250.
                // The two fives cancel the game's one-fifth penalties.
                float s = e.getOriginalSpeed();
                if (!e.getEntity().onGround()) s *= 5f;
                if (e.getEntity().isEyeInFluidType(NeoForgeMod.WATER_TYPE.value())) s *= 5f;
                e.setNewSpeed(s * 10f); // undo the airborne/underwater penalties, then ten times faster
            }
        });
        game.addListener(BlockDropsEvent.class, e -> {
            // Applies only to blocks in the ores tag when the breaker is a player wearing the
            // mining module.
            if (e.getBreaker() instanceof Player p && e.getState().is(Tags.Blocks.ORES)
                    && worn(p).contains("mining")) {
                for (var drop : e.getDrops()) {
                    ItemStack s = drop.getItem();
                    // A drop equal to the block's own item, such as a silk-touched ore, is not
                    // multiplied.
                    if (!s.is(e.getState().getBlock().asItem())) {
                        // Example: 9 lapis becomes 27, while 30 items with a stack limit of 64
                        // would be capped at 64.
                        s.setCount(Math.min(s.getMaxStackSize(), s.getCount() * ORE_MULT));
                        drop.setItem(s); // triple drops; the ore block itself is left as is
                    }
                }
            }
        });
    }

    private static void tick(ServerPlayer sp, List<String> mods) {
        // A persistent flag records that this code granted flight, so only that grant is later
        // revoked.
        CompoundTag data = sp.getPersistentData();
        boolean fly = mods.contains("flight");
        // A player who could already fly, as in creative, is not flagged, so their flight is never
        // taken away here.
        if (fly && !sp.getAbilities().mayfly) {
            sp.getAbilities().mayfly = true;
            sp.onUpdateAbilities();
            data.putBoolean("pfmicroverse_divine_flight", true);
        } else if (!fly && data.getBoolean("pfmicroverse_divine_flight")) {
            data.remove("pfmicroverse_divine_flight");
            if (!sp.isCreative() && !sp.isSpectator()) {
                sp.getAbilities().mayfly = false;
                sp.getAbilities().flying = false;
                sp.onUpdateAbilities();
            }
        }
        if (mods.contains("invincibility")) {
            // Fire and drowning are handled here because they keep acting between damage events.
            sp.clearFire();
            sp.setAirSupply(sp.getMaxAirSupply()); // never drown
        }
        if (mods.contains("life")) {
            // Hunger and saturation are pinned to 20. Health regains 2 points (one heart) every
            // tenth tick until it is full.
            sp.getFoodData().setFoodLevel(20);
            sp.getFoodData().setSaturation(20f);
            if (sp.getHealth() < sp.getMaxHealth()) sp.heal(2f);
            // Night vision lasts 400 ticks, as an ambient effect with hidden particles, and is
            // refreshed each pass.
            sp.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, true, false));
            // Iterates over a copy because removeEffect changes the live effect map.
            for (MobEffectInstance eff : List.copyOf(sp.getActiveEffects())) {
                if (eff.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                    sp.removeEffect(eff.getEffect()); // cleanse harmful effects
                }
            }
        }
        if (mods.contains("speed")) {
            // Amplifier 2 gives Speed III and amplifier 1 gives Jump Boost II, both lasting 40
            // ticks and renewed every 10.
            sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 2, true, false));
            sp.addEffect(new MobEffectInstance(MobEffects.JUMP, 40, 1, true, false));
        }
        if (mods.contains("mining")) {
            // Haste III stacks with the break-speed multiplier from the listener above.
            sp.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 40, 2, true, false));
        }
    }

    /**
     * With no crown on the head this returns an empty list, so every contains check fails.
     */
    static List<String> worn(Player sp) {
        ItemStack head = sp.getItemBySlot(EquipmentSlot.HEAD);
        return head.getItem() instanceof CrownItem ? modules(head) : List.of();
    }

    static List<String> modules(ItemStack crown) {
        List<String> out = new ArrayList<>();
        // A crown without custom data reads as an empty tag. The copy keeps the stack's component
        // untouched.
        CompoundTag tag = crown.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ListTag list = tag.getList("modules", Tag.TAG_STRING);
        // Ids come back in the order they were installed.
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    static Holder<ArmorMaterial> material() { return DIVINE; }
}
