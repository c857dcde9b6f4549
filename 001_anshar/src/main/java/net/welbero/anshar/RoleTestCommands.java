/*
 * Registers a permission-gated "/anshar role" command tree with list, assign and clear
 * subcommands, for testing roles while a game is running. The set of assignable roles is the
 * configured role ids plus "springtrap", kept only when the game bridge can resolve them. That one
 * list drives tab suggestions, the list output and assign's validation. Assign and clear both run
 * cleanup before handing the player a role silently through the bridge. Cleanup tears down
 * per-role services, owned airdrops, links other players hold to the target, and the target's own
 * component state.
 */
package net.welbero.anshar;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.DemolitionComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.component.PresidentComponent;
import net.welbero.anshar.component.PriestessComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.SerialKillerComponent;
import net.welbero.anshar.component.SkeletonComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.component.WandererComponent;
import net.welbero.anshar.config.AnsharRoleConfig;
import net.welbero.anshar.entity.AirdropEntity;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public final class RoleTestCommands {
   /**
    * Guards initialize so the registration callback is added at most once per class load.
    */
   private static boolean initialized;

   private RoleTestCommands() {
   }

   public static void initialize() {
      if (!initialized) {
         initialized = true;
         // Nothing is registered immediately; register runs each time the server fires the command
         // registration event with a dispatcher.
         CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
      }
   }

   public static void register(CommandDispatcher<class_2168> dispatcher) {
      // The tree is anshar → role → list | assign <player> <role> | clear <player>, and the
      // requirement on the root node applies to every subcommand. The role argument is a greedy
      // string, so it takes the rest of the input, and its suggestions come from available().
      dispatcher.register(
         (LiteralArgumentBuilder<class_2168>)((LiteralArgumentBuilder)((LiteralArgumentBuilder)class_2170.method_9247("anshar").requires(source -> source.method_9259(2))))
            .then(
               ((LiteralArgumentBuilder)((LiteralArgumentBuilder)class_2170.method_9247("role")
                     .then(
                        class_2170.method_9247("list")
                           .executes(
                              ctx -> {
                                 ((class_2168)ctx.getSource())
                                    .method_9226(RoleTestCommands::roleList, false);
                                 // Listing never fails, so it always reports one success.
                                 return 1;
                              }
                           )
                     ))
                  .then(
                     class_2170.method_9247("assign")
                        .then(
                           class_2170.method_9244("player", class_2186.method_9305())
                              .then(
                                 class_2170.method_9244("role", StringArgumentType.greedyString())
                                    .suggests(
                                       (ctx, builder) -> class_2172.method_9265(available(), builder)
                                    )
                                    .executes(RoleTestCommands::assign)
                              )
                        )
                  ))
               .then(
                  class_2170.method_9247("clear")
                     .then(class_2170.method_9244("player", class_2186.method_9305()).executes(RoleTestCommands::clear))
               )
            )
      );
   }

   /**
    * With no bridge present this returns an empty list, so suggestions and the list are empty and
    * every assign ends as unknown. Each id is checked under the "anshar" namespace, kept only if
    * the bridge returns a role for it, then prefixed and sorted alphabetically. For example,
    * "springtrap" appears as "anshar:springtrap" only when the bridge knows that role.
    */
   private static List<String> available() {
      GameBridge bridge = AnsharBridge.get();
      return bridge == null
         ? List.of()
         : Stream.concat(AnsharRoleConfig.ROLE_IDS.stream(), Stream.of("springtrap"))
            .filter(id -> bridge.getRole(class_2960.method_60655("anshar", id)) != null)
            .map(id -> "anshar:" + id)
            .sorted()
            .toList();
   }

   private static int assign(CommandContext<class_2168> ctx) throws CommandSyntaxException {
      class_3222 target = class_2186.method_9315(ctx, "player");
      GameBridge bridge = AnsharBridge.require();
      BridgeWorld game = bridge.world(target.method_37908());
      // The target must be in an active game, alive in survival, not eliminated and already have
      // an entry in the game's role map. Otherwise assign stops before the role argument is even
      // read.
      if (game.gameStatus() != BridgeGameStatus.ACTIVE || !bridge.isPlayerAliveAndSurvival(target) || bridge.isPlayerEliminated(target) || !game.getRoles().containsKey(target.method_5667())) {
         return fail(ctx, "command.anshar.role.assign.not_active");
      } else {
         String raw = StringArgumentType.getString(ctx, "role");
         // A bare name gets the anshar namespace, so "rem" becomes "anshar:rem" and "anshar:rem"
         // is kept as typed. A null parse result is reported as unknown.
         class_2960 roleId = class_2960.method_12829(raw.contains(":") ? raw : "anshar:" + raw);
         // Membership is checked against the full namespaced strings from available(), so ids in
         // another namespace are rejected even if the bridge could resolve them.
         if (roleId != null && available().contains(roleId.toString())) {
            BridgeRole role = bridge.getRole(roleId);
            if (game.isRole(target, role)) {
               return fail(ctx, "command.anshar.role.assign.same");
            } else if (roleId.method_12832().equals("tattletail_caretaker") && !CaretakerFacade.isRoleAvailable()) {
               return fail(ctx, "command.anshar.role.assign.caretaker_unavailable");
            } else if (roleId.method_12832().equals("springtrap") && !bridge.isSpringtrapMode(target.method_37908())) {
               return fail(ctx, "command.anshar.role.assign.springtrap_mode_required");
            } else {
               // Subaru-family roles may be held by only one player across all levels. Another
               // player holding any family role blocks the assignment, but the target's own entry
               // is skipped, so moving between family roles is allowed.
               if (SubaruIfService.family(roleId)) {
                  for (class_3218 level : target.method_5682().method_3738()) {
                     if (bridge.world(level).getRoles().entrySet().stream().anyMatch(entry -> !entry.getKey().equals(target.method_5667()) && entry.getValue() != null && SubaruIfService.family(entry.getValue().id()))) {
                        return fail(ctx, "command.anshar.role.assign.subaru_family_exists");
                     }
                  }
               }

               // Cleanup must run before the new role is set because it reads the current role to
               // decide on caretaker teardown.
               cleanup(target);
               bridge.assignRoleSilently(target, role);
               ((class_2168)ctx.getSource())
                  .method_9226(
                     () -> class_2561.method_43469("command.anshar.role.assign.success", new Object[]{target.method_5476(), roleName(roleId), roleId.toString()}),
                     true
                  );
               return 1;
            }
         } else {
            return fail(ctx, "command.anshar.role.assign.unknown");
         }
      }
   }

   /**
    * Only a role in the "anshar" namespace can be cleared; a null role or one from another
    * namespace yields clear.none. A cleared player is set to the bridge's civilian role rather
    * than left without a role.
    */
   private static int clear(CommandContext<class_2168> ctx) throws CommandSyntaxException {
      class_3222 target = class_2186.method_9315(ctx, "player");
      GameBridge bridge = AnsharBridge.require();
      BridgeRole previous = bridge.world(target.method_37908()).getRole(target);
      if (previous != null && previous.id().method_12836().equals("anshar")) {
         cleanup(target);
         bridge.assignRoleSilently(target, bridge.civilian());
         ((class_2168)ctx.getSource())
            .method_9226(() -> class_2561.method_43469("command.anshar.role.clear.success", new Object[]{target.method_5476()}), true);
         return 1;
      } else {
         return fail(ctx, "command.anshar.role.clear.none");
      }
   }

   /**
    * Builds a comma-separated line of "name (id)" entries in the sorted order of available(), then
    * wraps it in the list translation.
    */
   private static class_2561 roleList() {
      class_5250 roles = class_2561.method_43473();
      List<String> available = available();

      for (int index = 0; index < available.size(); index++) {
         class_2960 roleId = class_2960.method_60654(available.get(index));
         // The separator goes before every entry except the first, so there is no leading or
         // trailing comma.
         if (index > 0) {
            roles.method_10852(class_2561.method_43470(", "));
         }

         roles.method_10852(roleName(roleId)).method_10852(class_2561.method_43470(" (" + String.valueOf(roleId) + ")"));
      }

      return class_2561.method_43469("command.anshar.role.list", new Object[]{roles});
   }

   private static class_2561 roleName(class_2960 id) {
      // Role names are translatable text keyed by "announcement.role." plus a form of the id, so
      // the displayed name comes from the client's language files.
      return class_2561.method_43471("announcement.role." + id.method_42094());
   }

   /**
    * Sends the translated error to the command source and returns 0, so the command counts as
    * failed. Every call site passes no arguments.
    */
   private static int fail(CommandContext<class_2168> ctx, String key, Object... args) {
      ((class_2168)ctx.getSource()).method_9213(class_2561.method_43469(key, args));
      return 0;
   }

   /**
    * The role is captured first so the caretaker check sees the role held on entry. Every service
    * hook runs whatever the role is, so cleanup must be harmless for roles the hook does not
    * concern.
    */
   private static void cleanup(class_3222 target) {
      GameBridge bridge = AnsharBridge.require();
      BridgeRole role = bridge.world(target.method_37908()).getRole(target);
      GamblerService.onRoleLost(target);
      FatedShowdownService.onDisconnect(target);
      RegulusService.onPlayerDisconnect(target);
      SpringtrapService.onPlayerOut(target);
      SubaruIfService.clearPlayer(target);
      FinalAgentService.clearPlayer(target);
      DustChainService.clearOwner(target);
      Scp049Investigation.clearOwner(target);
      SubaruService.clearPlayer(target);
      ReZeroService.clearPlayer(target);
      IdentityService.clearPlayer(target);
      WonderOfUService.clearPlayer(target);
      target.method_7346();
      if (role != null && role.id().method_12832().equals("tattletail_caretaker")) {
         CaretakerFacade.onRoleLost(target);
      }

      // Entities are copied into a list before any are discarded, so removal does not change the
      // live collection while it is being walked. Only airdrops whose owner is the target are
      // removed, in every level.
      for (class_3218 level : target.method_5682().method_3738()) {
         List<class_1297> entities = new ArrayList<>();
         level.method_27909().forEach(entities::add);
         for (class_1297 entity : entities) {
            if (entity instanceof AirdropEntity airdrop && target.method_5667().equals(airdrop.getOwner())) {
               entity.method_31472();
            }
         }

         // Clears links other online players hold toward the target: a domain owned by the target,
         // control locked by the target, any Rem bond to the target, and a ward sourced from the
         // target.
         for (class_3222 online : level.method_18456()) {
            JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(online);
            if (target.method_5667().equals(state.getDomainOwner())) {
               state.clearDomain();
            }

            if (target.method_5667().equals(state.getLockedBy())) {
               state.clearControl();
            }

            RemComponent rem = RemComponent.KEY.get(online);
            rem.clearBond(target.method_5667());
            if (target.method_5667().equals(rem.getWardSource())) {
               rem.clearWard();
            }
         }
      }

      // Lastly the target's own role components are reset, and the ability cooldown is set to zero
      // and synced so the client sees the change.
      JujutsuPlayerComponent.KEY.get(target).reset();
      RegulusComponent.KEY.get(target).reset();
      SubaruComponent.KEY.get(target).reset();
      RemComponent.KEY.get(target).reset();
      KiraComponent.KEY.get(target).reset();
      LawlietComponent.KEY.get(target).reset();
      WandererComponent.KEY.get(target).reset();
      SerialKillerComponent.KEY.get(target).reset();
      DemolitionComponent.KEY.get(target).reset();
      PresidentComponent.KEY.get(target).reset();
      PriestessComponent.KEY.get(target).reset();
      SkeletonComponent.KEY.get(target).reset();
      bridge.ability(target).setCooldown(0);
      bridge.ability(target).sync();
   }
}
