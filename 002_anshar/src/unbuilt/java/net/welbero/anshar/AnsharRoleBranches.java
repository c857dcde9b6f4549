/*
 * Sets up a player when a role is assigned and routes presses of the ability key.
 * handleRoleAssigned always shows the role-info reminder, then runs the one branch matching the
 * role. A branch may reset that role's component, add or remove items, change the shop balance, or
 * schedule delayed work on the server. handleAbility tries special handlers in a fixed order and
 * returns as soon as one takes the press; after them it only acts for Wonder of U in an active
 * game. State is kept in per-player components and in the world, ability and shop objects from the
 * bridge.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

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
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * 角色分支层：角色分配时的初始化与技能键的按角色处理。
 */
public final class AnsharRoleBranches {

    private AnsharRoleBranches() {
    }

    public static void handleRoleAssigned(class_3222 player, BridgeRole role) {
        // The shop is fetched up front because two branches change the balance.
        BridgeShop shopComponent = AnsharBridge.require().shop(player);

        player.method_7353(class_2561.method_43469("tip.anshar.role_info_reminder",
                class_2561.method_43472("key.anshar.role_info")), true);

        // Roles are compared by identity with the bridge constants; a role with no branch gets
        // only the reminder.
        if (role == AnsharRolesBridge.THUNDER_KING) {
            DemolitionComponent demolitionComponent = DemolitionComponent.KEY.get(player);
            demolitionComponent.reset();
            // The loop runs once, so exactly one bomb is given, and the balance then grows by 50.
            for (int i = 0; i < 1; i++) {
                class_1799 bomb = AnItems.HOMEMADE_BOMB.method_7854();
                player.method_7270(bomb);
            }
            shopComponent.addToBalance(50);
        } else if (role == AnsharRolesBridge.MAGICIAN) {
            for (int i = 0; i < 1; i++) {
                class_1799 wand = AnItems.MAGICIAN_STICK.method_7854();
                player.method_7270(wand);
            }
        } else if (role == AnsharRolesBridge.LAWLIT) {
            LawlietComponent lawlietComponent = LawlietComponent.KEY.get(player);
            lawlietComponent.reset();
        } else if (role == AnsharRolesBridge.SERIAL_KILLER) {
            SerialKillerComponent serialKillerComponent = SerialKillerComponent.KEY.get(player);
            serialKillerComponent.reset();
        } else if (role == AnsharRolesBridge.SCP_049) {
            Scp049Investigation.initRole(player);
        } else if (role == AnsharRolesBridge.WANDERER) {
            WandererComponent wandererComponent = WandererComponent.KEY.get(player);
            wandererComponent.reset();
            // Calls method_29280 with a predicate on the key item and a limit of 1, then does the
            // same for the letter, before handing out a knife.
            player.method_31548().method_29280(stack -> stack.method_31574(AnsharBridge.require().key()), 1, player.method_31548());
            player.method_31548().method_29280(stack -> stack.method_31574(AnsharBridge.require().letter()), 1, player.method_31548());
            player.method_7270(AnsharBridge.require().knife().method_7854());
        } else if (role == AnsharRolesBridge.BUCKSHOT_GAMBLER) {
            GamblerService.initializeRole(player);
        } else if (role == AnsharRolesBridge.SPRINGTRAP) {
            SpringtrapService.initializeRole(player);
        } else if (role == AnsharRolesBridge.PRIESTESS) {
            // Targets are chosen one second after assignment, from the roles the world holds at
            // that moment.
            AnsharBridgeUtil.scheduleSeconds(player.method_5682(), () -> {
                PriestessComponent priestessComponent = PriestessComponent.KEY.get(player);
                BridgeWorld game = AnsharBridge.require().world(
                                player.method_37908());
                List<UUID> players = new ArrayList<>();
                game.getRoles().forEach((uuid, r) -> {
                    // Candidates leave out the priestess herself and any TATTLETAIL_CARETAKER.
                    if (!uuid.equals(player.method_5667()) && r != AnsharRolesBridge.TATTLETAIL_CARETAKER)
                        players.add(uuid);
                });
                Collections.shuffle(players);
                // subList needs targetCount between 0 and players.size(), or it throws; the
                // shuffle before it makes the pick random.
                int targetCount = AnsharBalance.priestessTargetCount(players.size());
                // The pick is copied into its own list before it is stored and later read by the
                // inner task.
                List<UUID> targets = new ArrayList<>(players.subList(0, targetCount));
                priestessComponent.setTargets(targets);
                // The note is built three seconds after the targets are set, four seconds after
                // assignment in all.
                AnsharBridgeUtil.scheduleSeconds(player.method_5682(), () -> {
                    class_1799 trapperReport = class_1802.field_8407.method_7854();
                    trapperReport.method_57379(class_9334.field_49631,
                            class_2561.method_43471("tip.priestess.note").method_27692(class_124.field_1070)
                                    .method_27692(class_124.field_1078));
                    List<class_2561> loreLines = new ArrayList<>();
                    // The first lore line gives the number of targets, then each target gets a
                    // line in its role colour. A target whose role is now null gets no line, so
                    // the count can exceed the names shown.
                    loreLines.add(class_2561.method_43469("tip.priestess.note_find", targets.size()).method_27692(class_124.field_1070)
                            .method_54663(0xFF00FF00));
                    for (UUID targetUuid : targets) {
                        BridgeRole playerRole = game.getRole(targetUuid);
                        if (playerRole != null) {
                            loreLines.add(
                                    AnsharBridge.require().roleName(playerRole).method_54663(playerRole.color()));
                        }
                    }
                    class_9290 loreComponent = new class_9290(loreLines);
                    trapperReport.method_57379(class_9334.field_49632, loreComponent);
                    player.method_31548().method_7394(trapperReport);
                }, 3.0F);
            }, 1.0F);
        } else if (role == AnsharRolesBridge.ARMS_DEALER) {
            player.method_31548().method_29280(
                    stack -> stack.method_31574(AnsharBridge.require().key()), 1, player.method_31548());
            player.method_31548().method_29280(stack -> stack.method_31574(
                    AnsharBridge.require().letter()), 1, player.method_31548());
            shopComponent.addToBalance(0);
        } else if (role == AnsharRolesBridge.SKELETON) {
            // Runs one second later and first re-checks the role, so a role changed in the
            // meantime cancels the rest.
            AnsharBridgeUtil.scheduleSeconds(player.method_5682(), () -> {
                BridgeWorld game = AnsharBridge.require().world(player.method_37908());
                if (!game.isRole(player, AnsharRolesBridge.SKELETON))
                    return;
                // With at least two killer-team players the skeleton gets a knife under a
                // 12-second item cooldown; otherwise it is changed into a ghoul.
                if (game.getAllKillerTeamPlayers()
                        .size() >= 2) {
                    player.method_7270(AnsharBridge.require().knife().method_7854());
                    player.method_7357().method_7906(AnsharBridge.require().knife(),
                            AnsharBalance.secondsToTicks(12));
                } else {
                    AnsharHooks.changeRole(player, AnsharRolesBridge.GHOUL);
                }
            }, 1.0F);
        } else if (role == AnsharRolesBridge.PRESIDENT) {
            PresidentComponent presidentComponent = PresidentComponent.KEY.get(player);
            presidentComponent.reset();
        } else if (role == AnsharRolesBridge.SAVAGE) {
            class_1799 spearStack = class_1802.field_8547.method_7854();
            spearStack.method_57379(class_9334.field_49631, class_2561.method_43471("item.anshar.spear"));
            // Besides the custom name, the stack gets a boolean NBT key "spear" set to true.
            AnsharBridgeUtil.setNbt(spearStack, (Consumer<class_2487>) nbt -> nbt.method_10556("spear", true));
            player.method_7270(spearStack);
        } else if (role == AnsharRolesBridge.WONDER_OF_U) {
            WonderOfUComponent wonderOfUComponent = WonderOfUComponent.KEY.get(player);
            wonderOfUComponent.reset();
            // Integer.MAX_VALUE as the limit removes every stack that isGun matches.
            player.method_31548().method_29280(s -> AnsharBridge.require().isGun(s), Integer.MAX_VALUE, player.method_31548());
        } else if (role == AnsharRolesBridge.SUBARU) {
            SubaruComponent subaruComponent = SubaruComponent.KEY.get(player);
            subaruComponent.reset();
            // Subaru also resets a RemComponent on the same player, then has every gun removed and
            // is given one revolver.
            RemComponent rem = RemComponent.KEY.get(player);
            rem.reset();
            player.method_31548().method_29280(s -> AnsharBridge.require().isGun(s), Integer.MAX_VALUE,
                    player.method_31548());
            player.method_7270(AnsharBridge.require().revolver().method_7854());
        } else if (role == AnsharRolesBridge.REM) {
            RemComponent remComponent = RemComponent.KEY.get(player);
            remComponent.reset();
        } else if (role == AnsharRolesBridge.KIRA) {
            KiraComponent kiraComponent = KiraComponent.KEY.get(player);
            kiraComponent.reset();
        } else if (role == AnsharRolesBridge.REGULUS) {
            RegulusComponent regulusComponent = RegulusComponent.KEY.get(player);
            regulusComponent.initializeRole();
        } else if (role == AnsharRolesBridge.GOJO || role == AnsharRolesBridge.SUKUNA) {
            JujutsuService.initializeRole(player);
        }
    }

