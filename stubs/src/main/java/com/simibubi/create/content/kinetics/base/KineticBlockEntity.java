// Stand-in for Create: a block entity turned by a generator through shafts; with nothing turning it, it stands at 0.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends BlockEntity {
    protected float speed;
    protected boolean overStressed;
    protected BlockPos source;
    long drivenAt = -2; // game time a generator last turned it
    private List<BlockEntityBehaviour> behaviours;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    /** Runs on the first tick. */
    public void initialize() {}

    public void tick() {
        // Speed, stress and source reset once no generator has driven this entity within the last
        // tick; Create keeps a speed until the kinetic network changes.
        if (level.getGameTime() - drivenAt > 1) { speed = 0; overStressed = false; source = null; }
        if (behaviours == null) {
            addBehaviours(behaviours = new ArrayList<>());
            initialize();
        }
        behaviours.forEach(BlockEntityBehaviour::tick);
    }

    void drive(KineticBlockEntity generator, float rpm, boolean over) {
        speed = rpm;
        overStressed = over;
        drivenAt = level.getGameTime();
        if (generator != this) source = generator.getBlockPos();
    }

    public float getSpeed() { return overStressed ? 0 : speed; }

    public float getTheoreticalSpeed() { return speed; }

    public boolean hasSource() { return source != null; }

    public boolean isSpeedRequirementFulfilled() { return !overStressed; }

    /**
     * Only Speed is saved in this stub; Create also saves the source and the network.
     */
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) { tag.putFloat("Speed", speed); }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) { speed = tag.getFloat("Speed"); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }
}
