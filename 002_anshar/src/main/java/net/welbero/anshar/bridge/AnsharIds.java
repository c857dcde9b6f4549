/*
 * Holds the mod namespace and identifiers built under it; id combines MOD_ID with a path through
 * class_2960.method_60655.
 */
package net.welbero.anshar.bridge;

import net.minecraft.class_2960;

public final class AnsharIds {
  public static final String MOD_ID = "anshar";
  /**
   * The path is priestess_fail, which differs from the constant's name.
   */
  public static final class_2960 PRIESTESS_LOSS = id("priestess_fail");
  public static final class_2960 PIERCING = id("piercing");
  public static final class_2960 HOMEMADE_BLAST = id("homemade_blast");
  public static final class_2960 SCP_049_CURE = id("scp_049_cure");
  public static final class_2960 MOM_CLAW_DEATH_REASON = id("mom_claws");
  public static final int WONDER_DEATH_FATE = 2;

  private AnsharIds() {}

  public static class_2960 id(String path) {
    return class_2960.method_60655(MOD_ID, path);
  }
}
