// Stand-in for waygetter's MamaEntity (not served by any registry): the hostile Mama mob; keeps its victim and whether its AI is off.
package com.flooferland.waygetter.entities;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

public class MamaEntity extends class_1309 {
    private class_1657 victim;
    private boolean aiDisabled;

    public MamaEntity(class_1299<? extends MamaEntity> type, class_1937 world) { super(type, world); }
    public class_1657 getVictim() { return victim; }
    public void setVictim(class_1657 victim) { this.victim = victim; }

    /** isDisallowedInPeaceful: Mama is a monster, so peaceful removes it. */
    public boolean method_23734() { return true; }

    /** isAiDisabled */
    public boolean method_5987() { return aiDisabled; }

    /** setAiDisabled */
    public void method_5977(boolean disabled) { aiDisabled = disabled; }
}
