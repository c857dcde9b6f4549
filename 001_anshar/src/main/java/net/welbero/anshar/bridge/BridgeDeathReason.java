package net.welbero.anshar.bridge;

/**
 * Death-reason keys Anshar references (mapped to namespaced ids
 * by the backend's {@link GameBridge#deathReason}).
 */
public enum BridgeDeathReason {
    GENERIC("generic"),
    KNIFE("knife_stab"),
    GUN("gun_shot"),
    BAT("bat_hit"),
    GRENADE("grenade"),
    POISON("poison"),
    VOODOO("voodoo"),
    FELL_OUT_OF_TRAIN("fell_out_of_train"),
    ;

    /**
     * This is only the path part; the backend's deathReason adds the namespace, so it has to match
     * the backend's own keys.
     */
    private final String path;

    BridgeDeathReason(String path) {
        this.path = path;
    }

    public String path() {
        return this.path;
    }
}
