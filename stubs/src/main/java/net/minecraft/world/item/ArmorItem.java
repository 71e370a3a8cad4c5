// Stand-in for Minecraft: net.minecraft.world.item.ArmorItem (use swaps the stack into its armor slot)
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties p) {
        super(p);
        this.material = material;
        this.type = type;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(type.slot);
        // The game also refuses when the worn piece has the curse of binding and the player is not
        // in creative; this stub never checks it.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        ItemStack back = worn.isEmpty() ? ItemStack.EMPTY : worn.copy();
        player.setItemSlot(type.slot, held.copy());
        if (!player.isCreative()) {
            player.setItemInHand(hand, back);
            return InteractionResultHolder.sidedSuccess(back, level.isClientSide);
        }
        return InteractionResultHolder.sidedSuccess(held, level.isClientSide);
    }

    public enum Type {
        BOOTS(EquipmentSlot.FEET), LEGGINGS(EquipmentSlot.LEGS), CHESTPLATE(EquipmentSlot.CHEST), HELMET(EquipmentSlot.HEAD);

        final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }
    }
}
