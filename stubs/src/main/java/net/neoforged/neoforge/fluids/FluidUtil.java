// Stand-in for NeoForge: fluid container helpers; buckets are the fluid containers here.
package net.neoforged.neoforge.fluids;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidUtil {
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        // Only bucket items get a handler here; NeoForge asks the stack's fluid item capability,
        // so any item holding fluid can have one.
        return stack.getItem() instanceof BucketItem ? Optional.of(new Bucket(stack.copyWithCount(1))) : Optional.empty();
    }

    // The held container fills from the block's fluid handler, else empties into it; the used container
    // is swapped for the result (kept as is in creative).
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos, Direction side) {
        IFluidHandler block = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
        ItemStack held = player.getItemInHand(hand);
        Optional<IFluidHandlerItem> item = getFluidHandler(held);
        // No fill or empty sound is played here, unlike NeoForge.
        if (block == null || item.isEmpty() || !transfer(block, item.get()) && !transfer(item.get(), block)) return false;
        if (player.isCreative()) return true;
        ItemStack result = item.get().getContainer();
        if (held.getCount() == 1) player.setItemInHand(hand, result);
        else {
            held.shrink(1);
            if (!player.getInventory().add(result)) player.drop(result, false);
        }
        return true;
    }

    // All or nothing: what the source gives must be wholly taken.
    private static boolean transfer(IFluidHandler from, IFluidHandler to) {
        FluidStack offer = from.drain(Integer.MAX_VALUE, FluidAction.SIMULATE);
        int n = offer.isEmpty() ? 0 : to.fill(offer, FluidAction.SIMULATE);
        if (n <= 0 || from.drain(offer.copyWithAmount(n), FluidAction.SIMULATE).getAmount() != n) return false;
        to.fill(from.drain(offer.copyWithAmount(n), FluidAction.EXECUTE), FluidAction.EXECUTE);
        return true;
    }

    // A bucket holds exactly 1000 mB of its fluid, or nothing.
    private static final class Bucket implements IFluidHandlerItem {
        private ItemStack container;

        Bucket(ItemStack container) { this.container = container; }

        @Override
        public ItemStack getContainer() { return container; }

        @Override
        public int getTanks() { return 1; }

        @Override
        public FluidStack getFluidInTank(int tank) { return new FluidStack(((BucketItem) container.getItem()).content, 1000); }

        @Override
        public int getTankCapacity(int tank) { return 1000; }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) { return stack.getFluid().getBucket() instanceof BucketItem; }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (!getFluidInTank(0).isEmpty() || resource.getAmount() < 1000 || !isFluidValid(0, resource)) return 0;
            if (action.execute()) container = new ItemStack(resource.getFluid().getBucket());
            return 1000;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return resource.is(getFluidInTank(0).getFluid()) ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            FluidStack f = getFluidInTank(0);
            if (f.isEmpty() || maxDrain < 1000) return FluidStack.EMPTY;
            if (action.execute()) container = new ItemStack(Items.BUCKET);
            return f;
        }
    }
}
