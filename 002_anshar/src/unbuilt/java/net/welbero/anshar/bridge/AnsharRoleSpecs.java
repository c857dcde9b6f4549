/*
 * Defines the fixed set of 25 role specifications, each built by spec from an id path, a
 * formatting color and role flags. Every spec with canUseKiller true gets sprint
 * Integer.MAX_VALUE, and every other spec gets -1. Every innocent role uses BridgeMoodType.REAL,
 * and no spec is both innocent and killer-capable. Killer-capable specs use FAKE except REGULUS.
 */
package net.welbero.anshar.bridge;

import net.minecraft.class_124;
import net.minecraft.class_2960;

public final class AnsharRoleSpecs {
  /**
   * The positional flags after the color are innocent, canUseKiller, mood, sprint and canSeeTime;
   * here all flags are false, with a FAKE mood and sprint -1.
   */
  public static final BridgeRoleSpec THUNDER_KING =
    spec("thunder_king", class_124.field_1061, false, false, BridgeMoodType.FAKE, -1, false);
  /**
   * Killer-capable specs like this one pair canUseKiller true with sprint Integer.MAX_VALUE and,
   * in this file, always with canSeeTime true.
   */
  public static final BridgeRoleSpec BOMB_AGENT =
    spec("bomb_agent", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
  public static final BridgeRoleSpec MAGICIAN =
    spec("magician", class_124.field_1058, true, false, BridgeMoodType.REAL, -1, false);
  /**
   * The id path is l_lawliet, so lookups by identifier must use that, not the constant's name.
   */
  public static final BridgeRoleSpec LAWLIT =
    spec("l_lawliet", class_124.field_1075, true, false, BridgeMoodType.REAL, -1, true);
  public static final BridgeRoleSpec SCP_049 =
    spec("scp_049", class_124.field_1077, false, false, BridgeMoodType.REAL, -1, true);
  public static final BridgeRoleSpec GHOUL =
    spec("ghoul", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
  public static final BridgeRoleSpec SERIAL_KILLER =
    spec("serial_killer", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
  public static final BridgeRoleSpec WANDERER =
    spec("wanderer", class_124.field_1065, true, false, BridgeMoodType.REAL, -1, false);
  public static final BridgeRoleSpec PRIESTESS =
    spec("priestess", class_124.field_1078, false, false, BridgeMoodType.FAKE, -1, false);
  public static final BridgeRoleSpec ARMS_DEALER =
    spec("arms_dealer", class_124.field_1065, false, false, BridgeMoodType.FAKE, -1, false);
  public static final BridgeRoleSpec SHEN_YING =
    spec("shen_ying", class_124.field_1060, true, false, BridgeMoodType.REAL, -1, false);
  public static final BridgeRoleSpec SKELETON =
    spec("skeleton", class_124.field_1080, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
  public static final BridgeRoleSpec PRESIDENT =
    spec("president", class_124.field_1054, true, false, BridgeMoodType.REAL, -1, false);
  public static final BridgeRoleSpec SAVAGE =
    spec("savage", class_124.field_1060, true, false, BridgeMoodType.REAL, -1, false);
  public static final BridgeRoleSpec WONDER_OF_U =
    spec("wonder_of_u", class_124.field_1063, false, false, BridgeMoodType.REAL, -1, false);
  public static final BridgeRoleSpec SUBARU =
    spec("subaru", class_124.field_1064, true, false, BridgeMoodType.REAL, -1, false);
  public static final BridgeRoleSpec REM =
    spec("rem", class_124.field_1077, true, false, BridgeMoodType.REAL, -1, false);
  public static final BridgeRoleSpec KIRA =
    spec("kira", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
  /**
   * The only killer-capable spec here with a REAL mood rather than FAKE.
   */
  public static final BridgeRoleSpec REGULUS =
    spec("regulus", class_124.field_1065, false, true, BridgeMoodType.REAL, Integer.MAX_VALUE, true);
  public static final BridgeRoleSpec GOJO =
    spec("gojo", class_124.field_1075, true, false, BridgeMoodType.REAL, -1, true);
  public static final BridgeRoleSpec SUKUNA =
    spec("sukuna", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
  /**
   * One of the specs that is neither innocent nor killer-capable but can still see time.
   */
  public static final BridgeRoleSpec TATTLETAIL_CARETAKER =
    spec("tattletail_caretaker", class_124.field_1076, false, false, BridgeMoodType.REAL, -1, true);
  public static final BridgeRoleSpec BUCKSHOT_GAMBLER =
    spec("buckshot_gambler", class_124.field_1065, false, false, BridgeMoodType.REAL, -1, true);
  public static final BridgeRoleSpec SPRINGTRAP =
    spec("springtrap", class_124.field_1077, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
  public static final BridgeRoleSpec JACK_O_BONNIE =
    spec("jack_o_bonnie", class_124.field_1065, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);

  private AnsharRoleSpecs() {}

  /**
   * Parameter order must match the BridgeRoleSpec constructor it forwards to; swapping two
   * booleans would compile and still produce a wrong role.
   */
  private static BridgeRoleSpec spec(
    String path, class_124 color, boolean innocent, boolean canUseKiller,
    BridgeMoodType mood, int sprint, boolean canSeeTime) {
    // The namespace is the literal "anshar", equal to AnsharIds.MOD_ID but not read from it, so
    // changing MOD_ID does not change these ids.
    return new BridgeRoleSpec(class_2960.method_60655("anshar", path), color.method_532(), innocent, canUseKiller, mood, sprint, canSeeTime);
  }
}
