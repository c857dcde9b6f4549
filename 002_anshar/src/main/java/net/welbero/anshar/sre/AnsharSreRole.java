/*
 * Adapts a BridgeRoleSpec into the game's NormalRole. The constructor converts spec fields into
 * the superclass arguments, then sets extra flags for the schemer and subaru roles. The stored
 * rolePath drives every text getter, each of which builds a key from it; springtrap and
 * buckshot_gambler use their own key prefixes.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.api.NormalRole;
import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;

import net.welbero.anshar.bridge.BridgeMoodType;
import net.welbero.anshar.bridge.BridgeRoleSpec;
import net.minecraft.class_2561;

public class AnsharSreRole extends NormalRole {
	private final String rolePath;

	public AnsharSreRole(BridgeRoleSpec spec) {
		// A FAKE bridge mood becomes FAKE and any other mood becomes REAL; a maxSprintTime of -1
		// means the civilian default sprint ticks are used.
		super(spec.id(), spec.color(), spec.innocent(), spec.canUseKiller(),
				spec.moodType() == BridgeMoodType.FAKE ? SRERole.MoodType.FAKE : SRERole.MoodType.REAL,
				spec.maxSprintTime() == -1 ? TMMRoles.CIVILIAN_MAX_SPRINT_TICKS : spec.maxSprintTime(),
				spec.canSeeTime());
		this.rolePath = spec.id().method_12832();
		// The schemer is neutral only when its spec has canUseKiller set to false.
		if ("schemer".equals(this.rolePath)) {
			setOccupiedRoleCount(1);
			setNeutrals(!spec.canUseKiller());
		}
		if ("subaru".equals(this.rolePath)) {
			setVigilanteTeam(true);
			setSpecialVigilante(true);
			setOccupiedRoleCount(1);
			setAbleToPickUpRevolver(true);
			setCanPickUpRevolver(true);
		}
	}

	@Override
	public class_2561 getName() {
		// For example, rolePath subaru yields guidebook.role.anshar:subaru, while springtrap
		// yields role.anshar.springtrap.
		String translationKey = switch (rolePath) {
		case "springtrap", "buckshot_gambler" -> "role.anshar." + rolePath;
		default -> "guidebook.role.anshar:" + rolePath;
		};
		return class_2561.method_43471(translationKey);
	}

	@Override
	public class_2561 getDescription() {
		String translationKey = switch (rolePath) {
		case "springtrap", "buckshot_gambler" -> "info.anshar_sre." + rolePath;
		default -> "guidebook.role.description.anshar:" + rolePath;
		};
		// The role's own description is followed by a blank line and then the shared controls
		// text.
		return class_2561.method_43471(translationKey)
				.method_27693("\n\n")
				.method_10852(class_2561.method_43471("info.anshar_sre.controls"));
	}

	@Override
	public boolean hasSimpleDescription() {
		return true;
	}

	@Override
	public class_2561 getSimpleDescription() {
		return class_2561.method_43471("role.anshar." + rolePath + ".tooltip.minimal");
	}

	@Override
	public class_2561 getGoal() {
		String translationKey = switch (rolePath) {
		case "springtrap", "buckshot_gambler" -> "goal.anshar_sre." + rolePath;
		default -> "announcement.goals.anshar." + rolePath;
		};
		return class_2561.method_43471(translationKey);
	}
}
