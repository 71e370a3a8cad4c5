package dev.zalvadex.microverse;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Primitive motor: a small Create generator turning at a fixed 16 RPM (stress capacity 4, both
 * registered in PFMicroverse), enough to drive a manual synthesizer or a combiner on its axis.
 */
public final class Motor {
    static final float RPM = 16f;

    private Motor() {}

    public static final class MotorBlock extends RotatedPillarKineticBlock implements IBE<MotorEntity> {
        MotorBlock(BlockBehaviour.Properties props) { super(props); }

        @Override
        public Direction.Axis getRotationAxis(BlockState state) { return state.getValue(AXIS); }

        /* shaft connections on both ends of its axis */
        @Override
        public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
            return face.getAxis() == state.getValue(AXIS);
        }

        @Override
        public Class<MotorEntity> getBlockEntityClass() { return MotorEntity.class; }

        @Override
        public BlockEntityType<? extends MotorEntity> getBlockEntityType() { return Content.MOTOR_BE.get(); }
    }

    public static final class MotorEntity extends GeneratingKineticBlockEntity {
        public MotorEntity(BlockPos pos, BlockState state) {
            super(Content.MOTOR_BE.get(), pos, state);
        }

        @Override
        public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

        /** Starts the network once placed or loaded, unless a faster source already drives it. */
        @Override
        public void initialize() {
            super.initialize();
            if (!hasSource() || getGeneratedSpeed() > getTheoreticalSpeed()) updateGeneratedRotation();
        }

        @Override
        public float getGeneratedSpeed() { return RPM; }
    }

    static BlockEntityType<MotorEntity> type(Supplier<? extends Block> block) {
        return BlockEntityType.Builder.of(MotorEntity::new, block.get()).build(null);
    }
}
