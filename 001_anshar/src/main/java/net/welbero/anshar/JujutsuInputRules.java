/*
 * Treats two role ids as jujutsu roles and lets shifted input use the alternate definitions only
 * for roles outside that pair.
 */
package net.welbero.anshar;

public final class JujutsuInputRules {
    private JujutsuInputRules() {}

    public static boolean isJujutsuRole(String role) {
        return "anshar:gojo".equals(role) || "anshar:sukuna".equals(role);
    }

    public static boolean useShiftedDefinitions(String role, boolean shifted) {
        return shifted && !isJujutsuRole(role);
    }
}
