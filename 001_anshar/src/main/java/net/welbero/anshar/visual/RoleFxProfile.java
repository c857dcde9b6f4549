/*
 * Maps a role id string to fixed visual settings: primary colour, highlight colour, numeric shape,
 * hand gesture, aura flag and texture name. Any unlisted id gets the default entry. gesture() and
 * layerColor() apply per-role overrides on top of the table, keyed by shape or layer index.
 * PhotonVisuals reads colour, shape and aura from of() when it builds packets.
 */
package net.welbero.anshar.visual;

public record RoleFxProfile(int color, int highlight, int shape, RoleFxProfile.Gesture gesture, boolean aura, String texture) {
	/**
	 * Hand poses a profile can name; NONE is used for roles that make no gesture.
	 */
	public enum Gesture {
		NONE, PALM, POINT, SEAL, SWEEP, GRIP, WRITE, RAISE, PRESS
	}

	/**
	 * Several labels share one entry, for example "shelter", "protector" and "president". A null
	 * role throws NullPointerException, as any Java switch on a null String does. Values are
	 * fixed, so equal roles always give equal records.
	 */
	public static RoleFxProfile of(String role) {
		return switch (role) {
			case "rem" -> p(0xa0d8f0, 0xd8f4ff, 4, Gesture.PALM, true, "fx_ring");
			case "subaru" -> p(0x661818, 0x330909, 5, Gesture.GRIP, false, "fx_streak");
			case "l_lawliet" -> p(0xd5dbde, 0xf0f3f5, 5, Gesture.POINT, true, "fx_streak");
			case "magician" -> p(0x9673c9, 0xd5bfff, 6, Gesture.SWEEP, true, "fx_smoke");
			case "wind_rider" -> p(0x88ded3, 0xd0fff3, 20, Gesture.SWEEP, true, "fx_ring");
			case "shelter", "protector", "president" -> p(0xaedebd, 0xe1ffeb, 17, Gesture.PALM, true, "fx_ring");
			case "savage", "spear_thrower" -> p(0x9f835d, 0xe2cf9e, 3, Gesture.GRIP, false, "fx_streak");
			case "emilia" -> p(0xa8dbf2, 0xe0f5ff, 12, Gesture.PALM, true, "fx_streak");
			case "beatrice" -> p(0xead17d, 0xfff0b8, 13, Gesture.SEAL, true, "fx_ring");
			case "ram" -> p(0xc95876, 0xf4acc0, 14, Gesture.SWEEP, true, "fx_streak");
			case "otto" -> p(0xddbe6a, 0xf7eab9, 15, Gesture.POINT, false, "fx_streak");
			case "julius" -> p(0xb196e6, 0xdcd0ff, 16, Gesture.SEAL, true, "fx_ring");
			case "reinhard" -> p(0xecd687, 0xffffde, 17, Gesture.PALM, true, "fx_ring");
			case "felix" -> p(0xaddfc2, 0xe9fff1, 19, Gesture.PALM, true, "fx_smoke");
			case "roswaal" -> p(0xaf8cdc, 0xe3daff, 18, Gesture.SEAL, true, "fx_ring");
			case "echidna" -> p(0xdbd7e8, 0xfaf9ff, 13, Gesture.WRITE, true, "fx_smoke");
			case "kira" -> p(0xcfa3ae, 0xe8cbd3, 13, Gesture.POINT, true, "fx_smoke");
			case "regulus" -> p(0xe6e5e2, 0xffffff, 1, Gesture.NONE, true, "fx_streak");
			case "subaru_greed" -> p(0x7ad1ce, 0xc3f4f1, 15, Gesture.POINT, true, "fx_streak");
			case "jack_o_bonnie" -> p(0xd59632, 0xf5c85b, 2, Gesture.GRIP, true, "fx_streak");
			case "springtrap" -> p(0x879245, 0xc9c883, 2, Gesture.GRIP, true, "fx_streak");
			case "schemer", "light_yagami", "yagami_light" -> p(0x302c31, 0x887783, 10, Gesture.WRITE, false, "fx_smoke");
			case "the_entity" -> p(0x2a2c33, 0x757583, 10, Gesture.NONE, true, "fx_smoke");
			case "priestess" -> p(0x8fcedc, 0xd3faff, 13, Gesture.POINT, true, "fx_streak");
			case "buckshot_gambler" -> p(0xd9b359, 0xfff1b6, 13, Gesture.GRIP, false, "fx_ring");
			case "thunder_king", "bomb_agent", "demolition" -> p(0x9c7e57, 0xd5bc8b, 3, Gesture.GRIP, false, "fx_smoke");
			case "gojo" -> p(0xcce8ff, 0x99ccff, 1, Gesture.POINT, true, "fx_ring");
			case "sukuna" -> p(0x991111, 0x1a0808, 9, Gesture.SWEEP, true, "fx_streak");
			case "scp_049" -> p(0x3a3a3a, 0xcfd8e3, 6, Gesture.PALM, true, "fx_smoke");
			case "wonder_of_u" -> p(0x2f4f2f, 0x9acd66, 6, Gesture.NONE, true, "fx_streak");
			case "subaru_pride" -> p(0xbb4b36, 0xea9a67, 2, Gesture.GRIP, true, "fx_streak");
			case "subaru_wrath" -> p(0x913b43, 0xc8666c, 0, Gesture.PALM, true, "fx_streak");
			case "subaru_sloth" -> p(0xd4a251, 0xf0d497, 4, Gesture.PALM, true, "fx_streak");
			case "subaru_gluttony" -> p(0xc7b88c, 0xf1e3ba, 15, Gesture.WRITE, true, "fx_smoke");
			case "subaru_lust" -> p(0xbe879f, 0xe9c0d4, 4, Gesture.PALM, true, "fx_smoke");
			case "shen_ying" -> p(0x88ded3, 0xd4fff1, 20, Gesture.SWEEP, true, "fx_streak");
			case "arms_dealer" -> p(0xc1ab77, 0xebddad, 15, Gesture.GRIP, false, "fx_streak");
			case "scavenger" -> p(0x93918a, 0xd0cdc4, 15, Gesture.GRIP, false, "fx_smoke");
			case "ghoul" -> p(0x535151, 0x8c8888, 6, Gesture.GRIP, false, "fx_smoke");
			case "skeleton", "wanderer" -> p(0x87878b, 0xc0c0c5, 6, Gesture.GRIP, false, "fx_smoke");
			case "tattletail_caretaker" -> p(0x9a82ba, 0xd9c7ed, 16, Gesture.PALM, false, "fx_smoke");
			case "serial_killer" -> p(0x783039, 0xac525a, 10, Gesture.POINT, false, "fx_streak");
			case "bandit" -> p(0xa2815d, 0xd9b689, 3, Gesture.GRIP, false, "fx_smoke");
			default -> p(0xadbfd7, 0xe2ebf5, 0, Gesture.PALM, false, "fx_ring");
		};
	}

