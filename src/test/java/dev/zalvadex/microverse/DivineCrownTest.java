/*
 * Exercises the crown item: a module held in the off hand is installed by using the crown in the
 * main hand, and a use with an empty off hand puts the crown on. useCrown and wear are also used
 * by other test classes through static access. The tests then tick so worn effects apply, and
 * check flight, damage cancelling, feeding, effects, dig speed and ore drops.
 */
package dev.zalvadex.microverse;

import static dev.zalvadex.microverse.Game.*;
import static dev.zalvadex.microverse.NexusSiteTest.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J39: the divine crown, its modules and their powers while worn. */
class DivineCrownTest {
    @BeforeEach
    void fresh() {
        // Reuses NexusSiteTest's reset and starts bareheaded, ticking so any previous crown's
        // powers wear off.
        new NexusSiteTest().fresh();
        PLAYER.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        tick(10);
    }

    @AfterEach
    void takeOff() {
        PLAYER.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // Restores the ground state that the mining test changes, then ticks so the removed
        // crown's powers end before the next test.
        PLAYER.setOnGround(true);
        tick(10);
    }

    /** Uses the crown in the main hand with the module (or nothing) in the other hand. */
    static ItemStack useCrown(ItemStack crown, int module) {
        // A negative module means an empty off hand. The same crown stack is returned, so installs
        // accumulate on it.
        PLAYER.setItemInHand(InteractionHand.OFF_HAND, module < 0 ? ItemStack.EMPTY : new ItemStack(Content.MODULES.get(module).get()));
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, crown);
        PLAYER.gameMode.useItem(PLAYER, PLAYER.level(), crown, InteractionHand.MAIN_HAND);
        return crown;
    }

    /** A crown with these modules (indices of NexusDivine.MODULES), put on. */
    static void wear(int... modules) {
        ItemStack crown = new ItemStack(Content.DIVINE_CROWN.get());
        for (int m : modules) useCrown(crown, m);
        // The final use, with nothing in the off hand, is the one that equips the crown.
        useCrown(crown, -1);
        assertSame(Content.DIVINE_CROWN.get(), PLAYER.getItemBySlot(EquipmentSlot.HEAD).getItem());
        tick(10);
    }

    @Test
    void j39_moduleInstalledFromTheOtherHandGivesFlightWhileWorn() {
        // Index 1 is the flight module.
        ItemStack crown = useCrown(new ItemStack(Content.DIVINE_CROWN.get()), 1);
        assertEquals(java.util.List.of("flight"), NexusDivine.modules(crown));
        assertTrue(PLAYER.getOffhandItem().isEmpty(), "the module is used up");
        assertFalse(PLAYER.getAbilities().mayfly);
        useCrown(crown, -1);
        tick(10);
        // Flight is granted only once the crown is worn and ticked, and is taken away when it
        // comes off.
        assertTrue(PLAYER.getAbilities().mayfly);
        PLAYER.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        tick(10);
        assertFalse(PLAYER.getAbilities().mayfly);
    }

    @Test
    void crownTakesEachModuleOnce() {
        ItemStack crown = new ItemStack(Content.DIVINE_CROWN.get());
        for (int m = 0; m < 5; m++) useCrown(crown, m);
        useCrown(crown, 2);
        assertEquals("This module is already installed", last(PLAYER.messages));
        // A duplicate is refused with a message and stays in the off hand; the crown's list still
        // holds each module once.
        assertEquals(1, PLAYER.getOffhandItem().getCount(), "a refused module is kept");
        assertEquals(java.util.List.of(NexusDivine.MODULES), NexusDivine.modules(crown));
    }

    @Test
    void invincibilityCancelsDamageThatDoesNotBypassIt() {
        wear(0);
        // Generic damage is cancelled and health stays at 20.
        assertFalse(PLAYER.hurt(PLAYER.damageSources().generic(), 5));
        assertEquals(20f, PLAYER.getHealth());
        assertTrue(PLAYER.hurt(PLAYER.damageSources().fellOutOfWorld(), 5));
        // Out-of-world damage goes through: 20 − 5 = 15.
        assertEquals(15f, PLAYER.getHealth());
        PLAYER.setHealth(20f);
    }

    @Test
    void lifeFeedsHealsAndCleansesAndSpeedHastens() {
        PLAYER.getFoodData().setFoodLevel(5);
        PLAYER.setHealth(10f);
        PLAYER.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 0));
        wear(3, 4);
        assertEquals(20, PLAYER.getFoodData().getFoodLevel());
        // The test asks only for at least 12 health, up from 10, without fixing how much healing
        // the ticks give.
        assertTrue(PLAYER.getHealth() >= 12f);
        assertFalse(PLAYER.hasEffect(MobEffects.POISON));
        assertTrue(PLAYER.hasEffect(MobEffects.NIGHT_VISION));
        // Amplifier 2 is Speed III.
        assertEquals(2, PLAYER.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        PLAYER.setHealth(20f);
    }

    @Test
    void miningDigsTenTimesFasterEvenAirborneAndTriplesOreDrops() {
        wear(2);
        BlockPos ore = new BlockPos(9500, 120, -30000);
        place(ore, vanilla("iron_ore"));
        var state = mv().getBlockState(ore);
        assertEquals(16f, PLAYER.getDigSpeed(state, ore), 1e-4f); // haste III 1.6, ×10
        PLAYER.setOnGround(false);
        assertEquals(16f, PLAYER.getDigSpeed(state, ore), 1e-4f);
        PLAYER.setOnGround(true);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vanilla("iron_pickaxe")));
        assertTrue(PLAYER.gameMode.destroyBlock(ore));
        // One iron ore mined with the mining module gives three raw iron in the inventory.
        assertEquals(3, PLAYER.getInventory().items.stream().filter(s -> s.is(vanilla("raw_iron"))).mapToInt(ItemStack::getCount).sum());
    }
}
