// Stand-in for Create: a generator that each tick turns the kinetic block entities joined to it shaft to shaft.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.stress.BlockStressValues;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public float getGeneratedSpeed() {
        BlockStressValues.GeneratedRpm rpm = BlockStressValues.RPM.get(getBlockState().getBlock());
        return rpm == null ? 0 : rpm.value();
    }

    @Override
    public void tick() {
        super.tick();
        updateGeneratedRotation();
    }

    /** Sets this generator's speed and passes it along the shafts; the network is overstressed when its impact exceeds the capacity. */
    public void updateGeneratedRotation() {
        float rpm = getGeneratedSpeed();
        List<KineticBlockEntity> network = new ArrayList<>(List.of(this));
        Set<BlockPos> seen = new HashSet<>(Set.of(worldPosition));
        for (int i = 0; i < network.size(); i++) {
            KineticBlockEntity k = network.get(i);
            BlockState state = k.getBlockState();
            if (!(state.getBlock() instanceof IRotate rotate)) continue;
            for (Direction d : Direction.values()) {
                BlockPos p = k.getBlockPos().relative(d);
                BlockState other = level.getBlockState(p);
                if (!seen.contains(p) && rotate.hasShaftTowards(level, k.getBlockPos(), state, d)
                        && other.getBlock() instanceof IRotate r && r.hasShaftTowards(level, p, other, d.getOpposite())
                        && level.getBlockEntity(p) instanceof KineticBlockEntity next
                        && !(next instanceof GeneratingKineticBlockEntity)) {
                    seen.add(p);
                    network.add(next);
                }
            }
        }
        // every member turns at the same speed, so stress (impact x rpm) against capacity (x rpm) compares the sums
        double impact = 0;
        for (KineticBlockEntity k : network) impact += BlockStressValues.getImpact(k.getBlockState().getBlock());
        boolean over = impact > BlockStressValues.getCapacity(getBlockState().getBlock());
        for (KineticBlockEntity k : network) k.drive(this, rpm, over);
    }
}
