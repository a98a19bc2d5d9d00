// Stand-in for the host (Minecraft 1.21.1), written from this mod's calls.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override
            public int get() {
                return value;
            }

            @Override
            public void set(int value) {
                this.value = value;
            }
        };
    }
}
