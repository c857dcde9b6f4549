/*
 * Strips every shield from a player through ShieldPlayerComponent, which is looked up by class
 * name and called by reflection. Any missing class or method, or any error thrown along the way,
 * is swallowed and leaves the player unchanged.
 */
package net.welbero.anshar;

import net.minecraft.class_1657;

public final class SpringtrapShieldFacade {
    private SpringtrapShieldFacade() {}

    public static void stripShields(class_1657 victim) {
        try {
            Class<?> shieldPlayerComponent = Class.forName("com.xwatheroles.component.ShieldPlayerComponent");
            Object component = shieldPlayerComponent.getField("KEY").get(null);
            // KEY.get(victim) gives the player's component; null means there is nothing to strip.
            component = component.getClass().getMethod("get", Object.class).invoke(component, victim);
            if (component == null) return;

            var hasAnyShield = shieldPlayerComponent.getMethod("hasAnyShield");
            var consumeShield = shieldPlayerComponent.getMethod("consumeShield");
            var consumeAntidoteShield = shieldPlayerComponent.getMethod("consumeAntidoteShield");
            var consumeStimulantShield = shieldPlayerComponent.getMethod("consumeStimulantShield");

            // Each pass tries all three consume methods. The loop stops when hasAnyShield is
            // false, when a pass consumes nothing, or after 32 passes, so a component that keeps
            // reporting shields cannot loop forever.
            for (int guard = 0; Boolean.TRUE.equals(hasAnyShield.invoke(component)) && guard++ < 32;) {
                boolean shield = Boolean.TRUE.equals(consumeShield.invoke(component));
                boolean antidote = Boolean.TRUE.equals(consumeAntidoteShield.invoke(component));
                boolean stimulant = Boolean.TRUE.equals(consumeStimulantShield.invoke(component));
                if (!shield && !antidote && !stimulant) break;
            }
        } catch (Throwable ignored) {
        }
    }
}
