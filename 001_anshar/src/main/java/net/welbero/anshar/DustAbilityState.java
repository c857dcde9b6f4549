/*
 * Holds a player's dust cooldown and chain-active flag, with a per-tick countdown and NBT
 * persistence under the keys dustCooldown and dustChainActive.
 */
package net.welbero.anshar;

import net.minecraft.class_2487;

public final class DustAbilityState {
    private int cooldown;
    private boolean chainActive;

    public int cooldown() { return cooldown; }

    public boolean chainActive() { return chainActive; }

    public void setChainActive(boolean active) { this.chainActive = active; }

    /**
     * Usable only once the unlock time has passed, the cooldown has run out and no chain is
     * active.
     */
    public boolean ready(int elapsedTicks, int unlockTicks) {
        return elapsedTicks >= unlockTicks && cooldown == 0 && !chainActive;
    }

    public void start(int cooldownTicks) {
        // Negative values are clamped to zero here and in read(), so tick() never counts a
        // negative cooldown up.
        cooldown = Math.max(0, cooldownTicks);
        chainActive = true;
    }

    public void tick() { if (cooldown > 0) cooldown--; }

    public void reset() { cooldown = 0; chainActive = false; }

    public void read(class_2487 tag) {
        cooldown = Math.max(0, tag.method_10550("dustCooldown"));
        chainActive = tag.method_10577("dustChainActive");
    }

    public void write(class_2487 tag) {
        tag.method_10569("dustCooldown", cooldown);
        tag.method_10556("dustChainActive", chainActive);
    }
}
