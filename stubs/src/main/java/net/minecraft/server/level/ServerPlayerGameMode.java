// Stand-in for Minecraft: a server player's game mode and block/item use and breaking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    /** Sets the mode and the abilities it gives (creative: build instantly, fly, invulnerable). */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        Abilities a = player.getAbilities();
        a.instabuild = type.isCreative();
        a.mayfly = type.isCreative() || type == GameType.SPECTATOR;
        a.invulnerable = a.mayfly;
        // Spectator mode leaves flying as it was here, while the game turns flying on for
        // spectators.
        if (!a.mayfly) a.flying = false;
        a.mayBuild = type.isSurvival() || type.isCreative();
        player.onUpdateAbilities();
        return true;
    }

    /** Block first (useItemOn, then useWithoutItem for the main hand), then the item's useOn, as the game does. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult r = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        UseOnContext ctx = new UseOnContext(player, hand, hit);
        if (isCreative()) {
            int count = stack.getCount();
            InteractionResult r = stack.useOn(ctx);
            stack.setCount(count);
            return r;
        }
        return stack.useOn(ctx);
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> r = stack.use(level, player, hand);
        ItemStack out = r.getObject();
        if (out != stack) player.setItemInHand(hand, out);
        return r.getResult();
    }

    /**
     * Breaks the block as the player: unbreakable blocks stay outside creative; outside creative the drops (when the block
     * needs no tool or the player has the right one) go through BlockDropsEvent and, unless cancelled, to the player.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !isCreative() && state.getDestroySpeed(level, pos) < 0) return false;
        BlockEntity be = level.getBlockEntity(pos);
        state = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) return false;
        if (isCreative()) return true;
        // The held tool is copied and never worn down, while the game damages it.
        ItemStack tool = player.getMainHandItem().copy();
        // Any pickaxe counts and its tier is not checked, so a wooden pickaxe gets iron ore's
        // drops here, unlike in the game.
        if (state.requiresCorrectToolForDrops() && !isPickaxe(tool)) return true;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack s : Block.getDrops(state, level, pos, be, player, tool))
            drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s));
        if (NeoForge.EVENT_BUS.post(new BlockDropsEvent(level, pos, state, be, drops, player, tool)).isCanceled()) return true;
        for (ItemEntity e : drops) {
            ItemStack s = e.getItem();
            // Drops go straight into the inventory, and only what does not fit falls as item
            // entities; the game drops them all into the world to be picked up.
            if (!player.getInventory().add(s) && !s.isEmpty()) level.addFreshEntity(e);
        }
        return true;
    }

    /** Every block here that needs a tool for its drops is mined with a pickaxe (any *_pickaxe item counts). */
    private static boolean isPickaxe(ItemStack tool) {
        return !tool.isEmpty() && BuiltInRegistries.ITEM.getKey(tool.getItem()).getPath().endsWith("_pickaxe");
    }
}