    public static void handleAbility(class_3222 player) {
        // Jack and players with a tactics skill are handled before the gambler check, so neither
        // the gambler rule nor the cooldown and game-status checks below apply to them.
        if (JackOBonnieService.isJack(player)) {
            JackOBonnieService.ignite(player);
            return;
        }
        if (RoleTacticsService.skill(player) != null) {
            RoleTacticsService.use(player);
            return;
        }
        // A null target is passed to the gambler rule; a false result ends the press silently.
        if (!GamblerService.canUseAbility(player, null)) return;
        BridgeAbility abilityComponent = AnsharBridge.require().ability(player);

        BridgeWorld game = AnsharBridge.require().world(
                player.method_37908());
        AnsharBridge.require().shop(player);

        // Bomb agent and Shen Ying also return before the reminder and before the active-game,
        // alive and cooldown checks below.
        if (game.isRole(player, AnsharRolesBridge.BOMB_AGENT)) {
            FinalAgentService.deploy(player);
            return;
        }

        // 神影：释放技能
        if (game.isRole(player, AnsharRolesBridge.SHEN_YING)) {
            WindRiderService.release(player);
            return;
        }

        // Every press that gets this far shows the reminder, whether or not anything follows.
        player.method_7353(class_2561.method_43469("tip.anshar.role_info_reminder",
                class_2561.method_43472("key.anshar.role_info")), true);

        if (game.gameStatus() == BridgeGameStatus.ACTIVE) {
            if (!AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
                return;
            }
            // Any remaining cooldown drops the press without a message.
            if (abilityComponent.cooldown() > 0) {
                return;
            }

            if (game.isRole(player, AnsharRolesBridge.WONDER_OF_U)
                    && game.gameStatus() == BridgeGameStatus.ACTIVE) {
                WonderOfUService.activateIllusion(player);
                // The cooldown is set only after activateIllusion returns, from
                // WONDER_ILLUSION_COOLDOWN_SECONDS converted to ticks.
                abilityComponent.setCooldown(AnsharBalance.secondsToTicks(AnsharBalance.WONDER_ILLUSION_COOLDOWN_SECONDS));
            } else if (game.isRole(player, AnsharRolesBridge.SPRINGTRAP)) {
            }
        }
    }
}
