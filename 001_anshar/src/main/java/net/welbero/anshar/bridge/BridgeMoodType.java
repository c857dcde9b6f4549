package net.welbero.anshar.bridge;

/** Common-typed mood type of a role. */
public enum BridgeMoodType {
    /**
     * A role's mood kind, carried in BridgeRoleSpec.moodType.
     */
    FAKE,
    REAL,
}
