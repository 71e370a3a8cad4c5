// Stand-in for Minecraft: net.minecraft.world.entity.Entity (position, level, ticks, persistent data, level travel)
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Entity {
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    public int tickCount;
    private boolean onGround = true;
    private boolean shiftKeyDown;
    private int airSupply = 300;
    private int remainingFireTicks;
    protected UUID uuid = UUID.randomUUID();
    private CompoundTag persistentData;

    protected Entity(Level level) { this.level = level; }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    /**
     * Fixed at 0.25 here; Minecraft takes eye height from the entity's dimensions.
     */
    public float getEyeHeight() { return 0.25f; }
    public double getEyeY() { return y + getEyeHeight(); }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** The horizontal direction the entity faces, from its yaw (0 = south, 90 = west). */
    public Direction getDirection() {
        return switch (Math.floorMod(Math.round(yRot / 90f), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }

    public UUID getUUID() { return uuid; }

    /** NeoForge's per-entity data kept across saves. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSecondaryUseActive() { return shiftKeyDown; }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    /**
     * Only water counts here, read from the eye block on each call; NeoForge compares with the
     * fluid type recorded during the entity's tick.
     */
    public boolean isEyeInFluidType(FluidType type) {
        return type == NeoForgeMod.WATER_TYPE.value()
                && level.getFluidState(BlockPos.containing(x, getEyeY(), z)).getType() == Fluids.WATER;
    }

    public DamageSources damageSources() { return new DamageSources(); }

    /**
     * Only the counters change here; Minecraft's tick also deals fire damage and updates fluid
     * contact.
     */
    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    /** Moves the entity; into another level only when no EntityTravelToDimensionEvent listener cancels. */
    public boolean teleportTo(ServerLevel to, double tx, double ty, double tz, Set<RelativeMovement> rel, float tyRot, float txRot) {
        if (to != level && NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, to.dimension())).isCanceled()) return false;
        // The same object changes level here; Minecraft moves a copy into the target level and
        // removes this one.
        level = to;
        moveTo(rel.contains(RelativeMovement.X) ? x + tx : tx, rel.contains(RelativeMovement.Y) ? y + ty : ty,
                rel.contains(RelativeMovement.Z) ? z + tz : tz, rel.contains(RelativeMovement.Y_ROT) ? yRot + tyRot : tyRot,
                rel.contains(RelativeMovement.X_ROT) ? xRot + txRot : txRot);
        return true;
    }
}
