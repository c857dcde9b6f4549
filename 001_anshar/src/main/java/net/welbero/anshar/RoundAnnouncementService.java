/*
 * Keeps one announcement round per server level and pushes round announcement packets to that
 * level's players. RoundRulesService calls announceArrivals on every tick of an active game. Each
 * round holds a random UUID, sent in every packet, and a set of player–role pairs, so each pair is
 * announced once per round. endRound removes the round and sends a closing packet carrying the
 * same UUID. clear drops every round without notifying anyone.
 */
package net.welbero.anshar;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.network.RoundAnnouncementS2CPacket;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class RoundAnnouncementService {
   /**
    * Weak keys let an unloaded level's round be collected without an explicit endRound.
    */
   private static final Map<class_3218, RoundAnnouncementService.Round> ROUNDS = new WeakHashMap<>();

   private RoundAnnouncementService() {
   }

   public static void announceArrivals(class_3218 world) {
      GameBridge bridge = AnsharBridge.get();
      if (bridge != null && bridge.world(world).gameStatus() == BridgeGameStatus.ACTIVE) {
         // A round is created lazily on the first announcement while the game is active, so its
         // UUID is fixed from then until endRound.
         RoundAnnouncementService.Round round = ROUNDS.computeIfAbsent(world, id -> new RoundAnnouncementService.Round());
         BridgeWorld game = bridge.world(world);

         for (class_3222 player : world.method_18456()) {
            if (bridge.isPlayerAliveAndSurvival(player) && !bridge.isPlayerEliminated(player)) {
               BridgeRole role = game.getRole(player);
               if (role != null && role.id().method_12836().equals("anshar")) {
                  String path = role.id().method_12832();
                  // A special neutral is a role that is neither innocent nor able to use killer
                  // abilities; subaru and schemer are announced even when they do not qualify.
                  boolean specialNeutral = !role.isInnocent() && !role.canUseKiller();
                  if (specialNeutral || path.equals("subaru") || path.equals("schemer")) {
                     // add returns false for a pair already recorded, so repeated ticks send
                     // nothing new. A player whose role changes forms a new pair and is announced
                     // again.
                     if (round.arrivals.add(new RoundAnnouncementService.Arrival(player.method_5667(), role.id()))) {
                        // Roles with a dedicated message use its key; any other special neutral
                        // gets the generic message with the role's name filled in.
                        String key = switch (path) {
                           case "schemer", "subaru", "the_entity", "priestess" -> "message." + "anshar" + "." + path + "_present";
                           case "echidna" -> "message.anshar.re0.echidna_present";
                           case "scp_049" -> "message.anshar.plague_present";
                           case "scavenger" -> "message.anshar.scavenger_present";
                           default -> null;
                        };
                        class_2561 message = key == null
                           ? class_2561.method_43469("message.anshar.special_neutral_present", new Object[]{bridge.roleName(role)})
                           : class_2561.method_43471(key);
                        // The scp_049 announcement gets a second line appended to a copy of the
                        // chosen message.
                        if (path.equals("scp_049")) {
                           message = message.method_27661().method_27693("\n").method_10852(class_2561.method_43471("message.scp_049.spreading"));
                        }

                        send(world, round, message, role.color());
                     }
                  }
               }
            }
         }
      }
   }

   public static void broadcast(class_3218 world, class_2561 message) {
      GameBridge bridge = AnsharBridge.get();
      if (bridge != null && bridge.world(world).gameStatus() == BridgeGameStatus.ACTIVE) {
         RoundAnnouncementService.Round round = ROUNDS.computeIfAbsent(world, id -> new RoundAnnouncementService.Round());
         // Broadcasts go out only during an active game and use one fixed colour. They share the
         // level's round so clients can group them with arrival messages.
         send(world, round, message, 14398074);
      }
   }

   private static void send(class_3218 world, RoundAnnouncementService.Round round, class_2561 message, int color) {
      // The packet carries the level's id, the round UUID, a false end flag, the message and the
      // colour.
      RoundAnnouncementS2CPacket packet = new RoundAnnouncementS2CPacket(world.method_27983().method_29177(), round.id, false, message, color);

      for (class_3222 player : world.method_18456()) {
         // Players whose client cannot receive this packet type are skipped instead of being sent
         // it.
         if (ServerPlayNetworking.canSend(player, packet.method_56479())) {
            ServerPlayNetworking.send(player, packet);
         }
      }
   }

   /**
    * Returns true only when a round existed and was closed. The closing packet uses the true end
    * flag, empty text and colour 0. RoundRulesService removes airdrops only when this returns
    * true.
    */
   public static boolean endRound(class_3218 world) {
      RoundAnnouncementService.Round round = ROUNDS.remove(world);
      if (round == null) {
         return false;
      } else {
         RoundAnnouncementS2CPacket packet = new RoundAnnouncementS2CPacket(
            world.method_27983().method_29177(), round.id, true, class_2561.method_43473(), 0
         );

         for (class_3222 player : world.method_18456()) {
            if (ServerPlayNetworking.canSend(player, packet.method_56479())) {
               ServerPlayNetworking.send(player, packet);
            }
         }

         return true;
      }
   }

   public static void clear() {
      ROUNDS.clear();
   }

   private static final class Round {
      private final UUID id = UUID.randomUUID();
      private final Set<RoundAnnouncementService.Arrival> arrivals = new HashSet<>();
   }

   private record Arrival(UUID player, class_2960 role) {
   }
}
