package net.welbero.anshar.bridge;

/**
 * Common-typed accessor over a role's ability component (cooldown & sync).
 */
public interface BridgeAbility {

    int cooldown();

    /**
     * The cooldown is counted in ticks, the same unit cooldown() returns.
     */
    void setCooldown(int ticks);

    void sync();
}
