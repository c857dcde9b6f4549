/*
 * Defines the fixed role table as BridgeRoleSpec constants, each built by spec from a path in the
 * anshar namespace, a formatting color and five behaviour values. Those values record whether the
 * role is innocent, whether it can use killer features, whether its mood is REAL or FAKE, a sprint
 * value, and whether it can see the time. In this table no role is both innocent and
 * killer-capable, and every role with canUseKiller set to true passes Integer.MAX_VALUE as sprint
 * while all others pass -1. SCHEMER is the one role whose killer flag is computed rather than
 * written out. The Subaru variants form a separate ordered list.
 */
package net.welbero.anshar.bridge;

import java.util.List;

import net.welbero.anshar.SchemerMode;
import net.minecraft.class_124;
import net.minecraft.class_2960;

public final class AnsharRoleSpecs {
	private AnsharRoleSpecs() {
	}

	/**
	 * Argument order is path, color, innocent, canUseKiller, mood, sprint, canSeeTime; for
	 * example, BOMB_AGENT below is non-innocent and killer-capable, with FAKE mood, sprint
	 * Integer.MAX_VALUE and canSeeTime true.
	 */
	public static final BridgeRoleSpec THUNDER_KING = spec("thunder_king", class_124.field_1061, false, false, BridgeMoodType.FAKE, -1, false);
	public static final BridgeRoleSpec BOMB_AGENT = spec("bomb_agent", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
	public static final BridgeRoleSpec MAGICIAN = spec("magician", class_124.field_1058, true, false, BridgeMoodType.REAL, -1, false);
	public static final BridgeRoleSpec LAWLIT = spec("l_lawliet", class_124.field_1075, true, false, BridgeMoodType.REAL, -1, true);
	public static final BridgeRoleSpec SCP_049 = spec("scp_049", class_124.field_1077, false, false, BridgeMoodType.REAL, -1, true);
	public static final BridgeRoleSpec GHOUL = spec("ghoul", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
	public static final BridgeRoleSpec SERIAL_KILLER = spec("serial_killer", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
	public static final BridgeRoleSpec WANDERER = spec("wanderer", class_124.field_1065, true, false, BridgeMoodType.REAL, -1, false);
	public static final BridgeRoleSpec PRIESTESS = spec("priestess", class_124.field_1078, false, false, BridgeMoodType.FAKE, -1, false);
	/**
	 * SchemerMode.killer() is read once when this class initializes, so the constant keeps that
	 * value afterwards; sprint stays -1 even when the flag comes back true, unlike every literal
	 * killer-capable role.
	 */
	public static final BridgeRoleSpec SCHEMER = spec("schemer", class_124.field_1063, false, SchemerMode.killer(), BridgeMoodType.FAKE, -1, true);
	public static final BridgeRoleSpec SCAVENGER = spec("scavenger", class_124.field_1065, false, false, BridgeMoodType.REAL, -1, true);
	public static final BridgeRoleSpec THE_ENTITY = spec("the_entity", class_124.field_1079, false, false, BridgeMoodType.FAKE, -1, true);
	public static final BridgeRoleSpec ARMS_DEALER = spec("arms_dealer", class_124.field_1065, false, false, BridgeMoodType.FAKE, -1, false);
	public static final BridgeRoleSpec SHEN_YING = spec("shen_ying", class_124.field_1060, true, false, BridgeMoodType.REAL, -1, false);
	public static final BridgeRoleSpec SKELETON = spec("skeleton", class_124.field_1080, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
	public static final BridgeRoleSpec PRESIDENT = spec("president", class_124.field_1054, true, false, BridgeMoodType.REAL, -1, false);
	public static final BridgeRoleSpec SAVAGE = spec("savage", class_124.field_1060, true, false, BridgeMoodType.REAL, -1, false);
	public static final BridgeRoleSpec WONDER_OF_U = spec("wonder_of_u", class_124.field_1063, false, false, BridgeMoodType.REAL, -1, false);
	public static final BridgeRoleSpec SUBARU = spec("subaru", class_124.field_1064, true, false, BridgeMoodType.REAL, -1, false);
	public static final BridgeRoleSpec REM = spec("rem", class_124.field_1077, true, false, BridgeMoodType.REAL, -1, false);
	public static final BridgeRoleSpec KIRA = spec("kira", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
	/**
	 * REGULUS, like subaru_wrath below, is killer-capable yet has REAL mood; every other
	 * killer-capable role here uses FAKE.
	 */
	public static final BridgeRoleSpec REGULUS = spec("regulus", class_124.field_1065, false, true, BridgeMoodType.REAL, Integer.MAX_VALUE, true);
	public static final BridgeRoleSpec GOJO = spec("gojo", class_124.field_1075, true, false, BridgeMoodType.REAL, -1, true);
	public static final BridgeRoleSpec SUKUNA = spec("sukuna", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
	public static final BridgeRoleSpec TATTLETAIL_CARETAKER = spec("tattletail_caretaker", class_124.field_1076, false, false, BridgeMoodType.REAL, -1, true);
	public static final BridgeRoleSpec BUCKSHOT_GAMBLER = spec("buckshot_gambler", class_124.field_1065, false, false, BridgeMoodType.REAL, -1, true);
	public static final BridgeRoleSpec SPRINGTRAP = spec("springtrap", class_124.field_1077, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
	public static final BridgeRoleSpec JACK_O_BONNIE = spec("jack_o_bonnie", class_124.field_1065, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
	public static final BridgeRoleSpec BANDIT = spec("bandit", class_124.field_1079, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true);
	/**
	 * List.of yields an immutable list of six variants, so code that indexes into it depends on
	 * exactly the order written here.
	 */
	public static final List<BridgeRoleSpec> SUBARU_IF = List.of(
			spec("subaru_sloth", class_124.field_1060, true, false, BridgeMoodType.REAL, -1, false),
			spec("subaru_greed", class_124.field_1065, false, false, BridgeMoodType.REAL, -1, true),
			spec("subaru_pride", class_124.field_1061, false, true, BridgeMoodType.FAKE, Integer.MAX_VALUE, true),
			spec("subaru_wrath", class_124.field_1064, false, true, BridgeMoodType.REAL, Integer.MAX_VALUE, true),
			spec("subaru_gluttony", class_124.field_1080, false, false, BridgeMoodType.REAL, -1, true),
			spec("subaru_lust", class_124.field_1076, true, false, BridgeMoodType.REAL, -1, false));

	/**
	 * Private, so every spec in the game is created by this class with the anshar namespace.
	 */
	private static BridgeRoleSpec spec(
			String path,
			class_124 color,
			boolean innocent,
			boolean canUseKiller,
			BridgeMoodType mood,
			int sprint,
			boolean canSeeTime
	) {
		// method_60655 joins the anshar namespace with path, so thunder_king becomes the
		// identifier anshar:thunder_king; the color goes to BridgeRoleSpec only after the
		// method_532 conversion.
		return new BridgeRoleSpec(class_2960.method_60655("anshar", path), color.method_532(), innocent, canUseKiller, mood, sprint, canSeeTime);
	}
}
