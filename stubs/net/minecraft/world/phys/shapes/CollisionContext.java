// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who a collision check is for; null for none. */
public record CollisionContext(Entity entity) {
    public static CollisionContext empty() {
        return new CollisionContext(null);
    }

    public static CollisionContext of(Entity entity) {
        return new CollisionContext(entity);
    }
}
