/*
 * Applies per-tick round rules across every server level. initialize registers two handlers once.
 * On server stop they clear announcement rounds, meeting flags and deferred win state. At the end
 * of each tick, while a bridge exists, an inactive level is torn down: deferred wins cleared,
 * round ended, meeting flag dropped, and airdrops removed if a round actually ended. An active
 * level tracks meeting transitions, announces arrivals and, outside meetings and dust-chain
 * resolution, checks for an independent win before a Subaru accusation win.
 */
package net.welbero.anshar;

import java.util.Map;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.entity.AirdropEntity;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class RoundRulesService {
   /**
    * Last-seen meeting state per level, used to spot the tick on which a meeting ends.
    */
   private static final Map<class_3218, Boolean> MEETINGS = new WeakHashMap<>();
   private static boolean initialized;

   private RoundRulesService() {
   }

   public static void initialize() {
      if (!initialized) {
         initialized = true;
         ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            RoundAnnouncementService.clear();
            MEETINGS.clear();
            AnsharWinLogic.clearDeferred();
         });
         ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (AnsharBridge.get() != null) {
               for (class_3218 world : server.method_3738()) {
                  BridgeWorld game = AnsharBridge.require().world(world);
                  if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
                     AnsharWinLogic.clearDeferred(world);
                     boolean ended = RoundAnnouncementService.endRound(world);
                     MEETINGS.remove(world);
                     if (ended) {
                        for (class_1297 entity : world.method_27909()) {
                           if (entity instanceof AirdropEntity) {
                              entity.method_31472();
                           }
                        }
                     }
                  } else {
                     boolean meeting = GamblerService.isMeeting(world);
                     // put returns the previous value, and a missing entry counts as false, so the
                     // first active tick never looks like a meeting ending.
                     boolean previous = Boolean.TRUE.equals(MEETINGS.put(world, meeting));
                     // A true-to-false change means a meeting just ended, so the investigation is
                     // announced once per meeting.
                     if (previous && !meeting) {
                        Scp049Investigation.announce(world);
                     }

                     RoundAnnouncementService.announceArrivals(world);
                     // Wins are never evaluated during a meeting or while a dust chain is
                     // resolving.
                     if (!meeting && !DustChainService.isResolving(world)) {
                        AnsharWinLogic.IndependentWin win = AnsharWinLogic.evaluate(world);
                        if (win != null) {
                           // An independent win takes precedence, and the Subaru check runs only
                           // when there is none.
                           AnsharWinLogic.finishIndependent(world, win);
                        } else if (!AnsharWinLogic.blocksNormalEnd(world)
                           && world.method_18766(
                                 player -> AnsharBridge.require().isPlayerAliveAndSurvival(player)
                                       && game.isRole(player, AnsharRolesBridge.SUBARU)
                                       && SubaruComponent.KEY.get(player).wasAccusationCorrect()
                              )
                              .size()
                           > 0) {
                           // The passengers win when normal ending is not blocked and at least one
                           // living survival Subaru has a correct accusation.
                           AnsharWinLogic.finishTeam(world, BridgeWinStatus.PASSENGERS);
                        }
                     }
                  }
               }
            }
         });
      }
   }
}
