// Stand-in for Create: a behaviour a block entity carries, ticked with it.
package com.simibubi.create.foundation.blockEntity.behaviour;

public abstract class BlockEntityBehaviour {
    public void tick() {}
}
