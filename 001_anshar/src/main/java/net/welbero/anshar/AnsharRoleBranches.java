/*
 * Runs role-specific setup when a role is assigned and sends the ability key press to the right
 * role service. handleRoleAssigned first notifies the identity, Subaru IF and Re:Zero services,
 * equips bandits and shows the role-info reminder. It then branches on the role to reset
 * components, give or remove items and change the shop balance. handleAbility tries
 * Jack-o'-Bonnie, role tactics, the gambler gate and two instant roles in that order, and the
 * first that applies ends the call. Only after those does it reach the cooldown-gated path.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharBridgeUtil;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeAbility;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeShop;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.DemolitionComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.component.PresidentComponent;
import net.welbero.anshar.component.PriestessComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.SerialKillerComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.component.WandererComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

public final class AnsharRoleBranches {
    private AnsharRoleBranches() {
    }

    public static void handleRoleAssigned(class_3222 player, BridgeRole role) {
        IdentityService.assigned(player);
        SubaruIfService.assigned(player);
        ReZeroService.assigned(player);
        if (BanditService.isBandit(player)) BanditService.equip(player);
        BridgeShop shop = AnsharBridge.require().shop(player);
        player.method_7353(class_2561.method_43469(
                "tip.anshar.role_info_reminder", class_2561.method_43472("key.anshar.role_info")), true);
        // Roles are compared by reference against the AnsharRolesBridge constants. At most one
        // branch runs, and a role that matches none gets only the common setup above.
        if (role == AnsharRolesBridge.THUNDER_KING) {
            // Thunder King starts with a reset demolition state, one homemade bomb and 50 added to
            // the shop balance.
            DemolitionComponent.KEY.get(player).reset();
            for (int i = 0; i < 1; ++i) {
                player.method_7270(AnItems.HOMEMADE_BOMB.method_7854());
            }
            shop.addToBalance(50);
        } else if (role == AnsharRolesBridge.MAGICIAN) {
            for (int i = 0; i < 1; ++i) {
                player.method_7270(AnItems.MAGICIAN_STICK.method_7854());
            }
        } else if (role == AnsharRolesBridge.LAWLIT) {
            LawlietComponent.KEY.get(player).reset();
        } else if (role == AnsharRolesBridge.SERIAL_KILLER) {
            SerialKillerComponent.KEY.get(player).reset();
        } else if (role == AnsharRolesBridge.SCP_049) {
            Scp049Investigation.initRole(player);
        } else if (role == AnsharRolesBridge.WANDERER) {
            WandererComponent.KEY.get(player).reset();
            // Wanderer gives up one matching key and one matching letter (count 1 each) and
            // receives a knife instead.
            player.method_31548().method_29280(stack -> stack.method_31574(AnsharBridge.require().key()),
                    1, player.method_31548());
            player.method_31548().method_29280(stack -> stack.method_31574(AnsharBridge.require().letter()),
                    1, player.method_31548());
            player.method_7270(AnsharBridge.require().knife().method_7854());
        } else if (role == AnsharRolesBridge.BUCKSHOT_GAMBLER) {
            GamblerService.initializeRole(player);
        } else if (role == AnsharRolesBridge.SPRINGTRAP) {
            SpringtrapService.initializeRole(player);
        } else if (role == AnsharRolesBridge.PRIESTESS) {
            PriestessComponent.KEY.get(player).reset();
        } else if (role == AnsharRolesBridge.ARMS_DEALER) {
            // A key is handed out only when the inventory holds none. If AnsharHooks.ROOM_KEY is
            // set, it builds the key for this player; otherwise the bridge's plain key item is
            // used.
            if (player.method_31548().method_18861(AnsharBridge.require().key()) == 0) {
                player.method_7270(AnsharHooks.ROOM_KEY == null ? AnsharBridge.require().key().method_7854()
                        : AnsharHooks.ROOM_KEY.apply(player));
                player.method_7353(class_2561.method_43471("tip.anshar.dealer_key"), true);
            }
            shop.addToBalance(0);
        } else if (role == AnsharRolesBridge.SKELETON) {
            // The Skeleton check runs one second after assignment and returns if the player's role
            // has changed by then. With two or more killer-team players, the player gets a knife
            // with a 12-second cooldown; otherwise the player becomes a Ghoul.
            AnsharBridgeUtil.scheduleSeconds(player.method_5682(), () -> {
                BridgeWorld game = AnsharBridge.require().world(player.method_37908());
                if (!game.isRole(player, AnsharRolesBridge.SKELETON)) return;
                if (game.getAllKillerTeamPlayers().size() >= 2) {
                    player.method_7270(AnsharBridge.require().knife().method_7854());
                    player.method_7357().method_7906(AnsharBridge.require().knife(),
                            AnsharBalance.secondsToTicks(12));
                } else {
                    AnsharHooks.changeRole(player, AnsharRolesBridge.GHOUL);
                }
            }, 1.0F);
        } else if (role == AnsharRolesBridge.PRESIDENT) {
            PresidentComponent.KEY.get(player).reset();
        } else if (role == AnsharRolesBridge.SAVAGE) {
            // Savage's spear is a stack of the field_8547 item, renamed to item.anshar.spear and
            // tagged with a true spear NBT flag.
            class_1799 stack = class_1802.field_8547.method_7854();
            stack.method_57379(class_9334.field_49631, class_2561.method_43471("item.anshar.spear"));
            AnsharBridgeUtil.setNbt(stack, nbt -> nbt.method_10556("spear", true));
            player.method_7270(stack);
        } else if (role == AnsharRolesBridge.WONDER_OF_U) {
            WonderOfUComponent.KEY.get(player).reset();
            // Integer.MAX_VALUE lets every stack the bridge counts as a gun be removed, not just
            // one.
            player.method_31548().method_29280(stack -> AnsharBridge.require().isGun(stack),
                    Integer.MAX_VALUE, player.method_31548());
        } else if (role == AnsharRolesBridge.SUBARU) {
            // Subaru resets both its own component and Rem's, then all guns are replaced by a
            // single revolver.
            SubaruComponent.KEY.get(player).reset();
            RemComponent.KEY.get(player).reset();
            player.method_31548().method_29280(stack -> AnsharBridge.require().isGun(stack),
                    Integer.MAX_VALUE, player.method_31548());
            player.method_7270(AnsharBridge.require().revolver().method_7854());
        } else if (role == AnsharRolesBridge.REM) {
            RemComponent.KEY.get(player).reset();
        } else if (role == AnsharRolesBridge.KIRA) {
            KiraComponent.KEY.get(player).reset();
        } else if (role == AnsharRolesBridge.REGULUS) {
            RegulusComponent.KEY.get(player).initializeRole();
        } else if (role == AnsharRolesBridge.GOJO || role == AnsharRolesBridge.SUKUNA) {
            JujutsuService.initializeRole(player);
        }
    }

    public static void handleAbility(class_3222 player) {
        if (JackOBonnieService.isJack(player)) {
            JackOBonnieService.ignite(player);
            return;
        }
        if (RoleTacticsService.skill(player) != null) {
            RoleTacticsService.use(player);
            return;
        }
        if (!GamblerService.canUseAbility(player, null)) return;
        BridgeAbility ability = AnsharBridge.require().ability(player);
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        AnsharBridge.require().shop(player);
        // Bomb Agent and Shen Ying act without the game-status, alive or cooldown checks applied
        // further down.
        if (game.isRole(player, AnsharRolesBridge.BOMB_AGENT)) {
            FinalAgentService.deploy(player);
            return;
        }
        if (game.isRole(player, AnsharRolesBridge.SHEN_YING)) {
            WindRiderService.release(player);
            return;
        }
        // Every player who reaches this point sees the role-info reminder, whether or not an
        // ability then fires.
        player.method_7353(class_2561.method_43469("tip.anshar.role_info_reminder",
                class_2561.method_43472("key.anshar.role_info")), true);
        // Only Wonder of U acts here. When the game is active, the player is alive in survival and
        // the cooldown is at or below zero, it starts an illusion and sets the cooldown to
        // WONDER_ILLUSION_COOLDOWN_SECONDS converted to ticks.
        if (game.gameStatus() == BridgeGameStatus.ACTIVE
                && AnsharBridge.require().isPlayerAliveAndSurvival(player) && ability.cooldown() <= 0) {
            if (game.isRole(player, AnsharRolesBridge.WONDER_OF_U)
                    && game.gameStatus() == BridgeGameStatus.ACTIVE) {
                WonderOfUService.activateIllusion(player);
                ability.setCooldown(AnsharBalance.secondsToTicks(
                        AnsharBalance.WONDER_ILLUSION_COOLDOWN_SECONDS));
            } else if (game.isRole(player, AnsharRolesBridge.SPRINGTRAP)) {
                // Springtrap 在此不做额外处理
            }
        }
    }
}