	/**
	 * Only "regulus" counts as frozen, and gesture() returns NONE for it before any other check.
	 */
	public static boolean frozen(String role) {
		return "regulus".equals(role);
	}

	/**
	 * Checks run in order: the no-gesture roles first, then per-role shape overrides, then the
	 * profile's own gesture. Example: "gojo" with shape 11 gives RAISE. With its profile shape 1,
	 * the default branch gives POINT. "sukuna" with any shape but 11 falls through to SWEEP.
	 */
	public static Gesture gesture(String role, int shape) {
		if ("wonder_of_u".equals(role) || frozen(role)) {
			return Gesture.NONE;
		}
		if ("gojo".equals(role)) {
			return switch (shape) {
				case 8 -> Gesture.SEAL;
				case 7 -> Gesture.PALM;
				case 11 -> Gesture.RAISE;
				default -> Gesture.POINT;
			};
		}
		if ("sukuna".equals(role) && shape == 11) {
			return Gesture.PRESS;
		}
		if ("scp_049".equals(role) && shape == 18) {
			return Gesture.SEAL;
		}
		return of(role).gesture();
	}

	public static int layerColor(String role, int lane, int primary) {
		if ("julius".equals(role)) {
			// floorMod keeps negative lanes in range 0..2. For example, lane -1 maps to 2 and gets
			// 0xead17d.
			return switch (Math.floorMod(lane, 3)) {
				case 0 -> 0x88ded3;
				case 1 -> 0x282332;
				default -> 0xead17d;
			};
		}
		// Java's % keeps the sign, so -1 % 2 is -1. Only positive odd lanes switch colour here,
		// and negative or even lanes keep the primary.
		if ("sukuna".equals(role) && lane % 2 == 1) {
			return 0x1a0808;
		}
		if ("scp_049".equals(role) && lane % 2 == 1) {
			return 0x7a7a7a;
		}
		return primary;
	}

	/**
	 * Short factory whose arguments follow the record's component order: colour, highlight, shape,
	 * gesture, aura, texture.
	 */
	private static RoleFxProfile p(int c, int h, int s, Gesture g, boolean a, String t) {
		return new RoleFxProfile(c, h, s, g, a, t);
	}
}
